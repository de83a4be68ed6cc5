/*
 * Paints the whole screen in the background paint and draws the logo on top until hide is called;
 * touches pass through unhandled.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import backtalk.backtalk.com.backtalk.R;

class SplashView extends View {
	private VectorGraphic logo;
	private boolean visible = true;

	SplashView() {
		super(Activity.instance);
		logo = new VectorGraphic(Activity.instance.getResources().openRawResource(R.raw.logo), 0.5f, 0.6f, 0.5f);
	}

	void hide() {
		// Clearing the flag and invalidating makes the next draw show the background alone.
		visible = false;
		invalidate();
	}

	@Override
	public void onDraw(Canvas c) {
		c.drawRect(0, 0, Dimens.screenWidth, Dimens.screenHeight, Activity.instance.paints.backgroundPaint);

		if (visible) {
			logo.draw(c);
		}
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
