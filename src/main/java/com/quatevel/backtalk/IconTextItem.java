/*
 * A ToggleView list item that draws a shadowed rounded frame, a small line-drawn icon and a
 * left-aligned text label. setup only stores the index and text, then redraws. duplicate builds a
 * new item from the stored relative position.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * This subclass of ToggleView is an item that has text on it with an icon.
 */
class IconTextItem extends ToggleView {
	private Path iconPath;
	private Path frame;
	
	private TextBlock label;	
	private float relX, relY;
	
	IconTextItem(float x, float y) {
		super();
		this.view = new DrawableView(this);
		
		this.relX = x;
		this.relY = y;
		
		// setup shapes
		float xc = x * Dimens.screenWidth;
		// y is scaled by screen width, not height, so the layout depends only on width. For y =
		// 0.2 on a 1000 px screen, yc is 200 and h is 100.
		float yc = y * Dimens.screenWidth;
		
		float h = 0.5f * yc;
		
		label = new TextBlock("", xc + Dimens.cornerRadius, h, Dimens.screenWidth - xc - Dimens.cornerRadius, PaintSet.NAVY, 0.6666f, Paint.Align.LEFT);
		
		frame = new Path();
		PathShapes.addRoundedRect(frame, Dimens.cornerRadius, Dimens.cornerOffset, xc, h);
		
		float padding = 0.25f * Dimens.cornerRadius;
		// Icon strokes are written in units where an 814 px wide screen gives 1 px per unit. At
		// 1628 px each unit is 2 px.
		float iconScale = Dimens.screenWidth / 814f;
		
		iconPath = new Path();
		iconPath.moveTo(xc - padding - 3f * iconScale, h + padding + 3f * iconScale);
		iconPath.rLineTo(3f * iconScale, -10f * iconScale - 3f * iconScale);
		iconPath.rLineTo(10f * iconScale, 10f * iconScale);
		
		iconPath.rMoveTo(-8f * iconScale, -12f * iconScale);
		iconPath.rLineTo(18f * iconScale, -18f * iconScale);
		iconPath.rLineTo(10f * iconScale, 10f * iconScale);
		iconPath.rLineTo(-18f * iconScale, 18f * iconScale);
		
		iconPath.rMoveTo(10f * iconScale, -30f * iconScale);
		iconPath.rLineTo(7f * iconScale, -7f * iconScale);
		iconPath.rLineTo(10f * iconScale, 10f * iconScale);
		iconPath.rLineTo(-7f * iconScale, 7f * iconScale);
		
		// Touch bounds span the full width and are yc tall around h, for example 0 to 200 when yc
		// is 200.
		this.bounds.set(0, h - yc / 2, Dimens.screenWidth, h + yc / 2);
	}
	
	// setup item
	@Override
	void setup(int index, boolean on, boolean enabled, String s) {
		selectedIndex = index;
		label.setText(s);
		
		view.invalidate();
	}
	
	// clone this item
	@Override
	ToggleView duplicate() {
		return new IconTextItem(this.relX, this.relY);
	}

	@Override
	void onDraw(Canvas canvas) {
		// draw the frame, the icon and the text
		Widget.drawShadowed(canvas, frame);
		canvas.drawPath(iconPath, Activity.instance.paints.iconPaint);
		label.drawText(canvas);
	}
}
