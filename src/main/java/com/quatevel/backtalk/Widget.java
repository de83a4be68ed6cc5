/*
 * Base for on-screen elements: each has a view, hit bounds and a Scroller. touchHandler is a
 * FloatPredicate that steps the scroller toward its end while scrollingY is true, or toward its
 * min otherwise, and finishes when the scroller clamps. The slide methods set moving and hand the
 * widget to Activity.instance.inputHandler. The static helpers draw a path's shadow, then its
 * outline, then optionally a label.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

abstract class Widget {
	Scroller scroller = new Scroller(this);
	RectF bounds = new RectF();
	boolean moving = false;
	boolean scrollingY = true;
	/**
	 * The forward branch marks moving true on arrival; the backward branch returns the step result
	 * without touching moving.
	 */
	FloatPredicate touchHandler = new FloatPredicate() {
		@Override
		public boolean accept(float seconds) {
			if (scrollingY) {
				if (scroller.stepForward(seconds)) {
					moving = true;
					return true;
				}
			} else {
				return scroller.stepBackward(seconds);
			}
			return false;
		}
	};
	View view;

	void onDown(float x, float y) {
	}

	void onMove(float x, float y) {
	}

	void onUp(float x, float y) {
	}

	void onPosition(int position) {
	}

	void onDraw(Canvas canvas) {
	}

	void slideIn(int index) {
		// With transitions off, the widget counts as already arrived, matching apply placing it at
		// its end position.
		moving = !Activity.instance.transitionsEnabled;
		scroller.apply();
		Activity.instance.inputHandler.show(this, index);
	}

	void slideOut() {
		moving = false;
		Activity.instance.inputHandler.removeItem(this);
	}

	void slideOutDelayed(int index) {
		moving = false;
		Activity.instance.inputHandler.hide(this, index);
	}

	void slideToOrigin(int index, boolean shrink) {
		moving = false;
		Activity.instance.inputHandler.hideAndClear(this, index, shrink);
	}

	void slideWithCallback(int index, Callback callback) {
		moving = false;
		Activity.instance.inputHandler.hideThen(this, index, callback);
	}

	// Other names the screens use for the moves above; the int is always a start delay in ms.
	void animateIn(int delay) { slideIn(delay); }
	void setDelay(int delay) { slideIn(delay); }
	void animateOut(int delay) { slideOutDelayed(delay); }
	void setDelay2(int delay) { slideOutDelayed(delay); }
	void slideOut(int delay) { slideOutDelayed(delay); }
	void animateOutLast(int delay, boolean shrink) { slideToOrigin(delay, shrink); }
	void slideTo(int delay, boolean shrink) { slideToOrigin(delay, shrink); }
	void slideOut(int delay, boolean shrink) { slideToOrigin(delay, shrink); }
	void animateOutThen(int delay, Callback callback) { slideWithCallback(delay, callback); }
	void hideNow() { slideOut(); }

	boolean contains(float x, float y) {
		return bounds.contains(x, y);
	}

	static void drawShadowedWithText(Canvas canvas, Path path, TextBlock label) {
		drawShadowed(canvas, path);
		label.drawText(canvas);
	}

	static void drawShadowedWithTextNoOffset(Canvas canvas, Path path, TextBlock label) {
		drawShadowedNoOffset(canvas, path);
		label.drawText(canvas);
	}

	/**
	 * save and restore keep the offset to the shadow only, so the outline is drawn at the path's
	 * own place over it.
	 */
	static void drawShadowed(Canvas canvas, Path path) {
		canvas.save();
		canvas.translate(Dimens.shadowOffsetX, Dimens.shadowOffsetY);
		canvas.drawPath(path, Activity.instance.paints.shadowPaint);
		canvas.restore();
		canvas.drawPath(path, Activity.instance.paints.outlinePaint);
	}

	/**
	 * Same as drawShadowed, but the shadow is offset only downward.
	 */
	static void drawShadowedNoOffset(Canvas canvas, Path path) {
		canvas.save();
		canvas.translate(0, Dimens.shadowOffsetY);
		canvas.drawPath(path, Activity.instance.paints.shadowPaint);
		canvas.restore();
		canvas.drawPath(path, Activity.instance.paints.outlinePaint);
	}
}
