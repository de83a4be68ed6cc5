package android.support.v4.a;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ReportFragment;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;

public class y extends Activity implements LifecycleOwner {
   private LifecycleRegistry b_3 = new LifecycleRegistry(this);
   private SimpleArrayMap<Class<? extends Object>, Object> a_4 = new SimpleArrayMap<>();

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Adds the fragment that forwards lifecycle events to the registry returned by getLifecycle.
      ReportFragment.injectIfNeededIn(this);
   }

   protected void onSaveInstanceState(Bundle outState) {
      // Marked before the superclass saves state, so observers see CREATED from then on.
      this.b_3.markState(Lifecycle.State.CREATED);
      super.onSaveInstanceState(outState);
   }

   @Override
   public Lifecycle getLifecycle() {
      return this.b_3;
   }
}
