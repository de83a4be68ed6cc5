/*
 * Hosts a Widget as an Android view: each draw call is handed to the widget's onDraw, and touches
 * are left unhandled.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

class DrawableView extends View {
	private Widget scene;

	DrawableView(Widget scene) {
		super(Activity.instance);
		this.scene = scene;
	}

	@Override
	public void draw(Canvas c) {
		scene.onDraw(c);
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
