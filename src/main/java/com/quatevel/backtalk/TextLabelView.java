package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Widget with just a text label with a shadow and an optional text color.
 */
class TextLabelView extends Widget {
	private Path outline;	
	private TextBlock label;
	
	/**
	 * These are copies of the shared paints, so setTextColor recolours this label only.
	 */
	private Paint normalPaint = new Paint(Activity.instance.paints.textPaint);
	private Paint highlightPaint = new Paint(Activity.instance.paints.highlightPaint);
	
	TextLabelView(float height) {
		this.view = new DrawableView(this);
		
		outline = new Path();
		
		// setup shapes
		Bounds b = new Bounds(0, 0, Dimens.screenWidth, height);
		PathShapes.addRect(outline, b);
		// The text is centred horizontally and limited to 80% of the screen width.
		label = new TextBlock("", Dimens.screenWidth / 2, b.centerY(), Dimens.screenWidth * 0.8f, normalPaint);
		
		// setup bounds
		outline.computeBounds(bounds, true);		
	}
	
	// set the text for this label ( empty strings are not drawn )
	void setText(String text) {
		label.setText(text);
		view.invalidate();
	}
	
	// set the normal paint
	void useNormalPaint()
	{
		label.paint = normalPaint;
	}
	
	// makes the text this color
	void setTextColor(int color) {
		// The colour stays on highlightPaint after useNormalPaint switches back. Neither method
		// redraws, so the change shows on the next draw.
		highlightPaint.setColor(color);
		label.paint = highlightPaint;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// An empty label draws nothing, not even its outline.
		if (!label.getText().equals(""))
			Widget.drawShadowedWithTextNoOffset(canvas, outline, label);
	}
	
}
