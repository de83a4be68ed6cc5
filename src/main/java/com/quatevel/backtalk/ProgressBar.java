/*
 * Draws a labelled rounded track row with "n/100" text at its right end, which turns into a star
 * once progress reaches 100. The row slides horizontally, and a tap plays the feedback sound and
 * calls the listener. Each setProgress redraws only when the value changes.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

class ProgressBar extends Widget {
	private Callback listener;
	private TextBlock label, percentLabel;
	private Path track, checkmark;
	/**
	 * Starts at -1 so that the first setProgress with any value from 0 to 100 differs and sets the
	 * text.
	 */
	private int progress = -1;

	ProgressBar(Callback listener, float row, String text, int bgColor) {
		view = new DrawableView(this);
		this.listener = listener;
		track = new Path();
		// row is a fraction of screen height; e.g. 0.3 on a 2000 px screen puts the row at y 600.
		float rowTop = row * Dimens.screenHeight;
		PathShapes.addRoundedRectWithRadius(track, 0.5f * Dimens.screenWidth, rowTop + Dimens.screenWidth * 0.005f, Dimens.screenWidth * 0.9f, Dimens.screenWidth * 0.1f, Dimens.screenWidth * 0.025f);

		checkmark = new Path();
		PathShapes.addStar(checkmark, Dimens.screenWidth * 0.86f, rowTop - Dimens.screenWidth * 0.01f, Dimens.screenWidth * 0.075f);
		label = new TextBlock(text, Dimens.screenWidth * 0.1f, rowTop, Dimens.screenWidth * 0.6f, bgColor, 1, Paint.Align.LEFT);
		percentLabel = new TextBlock("", Dimens.screenWidth * 0.9f, rowTop, Dimens.screenWidth * 0.3f, Color.WHITE, 0.5f, Paint.Align.RIGHT);

		// Enters from one width to the left, stops at 0, and leaves one width to the right.
		scroller.setRange(-Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
		track.computeBounds(bounds, true);
	}

	void setProgress(int progress) {
		if (this.progress != progress) {
			this.progress = progress;
			// At 100 the text is left as it was because onDraw shows the star instead; e.g. 42
			// shows "42/100".
			if (this.progress != 100) {
				percentLabel.setText(Integer.toString(progress) + "/" + Integer.toString(100));
			}
			view.invalidate();
		}
	}

	@Override
	void onPosition(int position) {
		view.setX(position);
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawShadowedWithText(canvas, track, label);
		if (progress == 100) {
			canvas.drawPath(checkmark, Activity.instance.paints.checkFill);
			canvas.drawPath(checkmark, Activity.instance.paints.checkStroke);
		} else {
			percentLabel.drawText(canvas);
		}
	}

	@Override
	public void onDown(float x, float y) {
		Activity.instance.sounds.feedback.play();
		listener.onTick();
	}
}
