/*
 * Lays out a text label sized from Dimens.margin, optionally split over two lines and shrunk to
 * fit a width, and draws it with an offset shadow when enabled. layout runs once from a
 * constructor and fixes position, scale and size; setTop turns the top into a baseline, and
 * setText later refits new text to the same width.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;

class TextBlock {
	private String text;
	private String secondLine;
	private float top;
	private float baseline; // calculated
	private float x;
	private float maxWidth;
	Paint paint;
	private Paint shadowPaint;
	private float scale;
	private float lineSpacing;
	private boolean hasShadow;

	TextBlock(String text, float x, float y, float maxWidth) {
		paint = new Paint(Activity.instance.paints.textPaint);
		shadowPaint = new Paint(Activity.instance.paints.shadowPaint);
		hasShadow = true;
		layout(text, x, y, maxWidth, 1, true);
	}

	TextBlock(String text, float x, float y, float maxWidth, float scale) {
		paint = new Paint(Activity.instance.paints.textPaint);
		shadowPaint = new Paint(Activity.instance.paints.shadowPaint);
		hasShadow = true;
		layout(text, x, y, maxWidth, scale, true);
	}

	TextBlock(String text, float x, float y, float maxWidth, int color, float scale, Paint.Align align) {
		paint = new Paint(Activity.instance.paints.textPaint);
		shadowPaint = new Paint(Activity.instance.paints.shadowPaint);
		hasShadow = color == PaintSet.WHITE;
		paint.setTextAlign(align);
		shadowPaint.setTextAlign(align);
		paint.setColor(color);
		layout(text, x, y, maxWidth, scale, false);
	}

	/**
	 * Layout is measured with the default text paint; only afterwards is the paint replaced by a
	 * copy of the exemplar, with no shadow.
	 */
	TextBlock(String text, float x, float y, float maxWidth, Paint exemplar) {
		paint = new Paint(Activity.instance.paints.textPaint);
		shadowPaint = new Paint(Activity.instance.paints.shadowPaint);
		hasShadow = true;
		layout(text, x, y, maxWidth, 1, false);
		paint = new Paint(exemplar);
		hasShadow = false;
	}

	private void layout (String text, float x, float y, float maxWidth, float scale, boolean wrap) {
		this.x = x;
		top = y;
		this.scale = scale;

		// split long text at the space nearest the middle
		if (wrap && text.length() > 16 && text.contains(" ")) {
			// Walks spaces left to right until the distance from the middle stops falling, and on
			// a tie keeps the earlier space. For "the quick brown fox jumps" (center 12), spaces
			// at 3 and 9 improve and 15 does not, giving "the quick" and "brown fox jumps".
			int center = text.length() / 2, breakPoint = 0, distance, next;
			int bestDistance = 100;

			do {
				next = text.indexOf(" ", breakPoint + 1);
				distance = Math.abs(center - next);

				if (distance < bestDistance) {
					bestDistance = distance;
					breakPoint = next;
				} else {
					break;
				}
			} while (true);

			secondLine = text.substring(breakPoint + 1);
			text = text.substring(0, breakPoint);
			// Two lines are drawn at 77.5% of the requested scale.
			scale *= 0.775f;
		}

		maxWidth -= Dimens.marginHalf;

		// Scales above 1.01 take a fixed size with no fit check.
		if (scale > 1.01f) {
			this.text = text;
			paint.setTextSize(Dimens.margin * scale);
			shadowPaint.setTextSize(Dimens.margin * scale);
		} else if (secondLine == null) {
			this.text = text;

			if (scale < 1.0f) {
				paint.setTextSize(Dimens.margin * scale);
				shadowPaint.setTextSize(Dimens.margin * scale);
			}

			float measuredWidth = paint.measureText(this.text);
			// The fit scales the size by available over measured width: with 300 available, 400
			// measured and scale 1, the size drops to 0.75 of the margin.
			float desiredSize = maxWidth / measuredWidth * scale;

			if (desiredSize < scale) {
				paint.setTextSize(Dimens.margin * desiredSize);
				shadowPaint.setTextSize(Dimens.margin * desiredSize);
			}
		} else { // 2 lines
			this.text = text;
			paint.setTextSize(Dimens.margin * scale);
			float measuredWidth, desiredSize;

			// Width is measured on the line with more characters, not on the wider line.
			if (this.text.length() > secondLine.length()) {
				measuredWidth = paint.measureText(this.text);
			} else {
				measuredWidth = paint.measureText(secondLine);
			}

			desiredSize = maxWidth / measuredWidth * scale;

			if (desiredSize < scale) {
				paint.setTextSize(Dimens.margin * desiredSize);
				shadowPaint.setTextSize(Dimens.margin * desiredSize);
			} else {
				shadowPaint.setTextSize(Dimens.margin * scale);
			}

			lineSpacing = paint.getFontSpacing() * 1.3f;
		}

		this.maxWidth = maxWidth;
		setTop(this.top);
	}

	boolean setColor(int color) {
		if (paint.getColor() != color) {
			hasShadow = color == PaintSet.WHITE;
			paint.setColor(color);
			return true;
		}

		return false;
	}

	void setText(String text) {
		this.text = text;
		float oldSize = paint.getTextSize();
		float desiredMaxSize = scale * Dimens.margin;
		float measuredWidth = paint.measureText(this.text);
		// Re-fits to maxWidth but never above the size set by scale, and skips changes of 5% or
		// less. With an old size of 40 and text measuring 320 against 300, the result is 37.5 when
		// scale times margin allows it, a 6.25% change, so it is applied.
		float desiredSize = maxWidth / measuredWidth * oldSize;
		float newSize = Math.min(desiredMaxSize, desiredSize);
		float sizeChange = Math.abs(oldSize - newSize) / oldSize;

		if (sizeChange > 0.05) {
			paint.setTextSize(newSize);
			shadowPaint.setTextSize(newSize);
			setTop(top);
		}
	}

	/**
	 * <p>Applying changes to text or size sets baseline based on vertical
	 * center of x-height.</p>
	 */
	void setTop(float top) {
		this.top = top;
		// ascent is negative, so with ascent -30 and descent 8 the baseline lands 20.9 below top.
		baseline = this.top - (paint.descent() + paint.ascent()) * 0.95f;
	}

	String getText() {
		return text;
	}

	void drawText(Canvas c) {
		if (secondLine == null) {
			if (hasShadow) {
				c.drawText(text, x + Dimens.marginTiny, baseline + Dimens.marginTiny, shadowPaint);
			}

			c.drawText(text, x, baseline, paint);
		} else { // 2 lines
			// The two lines sit half a line spacing above and below the single baseline.
			if (hasShadow) {
				c.drawText(text, x + Dimens.marginTiny, baseline + Dimens.marginTiny - lineSpacing / 2, shadowPaint);
				c.drawText(secondLine, x + Dimens.marginTiny, baseline + Dimens.marginTiny + lineSpacing / 2, shadowPaint);
			}

			c.drawText(text, x, baseline - lineSpacing / 2, paint);
			c.drawText(secondLine, x, baseline + lineSpacing / 2, paint);
		}
	}
}
