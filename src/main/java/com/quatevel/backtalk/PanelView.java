/*
 * Fills the screen width from a given y down to the bottom edge with the background paint; touches
 * pass through unhandled.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class PanelView extends View {
	Path path = new Path();

	PanelView(float y) {
		super(Activity.instance);
		path.addRect(0, y, Dimens.screenWidth, Dimens.screenHeight, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas c) {
		c.drawPath(path, Activity.instance.paints.backgroundPaint);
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
