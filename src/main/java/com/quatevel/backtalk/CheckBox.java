/*
 * Draws a toggle as a rounded box with a label to its right, and a smaller rounded tick inside
 * while toggled; each touch flips the state and redraws. Every size is a fraction of
 * Dimens.screenWidth, so Dimens.init must have run before construction.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class CheckBox extends ToggleView {
	private Path box, tick;
	private TextBlock labelText;
	private float sizeFactor, heightFactor;

	CheckBox(float sizeFactor, float heightFactor) {
		view = new DrawableView(this);

		this.sizeFactor = sizeFactor;
		this.heightFactor = heightFactor;
		float size = sizeFactor * Dimens.screenWidth;
		// top is the vertical centre and bottom the full hit height; e.g. heightFactor 0.2 on a
		// 1000 px screen gives top 100 and bottom 200, so the bounds below span y 0 to 200.
		float top = 0.5f * heightFactor * Dimens.screenWidth;
		float bottom = heightFactor * Dimens.screenWidth;
		box = new Path();
		PathShapes.addRoundedRect(box, Dimens.cornerRadius, Dimens.cornerOffset, size, top);
		labelText = new TextBlock("", size + Dimens.cornerRadius, top, Dimens.screenWidth - size - Dimens.cornerRadius, PaintSet.NAVY, 0.6666f, Paint.Align.LEFT);

		tick = new Path();
		PathShapes.addRoundedRect(tick, Dimens.cornerRadius / 2, Dimens.cornerOffset / 2, size, top);
		this.bounds.set(0, top - bottom / 2, Dimens.screenWidth, top + bottom / 2);
	}

	@Override
	ToggleView duplicate() {
		// Rebuilds from the same factors only; toggled, enabled, text and selectedIndex come back
		// to their defaults until setup is called on the copy.
		return new CheckBox(sizeFactor, heightFactor);
	}

	@Override
	void setup(int selectedIndex, boolean toggled, boolean enabled, String text) {
		// Alpha changes only when the enabled state flips: 1 when enabled, 0.4 when disabled.
		if (this.enabled != enabled) {
			if (enabled) {
				view.setAlpha(1);
			} else {
				view.setAlpha(0.4f);
			}
		}
		this.selectedIndex = selectedIndex;
		this.toggled = toggled;
		this.enabled = enabled;
		labelText.setText(text);
		view.invalidate();
	}

	@Override
	void onDraw(Canvas canvas) {
		drawShadowedWithText(canvas, box, labelText);

		if (toggled) {
			canvas.drawPath(tick, Activity.instance.paints.tickPaint);
		}
	}

	@Override
	void onDown(float x, float y) {
		toggled = !toggled;
		view.invalidate();
	}
}
