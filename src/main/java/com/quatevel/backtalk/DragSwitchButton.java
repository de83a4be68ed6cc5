/*
 * A horizontal picker that steps a Selector, either by dragging or by tapping the left or right
 * half. onDown stores the touch x. Each onMove passes the horizontal movement, as a fraction of
 * screen width, to state.update, and redraws the label when the state changes. onUp treats a touch
 * that changed nothing as a tap, calling previous or next by side. Every touch ends with
 * state.reset, and feedbackPlayed limits the tick sound to the first change or a change of
 * direction within one gesture.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * This widget is basically a picker that can be changed by dragging left and right or clicking left and right.
 */
class DragSwitchButton extends Widget {
	private Path outline;
	
	private TextBlock label;
	private Selector state;
	private Callback listener;
	
	private float startX;
	private boolean movingForward, dragged;
	private boolean feedbackPlayed = false;
	
	DragSwitchButton(float x, float y, float scale, Selector state) {
		this.view = new DrawableView(this);
		
		this.state = state;
		// x is a fraction of the screen width, so any value past 0.5 reverses the scroller range
		// below.
		boolean alignedRight = x > 0.5f;
		
		// setup shapes
		outline = new Path();
		
		// The box is centred on the scaled position, halfWidth / 2 wide and rowHeight * scale
		// tall. For example, screenWidth 1000, x 0.25 and halfWidth 500 give left 125 and right
		// 375.
		Bounds b = new Bounds(x * Dimens.screenWidth - (Dimens.halfWidth / 2), y * Dimens.screenHeight - (Dimens.rowHeight / 2) * scale, 
				x * Dimens.screenWidth + (Dimens.halfWidth / 2), y * Dimens.screenHeight + (Dimens.rowHeight / 2) * scale);
		PathShapes.drawPointer(outline, b, false, scale);
		PathShapes.drawPointer(outline, b, true, scale);
		PathShapes.addRect(outline, b);
		
		label = new TextBlock(state.getText(), b.centerX(), b.centerY(), b.width());
		
		if (alignedRight)
			scroller.setRange(-Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
		else
			scroller.setRange(Dimens.screenWidth, -Dimens.screenWidth, Dimens.animSpeed);
		
		// Bounds come from the whole outline, pointers included, and onUp splits taps at their
		// centre.
		outline.computeBounds(this.bounds, true);
	}
	
	DragSwitchButton(float x,float y, float scale, Selector state, Callback listener) {
		this(x, y, scale, state);
		this.listener = listener;
	}
	
	void setState(Selector state) {
		if (state != this.state) {
			this.state = state;
			label.setText(state.getText());
			view.invalidate();
		}
	}
		
	@Override
	void onPosition(int pos) {
		view.setX(pos);    
	}

	@Override
	public void onDraw(Canvas canvas) {
		Widget.drawShadowedWithText(canvas, outline, label);
	}

	@Override
	void onDown(float x, float y) {
		startX = x;
		dragged = false;
	}

	@Override
	void onMove(float x, float y) {
		float d = x - startX;
		// A 100 px drag on a 1000 px screen gives d = 0.1.
		d /= Dimens.screenWidth;
		
		boolean changed = state.update(d);
		// Resetting startX after each move means update receives only the step since the last
		// move, not the total drag.
		startX = x;
		
		if (changed) {
			dragged = true;
			boolean dirChanged = ((d > 0) != movingForward);
			movingForward = (d > 0);
			
			if (!feedbackPlayed || dirChanged) {
				Activity.instance.sounds.tickSound.play();
				feedbackPlayed = true;
			}
			
			if (listener != null)
				listener.onTick();
			
			label.setText(state.getText());
			view.invalidate();		
		}
	}

	@Override
	void onUp(float x, float y) {
		// A gesture counts as a tap only if no move changed the state.
		if (!dragged) {
			boolean changed = false;
			
			if (x < this.bounds.centerX()) {
				Activity.instance.sounds.backSound.play();
				changed = state.previous();
			} else {
				Activity.instance.sounds.selectSound.play();
				changed = state.next();
			}
			
			if (changed) {
				if (listener != null) 
					listener.onTick();
				
				label.setText(state.getText());				
				view.invalidate();
			}
		}
		
		state.reset();
		feedbackPlayed	= false;
	}
}
