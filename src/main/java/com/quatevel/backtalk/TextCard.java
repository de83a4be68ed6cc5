/*
 * Draws a full-width text row that slides vertically from above or below the screen and calls the
 * listener on tap when one is set. It stores the row in value and the text in defaultText for
 * LimitedTextItem.
 */
package com.quatevel.backtalk;

import android.graphics.Path;

class TextCard extends LimitedTextItem {
	private Callback listener;
	private int offset;

	TextCard(Callback listener, float row, String text, boolean fromTop) {
		view = new DrawableView(this);

		// One full screen height above or below, depending on fromTop.
		offset = fromTop ? -Dimens.screenHeight : Dimens.screenHeight;
		this.listener = listener;
		this.value = row;
		this.defaultText = text;

		outline = new Path();
		Bounds barRect = new Bounds(0, row * Dimens.screenHeight - Dimens.rowHeight / 2, Dimens.screenWidth, row * Dimens.screenHeight + Dimens.rowHeight / 2);
		PathShapes.addRect(outline, barRect);

		label = new TextBlock(text, Dimens.screenWidth * 0.5f, barRect.centerY(), Dimens.screenWidth * 0.9f);
		setOffsets(true, true);
		outline.computeBounds(bounds, true);
	}

	void setOffsets(boolean initial, boolean slideUp) {
		// initial chooses whether it starts off-screen and slideUp whether it leaves or stays at
		// 0. Speed is scaled by height over width so a height-long slide takes as long as a
		// width-long one; e.g. 1000x2000 gives 10000 px/s.
		scroller.setRange(initial ? offset : 0, slideUp ? offset : 0, (int) (Dimens.animSpeed * ((float) Dimens.screenHeight / Dimens.screenWidth)));
	}

	@Override
	void onPosition(int position) {
		view.setY(position);
	}

	@Override
	public void onDown(float x, float y) {
		if (listener != null) {
			Activity.instance.sounds.feedback.play();
			listener.onTick();
		}
	}
}
