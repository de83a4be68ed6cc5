package com.quatevel.backtalk;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The shared paints. Built once after Dimens.init; widgets copy the text paints before changing them.
 */
class PaintSet
{
	static final int WHITE = 0xffffffff, NAVY = 0xff0e4466, YELLOW = 0xfff8ce28, RED = 0xffbf281a;

	Paint textPaint, shadowPaint, outlinePaint, panelPaint, backgroundPaint, bandPaint;
	Paint highlightPaint, activePaint, iconPaint, arrowPaint, disabledPaint;
	Paint tickPaint, crossPaint, checkFill, checkStroke, gridPaint, innerPaint;
	Paint arcOnPaint, arcOffPaint, starPaint;

	PaintSet(Typeface tf)
	{
		// Text: white, centred, one margin high.
		textPaint = fill(WHITE);
		textPaint.setTypeface(tf);
		textPaint.setTextSize(Dimens.margin);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// Copied as the text shadow too, so it keeps the text settings.
		shadowPaint = new Paint(textPaint);
		shadowPaint.setColor(0x66000000);
		bandPaint = shadowPaint;

		// The body of every panel and card.
		outlinePaint = fill(0xff2a7bb0);
		panelPaint = outlinePaint;
		backgroundPaint = fill(0xff4298cc);

		highlightPaint = new Paint(textPaint);
		highlightPaint.setColor(YELLOW);
		activePaint = highlightPaint;

		// Icons are closed shapes or open strokes.
		iconPaint = stroke(WHITE, Dimens.hairline);
		iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		arrowPaint = iconPaint;
		disabledPaint = fill(NAVY);

		tickPaint = stroke(RED, Dimens.hairline);
		tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		crossPaint = stroke(WHITE, Dimens.hairline);

		checkFill = fill(YELLOW);
		checkStroke = stroke(NAVY, Dimens.hairline);

		gridPaint = fill(0xff000000);
		innerPaint = fill(WHITE);
		starPaint = fill(YELLOW);

		// Microphone level arcs: lit in navy, unlit in the faint logo tint.
		arcOnPaint = stroke(NAVY, Dimens.edgeInset);
		arcOffPaint = stroke(0x330e4466, Dimens.edgeInset);
	}

	private static Paint fill(int color)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		return p;
	}

	private static Paint stroke(int color, float width)
	{
		Paint p = fill(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		return p;
	}
}
