/*
 * A FrameLayout that reports the height offered in each measure pass to its listener through
 * onProgress before measuring its children, and declines touches and clicks.
 */
package com.quatevel.backtalk;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class ResizeLayout extends FrameLayout {
	Callback listener;

	ResizeLayout(Callback listener) {
		super(Activity.instance);
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Reports the height given by the parent's spec, before this layout measures itself.
		listener.onProgress(View.MeasureSpec.getSize(heightSpec));
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean performClick() {
		return false;
	}
}
