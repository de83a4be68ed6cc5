/*
 * Draws an arrow pointing out of the bottom-left corner with its label rotated 45 degrees. It
 * slides in diagonally from below-left, and a tap plays the feedback sound and calls the listener.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

class PointerWidget extends Widget {
	private Callback listener;
	private Path arrow;
	private float offsetX, offsetY;
	private TextBlock label;

	PointerWidget(Callback listener, String text) {
		view = new DrawableView(this);

		this.listener = listener;
		arrow = new Path();
		// pointOffset is negative; e.g. on a 1000 px screen it is -60 and edge is 240, so the
		// arrow base runs 240 px along the bottom edge.
		float pointOffset = -Dimens.screenWidth * 0.06f;

		float edge = pointOffset + Dimens.screenWidth * 0.3f;
		arrow.moveTo(0, Dimens.screenHeight);
		arrow.rLineTo(edge, 0);
		arrow.rQuadTo(-pointOffset / 2, pointOffset / 2, 0, pointOffset);
		arrow.rLineTo(-(edge + pointOffset), -(edge + pointOffset));
		arrow.rQuadTo(pointOffset / 2, pointOffset / 2, pointOffset, 0);
		arrow.close();

		offsetX = Dimens.screenWidth * 0.115f;
		offsetY = Dimens.screenHeight - Dimens.screenWidth * 0.115f;
		label = new TextBlock(text, 0, 0, (edge - pointOffset) * .88f);
		// Starts one screen width out, and the end position is 0 via setRange, so it slides into
		// its drawn place.
		scroller.setRange(-Dimens.screenWidth, -Dimens.screenWidth, Dimens.animSpeed);
		arrow.computeBounds(bounds, true);
	}

	@Override
	void onPosition(int position) {
		// Half the position on x and its negation on y; e.g. -1000 puts the view 500 px left and
		// 500 px down, off-screen below-left.
		view.setX(position * 0.5f);
		view.setY(-position * 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawPath(arrow, Activity.instance.paints.outlinePaint);
		// The label is drawn about a point just inside the corner, in a canvas turned 45 degrees
		// so the text runs along the arrow.
		canvas.translate(offsetX, offsetY);
		canvas.rotate(45);
		label.drawText(canvas);
	}

	@Override
	public void onDown(float x, float y) {
		Activity.instance.sounds.feedback.play();
		listener.onTick();
	}
}
