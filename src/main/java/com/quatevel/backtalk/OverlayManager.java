/*
 * Owns the activity's root view and a layer of floating widgets drawn above the main content. The
 * constructor stacks the text input, a splash view, the widget layer and a footer label in one
 * container and installs it as the content view, so Activity.instance and its textInput must exist
 * first. Widgets enter and leave through show, hide and the hide-then variants, which queue tweens
 * on a shared FrameTicker only when transitions are enabled. dispatchTouch picks the topmost
 * movable widget under a touch and records it as the activity's drag target.
 */
package com.quatevel.backtalk;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

class OverlayManager
{
    FrameTicker animator;
    TextLabelView footer;
    int offset;

    private Callback clearAction;
    private FrameLayout container;
    private SplashView content;
    private FrameLayout layer;
    /**
     * Kept in the same order as the layer's children, so later entries are drawn on top;
     * dispatchTouch relies on this by scanning from the end.
     */
    private List<Widget> items = new ArrayList<Widget>();
    private InputMethodManager inputMethodManager;
    
    OverlayManager(Callback callback)
    {
    	// Runs when the ticker goes idle after hideAndClear, or at once without transitions: it
    	// empties both the layer and the widget list, and calls stepCallback only when transitions
    	// are enabled.
    	clearAction = new Callback()
		{
			@Override
			public void onTick()
			{
				layer.removeAllViews();
				items.clear();
				if (Activity.instance.transitionsEnabled)
					Activity.instance.stepCallback.onTick();
			}
		};
    	
		inputMethodManager = (InputMethodManager)Activity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);    	
        // Child order sets drawing order: textInput at the bottom, then content, then the
        // widget layer, with the footer on top.
        container = new ResizeLayout(callback);
        // Clipping is turned off on the container and on the layer so children reaching past their
        // parent's bounds are still drawn.
        container.setClipChildren(false);
        footer = new TextLabelView(Dimens.topInset);
        layer = new FrameLayout(Activity.instance);
        layer.setClipChildren(false);
        container.addView(Activity.instance.textInput);
        content = new SplashView();
        container.addView(content);
        container.addView(layer);
        container.addView(footer.view);
        animator = new FrameTicker();
        Activity.instance.setContentView(container);
    }
    
    void hideSplash()
    {
    	content.hide();
    }
    
    /**
     * With isOldSdk set only the field is stored and setY is never called, so the footer and layer
     * stay where they are.
     */
    void setOffset(int offset)
    {
        this.offset = offset;
        if (!Activity.instance.isOldSdk)
        {
        	footer.view.setY(offset);
        	layer.setY(offset);
        }
    }
    
    void show(Widget item, int duration)
    {
        // A widget already present is not added again, so its view is never attached twice;
        // calling show on it still queues a new tween.
        if (!items.contains(item))
        {
            items.add(item);
            layer.addView(item.view);
        }
        // Tweening happens only with transitionsEnabled set; otherwise the widget just appears.
        if (Activity.instance.transitionsEnabled)
        {
        	// show sets scrollingY true and hide sets it false before queueing the same
        	// touchHandler tween after duration, so this flag is what tells the two apart.
        	item.scrollingY = true;
        	animator.addTweenDelayed(item.touchHandler, duration);
        }
    }
    
    /**
     * Detaches the widget at once, with no tween and no callback.
     */
    void removeItem(Widget item)
    {
    	layer.removeView(item.view);
    	items.remove(item);
    }
    
    /**
     * With transitions off this does nothing, and the widget stays in the layer until removeItem
     * or a clear.
     */
    void hide(Widget item, int duration)
    {
        if (Activity.instance.transitionsEnabled)
        {
        	item.scrollingY = false;
        	animator.addTweenDelayed(item.touchHandler, duration);
        }
    }
    
    void hideAndClear(Widget item, int duration, boolean instant)
    {
        hide(item, duration);
        // Without transitionsEnabled there is no tween to wait for, so the layer is cleared at once.
        if (Activity.instance.transitionsEnabled)
        {
        	// The clear is handed to the ticker's idle listener instead of running now, so the
        	// layer is not emptied while the hide tween is still queued.
        	animator.setIdleListener(clearAction);
        }
        else
        {
        	clearAction.onTick();
        }
    }
    
    /**
     * Works like hideAndClear but runs cb in place of the clear; with transitions off cb runs
     * synchronously before this returns.
     */
    void hideThen(Widget item, int duration, Callback cb)
    {
        hide(item, duration);
        if (Activity.instance.transitionsEnabled)
        {
        	animator.setIdleListener(cb);
        }
        else
        {
        	cb.onTick();
        }
    }
    
    void dispatchTouch(int x, int y)
    {
        // Scanning from the last-added widget means the topmost one under (x, y) wins; only
        // widgets with moving set qualify, at most one gets onDown, and dragTarget is left
        // unchanged when none matches.
        for (int i = items.size() - 1; i > -1; i--)
        {
            Widget item = items.get(i);
            if (item.moving && item.contains(x, y))
            {
                Activity.instance.dragTarget = item;
                item.onDown(x, y);
                return;
            }
        }
    }
    
    void sendTouch(int x, int y, Widget jwidget)
    {
        // The release goes straight to the given widget, whatever lies under (x, y).
        jwidget.onUp(x, y);
    }
    
    void showKeyboard()
    {
        // Because this toggles, calling it while the keyboard is already showing hides it.
        inputMethodManager.toggleSoftInputFromWindow(container.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }
    
    void hideKeyboard()
    {
        inputMethodManager.hideSoftInputFromWindow(container.getApplicationWindowToken(), 0);
    }
}
