package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * This subclass of ToggleView has a text label next to a cross icon.
 * A line is drawn under the text while the item is toggled.
 */
class TextToggleItem extends ToggleView {
	/**
	 * The tick stays a zero-length segment at the origin until setup() rebuilds it from the label
	 * text.
	 */
	private Path tickPath;
	private Path frame;
	private Path crossPath;
	
	private TextBlock label;
	private float textX, textY;
	
	private float relX, relY;
	
	/**
	 * x and y are both scaled by the screen width, so y is not a fraction of the height. relX and
	 * relY are kept so duplicate() can rebuild the item at the same spot.
	 */
	TextToggleItem(float x, float y) {		
		super();
		this.view = new DrawableView(this);
		
		this.relX = x;
		this.relY = y;
		
		// setup shapes
		float padding = 0.2f * Dimens.cornerRadius;
		float xc = x * Dimens.screenWidth;
		float yc = y * Dimens.screenWidth;
		// The row centre sits at half of yc: y = 0.2 on a 1000 px wide screen gives yc = 200 and h
		// = 100.
		float h = 0.5f * yc;
		
		label = new TextBlock("", xc + Dimens.cornerRadius, h, Dimens.screenWidth - xc - Dimens.cornerRadius, PaintSet.NAVY, 0.6666f, Paint.Align.LEFT);
		
		frame = new Path();
		crossPath = new Path();
		
		PathShapes.addRoundedRect(frame, Dimens.cornerRadius, Dimens.cornerOffset, xc, h);
		
		crossPath.moveTo(xc - padding, h - padding);
		crossPath.lineTo(xc + padding, h + padding);
		crossPath.moveTo(xc + padding, h - padding);
		crossPath.lineTo(xc - padding, h + padding);
		
		tickPath = new Path();
		tickPath.moveTo(0, 0);
		tickPath.rLineTo(0, 0);
		
		this.textX = xc + Dimens.cornerRadius;
		this.textY = h;
		
		this.bounds.set(0, textY - yc / 2, Dimens.screenWidth, textY + yc / 2);
	}
	
	// setup the item 
	@Override
	void setup(int index, boolean on, boolean enabled, String s) {
		selectedIndex = index;
		this.toggled = on;
		label.setText(s);
		
		// build the tick line under the text
		float tickLength = Math.min(0.06f * s.length() * Dimens.screenWidth, 0.75f * Dimens.screenWidth);		
		// The tick grows by 6% of the screen width per character, capped at 75%. On a 1000 px
		// screen a 5-character label gets 300 px and 13 or more characters get 750 px. rewind()
		// drops the old segment so repeated setup calls don't stack lines.
		tickPath.rewind();
		tickPath.moveTo(this.textX, this.textY);
		tickPath.rLineTo(tickLength, 0);
		
		view.invalidate();
	}
	
	// clone this item
	@Override
	ToggleView duplicate() {
		return new TextToggleItem(this.relX, this.relY);
	}

	@Override
	void onDraw(Canvas canvas) {
		// draw the frame, cross and text 
		Widget.drawShadowed(canvas, frame);
		canvas.drawPath(crossPath, Activity.instance.paints.crossPaint);
		label.drawText(canvas);
		
		// draw the tick if toggled
		if (toggled) {
			canvas.drawPath(tickPath, Activity.instance.paints.tickPaint);
		}			
	}

	@Override
	void onDown(float x, float y) {
		// A tap flips the toggle and redraws, which shows or hides the tick.
		this.toggled = !this.toggled;
		view.invalidate();
	}
}
