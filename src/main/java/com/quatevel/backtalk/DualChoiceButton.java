/*
 * A horizontal or vertical bar whose two ends are each disabled, enabled or active, with onDown
 * routing a touch by the half it lands in. A touch on a disabled end only plays the error sound.
 * setPressed changes the active flag and cancels any delayed release pending for that side.
 * scheduleRelease posts that release so the flag clears later. onPosition stores the scroll
 * offset, and contains subtracts it so hit tests follow the moved view.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * This widget has a left and a right button with a label in the middle.
 * A first tap on an enabled side marks it active, a second tap runs its hold action.
 *
 */
class DualChoiceButton extends Widget {
	private Path leftArrow, rightArrow, leftBox, rightBox, track;
	
	private Callback leftAction;
	private Callback rightAction;
	private Callback leftHoldAction;
	private Callback rightHoldAction;
	
	private TextBlock label;
	private boolean vertical;
	private boolean leftEnabled, rightEnabled;
	private boolean leftActive, rightActive;	
	private boolean startsRight;

	/**
	 * This is the last scroller position along the axis of motion, and contains reads it.
	 */
	private int offset;
	
	/**
	 * Posted by scheduleRelease, this runnable clears the left active flag after the delay.
	 */
	private Runnable releaseLeft = new Runnable() {
		@Override
		public void run() {	
			setPressed(true, false);
		}
	};
	
	private Runnable releaseRight = new Runnable() {
		@Override
		public void run() {	
			setPressed(false, false);
		}
	};
	
	DualChoiceButton(Callback leftAction, Callback leftHoldAction, boolean enableLeft,
			Callback rightAction, Callback rightHoldAction, boolean enableRight,
			float x, float y, String s, boolean vertical) {
		
		this.view = new DrawableView(this);
		
		this.leftAction = leftAction;
		this.rightAction = rightAction;
		this.leftHoldAction = leftHoldAction;
		this.rightHoldAction = rightHoldAction;
		
		this.leftEnabled = enableLeft;
		this.rightEnabled = enableRight;
		
		this.vertical = vertical;
		
		// setup shapes
		track = new Path();
		
		// With a horizontal layout, this picks which way the scroller range runs.
		startsRight = x > 0.5;
		
		float yPos = y * Dimens.screenHeight;
		float xPos = x * Dimens.screenWidth;
		
		// draw track
		Bounds b = new Bounds(xPos - Dimens.halfScreen / 2, yPos - Dimens.rowHeight / 2, 
				xPos + Dimens.halfScreen / 2, yPos + Dimens.rowHeight / 2);
		// A circle of radius iconSize caps each end of the bar, and the arrows and boxes are drawn
		// at those centres.
		track.addCircle(b.left, yPos, Dimens.iconSize, Path.Direction.CW);
		track.addCircle(b.right, yPos, Dimens.iconSize, Path.Direction.CW);
		PathShapes.addRect(track, b);
		
		leftArrow = new Path();
		rightArrow = new Path();
		
		// setup arrows
		PathShapes.drawTriangle(leftArrow, b.left, yPos, Dimens.gridUnit, false);
		PathShapes.drawTriangle(rightArrow, b.right, yPos, Dimens.gridUnit, true);
		
		leftBox = new Path();
		rightBox = new Path();
		// Each box is a square of side 2 * strokeScale at its end of the bar. It is drawn instead
		// of the arrow while that side is active.
		leftBox.addRect(b.left - Dimens.strokeScale, yPos - Dimens.strokeScale, b.left + Dimens.strokeScale, yPos + Dimens.strokeScale, Path.Direction.CW);
		rightBox.addRect(b.right - Dimens.strokeScale, yPos - Dimens.strokeScale, b.right + Dimens.strokeScale, yPos + Dimens.strokeScale, Path.Direction.CW);
		
		// label in the middle
		label = new TextBlock(s, b.centerX(), b.centerY(), b.width() - Dimens.iconSize * 1.5f);
		
		// The vertical speed is scaled by width / height, so a 1080x1920 screen with animSpeed 400
		// gives 400 * 0.5625 = 225.
		if (vertical)
			scroller.setRange(-Dimens.screenHeight, -Dimens.screenHeight, (int) (Dimens.animSpeed * ((float) Dimens.screenWidth / Dimens.screenHeight)));
		else {
			if (startsRight)
				scroller.setRange(-Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
			else
				scroller.setRange(Dimens.screenWidth, -Dimens.screenWidth, Dimens.animSpeed);
		}
		
		// Bounds include the end circles, and both contains and the centre split in onDown rely on
		// them.
		track.computeBounds(bounds, true);
	}
		
	@Override
	void onPosition(int pos) {
		offset = pos;
		if (vertical)
			view.setY(pos);
		else
			view.setX(pos);
	}
	
	void setPressed(boolean left, boolean val) {
		if (left) {
			// Cancelling first keeps an older scheduled release from clearing a state set later.
			Activity.instance.delayHandler.removeCallbacks(releaseLeft);

			if (leftActive != val) {
				leftActive = val;
			}
		} else {
			Activity.instance.delayHandler.removeCallbacks(releaseRight);

			if (rightActive != val) {
				rightActive = val;
			}
		}
	
		view.invalidate();
	}
	
	void setEnabledSides(boolean left, boolean right) {
		// only redraw if we've changed something
		if (left != leftEnabled || right != rightEnabled || leftActive || rightActive) {
			leftEnabled = left;
			rightEnabled = right;
			leftActive = false;
			rightActive = false;
			
			view.invalidate();
		}
	}
	
	/**
	 * The posted runnable calls setPressed with false for that side after durationMs. Any
	 * setPressed on that side before then cancels it.
	 */
	void scheduleRelease(boolean left, int durationMs) {
		if (left) 
			Activity.instance.delayHandler.postDelayed(releaseLeft, durationMs);
		else
			Activity.instance.delayHandler.postDelayed(releaseRight, durationMs);
	}

	// The screens' names for the two methods above.

	@Override
	public void onDraw(Canvas canvas) {
		Widget.drawShadowedWithText(canvas, track, label);
		
		// left tile
		if (leftEnabled) {
			if (leftActive)
				canvas.drawPath(leftBox, Activity.instance.paints.activePaint);
			else
				canvas.drawPath(leftArrow, Activity.instance.paints.arrowPaint);
		} else
			canvas.drawPath(leftArrow, Activity.instance.paints.disabledPaint);
		
		// right tile
		if (rightEnabled) {
			if (rightActive)
				canvas.drawPath(rightBox, Activity.instance.paints.activePaint);
			else
				canvas.drawPath(rightArrow, Activity.instance.paints.arrowPaint);
		} else
			canvas.drawPath(rightArrow, Activity.instance.paints.disabledPaint);
	}

	@Override
	boolean contains(float x, float y) {		
		// Bounds are fixed at construction, so the touch point is shifted back by the scroll
		// offset instead.
		if (vertical)
			return this.bounds.contains(x, y - this.offset);
		else
			return this.bounds.contains(x - this.offset, y);
	}
	
	@Override
	void onDown(float x, float y) {
		// Touches split at the horizontal centre of bounds, even for a vertical bar.
		if (x < this.bounds.centerX()) {
			// left click
			if (leftEnabled) {
				if (leftActive) {
					setPressed(true, false);
					// No null check is made here, so leftHoldAction must be set whenever the left
					// side can become active.
					leftHoldAction.onTick();		
					Activity.instance.sounds.confirmSound.play();
				} else {
					setPressed(true, true);
					leftAction.onTick();
				}
			} else
				Activity.instance.sounds.errorSound.play();
		} else {
			// right click
			if (rightEnabled) {
				if (rightActive) {
					setPressed(false, false);
					rightHoldAction.onTick();				
					Activity.instance.sounds.confirmSound.play();
				} else {
					setPressed(false, true);
					rightAction.onTick();
				}
			} else
				Activity.instance.sounds.errorSound.play();
		}
	}
}
