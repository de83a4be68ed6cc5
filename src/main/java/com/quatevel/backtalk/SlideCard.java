/*
 * Draws a bar with a pointer shape and a label spanning part of a row, anchored to the left or
 * right edge by align. The bar slides in from its own side and out past the opposite one. A tap
 * plays the feedback sound and calls the listener only while one is set.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

class SlideCard extends Widget {
	private Callback listener;
	private Path path;
	private TextBlock label;

	SlideCard(Callback listener, float row, float span, String text, boolean align) {
		this(listener, row, span, text, align, false);
	}

	SlideCard(Callback listener, float row, float span, String text, boolean align, boolean centered) {
		view = new DrawableView(this);
		this.listener = listener;
		path = new Path();
		// row is the bar's centre as a fraction of screen height; e.g. row 0.5 on a 1000x2000
		// screen (rowHeight 172) spans y 914 to 1086.
		float top = row * Dimens.screenHeight - Dimens.rowHeight / 2;
		float bottom = top + Dimens.rowHeight;
		// align true runs the bar from x 0 to span times width; false runs it from (1 - span)
		// times width to the right edge.
		float left = align ? 0 : (Dimens.screenWidth * (1 - span));
		float right = align ? Dimens.screenWidth * span : Dimens.screenWidth;
		Bounds barRect = new Bounds(left, top, right, bottom);
		PathShapes.drawPointer(path, barRect, align, 1);
		PathShapes.addInsetRect(path, barRect, align);

		if (centered) {
			// Centred labels sit at the screen middle; otherwise the label sits at the bar centre,
			// shifted by textInset right for left-anchored bars and left for right-anchored ones.
			label = new TextBlock(text, Dimens.screenWidth / 2, barRect.centerY(), barRect.width(), 1.5f);
		} else {
			float hOff = barRect.centerX() + (align ? Dimens.textInset : -Dimens.textInset);
			label = new TextBlock(text, hOff, barRect.centerY(), barRect.width());
		}

		// A left-anchored bar enters from one width left and leaves gapSmall beyond one width
		// right; a right-anchored bar mirrors this.
		if (align) {
			scroller.setRange(-Dimens.screenWidth, Dimens.screenWidth + Dimens.gapSmall, Dimens.animSpeed);
		} else {
			scroller.setRange(Dimens.screenWidth, -Dimens.screenWidth - Dimens.gapSmall, Dimens.animSpeed);
		}
		path.computeBounds(bounds, true);
	}

	void setLabel(String text) {
		label.setText(text);
		view.invalidate();
	}

	void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	void onPosition(int position) {
		view.setX(position);
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawShadowedWithText(canvas, path, label);
	}

	@Override
	public void onDown(float x, float y) {
		// With a null listener the card ignores taps and plays no sound.
		if (listener != null) {
			Activity.instance.sounds.feedback.play();
			listener.onTick();
		}
	}
}
