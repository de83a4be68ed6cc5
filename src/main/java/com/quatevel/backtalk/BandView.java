/*
 * Draws a full-width horizontal strip around a given y in the band paint; touches pass through
 * unhandled.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

class BandView extends View {
	Path path = new Path();

	BandView(float y) {
		super(Activity.instance);
		// Half the band's height is 1% of the screen width, so at width 1000 a band at y = 500
		// spans 490 to 510.
		path.addRect(0, y - Dimens.screenWidth * 0.01f, Dimens.screenWidth, y + Dimens.screenWidth * 0.01f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas c) {
		c.drawPath(path, Activity.instance.paints.bandPaint);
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
