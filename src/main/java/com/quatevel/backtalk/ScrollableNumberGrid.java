package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Widget that asks the user to pick a number out of a scrolling grid.
 * 
 * Numbers above the largest unlocked one cannot be picked.
 */
class ScrollableNumberGrid extends Widget {
	private Path gridPath;
	
	// cells with numbers in them
	private TextBlock[] cells;
	
	// callback for when the item has been selected
	private Callback selectListener;
	
	// callback for when a locked item has been selected
	private Callback lockedListener;
	
	// minimum offset for this grid to scroll to so that the bottom of the grid touches the bottom of the screen
	private int minOffset;
	
	// largest number that is unlocked
	private int maxUnlocked;
	
	// scroll state for dragging and the fling animation
	private float offsetY = 0;
	private float velocity = 0;
	private float lastY;
	private float totalMove;
	private long lastMoveTime = 0;
	private boolean dragging; 
	
	/**
	 * Runs once per frame. Returning true ends the animation. Overscroll adds a pull back
	 * proportional to its size: offsetY = 100 with dt = 1 takes 50 off the velocity. The pull is
	 * applied even on frames that return early because a drag started.
	 */
	private FloatPredicate flingAnimator = new FloatPredicate() {
		@Override
		public boolean accept(float dt) {
			// overscrolled, bound it with an elastic band
			if (offsetY > 0)
				velocity -= offsetY * 0.5f * dt;
			else if (offsetY < minOffset)
				velocity -= (offsetY - minOffset) * 0.5f * dt;
				
			// user touched the grid again, stop animating
			if (dragging)
				return true;

			// Friction: with dt = 0.5 the velocity keeps 5% (0.0025^0.5).
			velocity *= Math.pow(0.0025, dt);
			offsetY += velocity;
			
			if (Activity.instance.isOldSdk)
				view.invalidate();
			else
				view.setY(offsetY);
			
			// animation finished
			if (velocity > -1.0f && velocity < 1.0f && offsetY <= 0 && offsetY >= minOffset) {
				// Reached only with speed under 1 px per step and the offset within [minOffset,
				// 0].
				velocity = 0;
				return true;
			}
			
			return false;
		}
		
	};

	/**
	 * Five cells per row. maxUnlocked ends as the position of the last unlocked cell, not a count
	 * of them.
	 */
	ScrollableNumberGrid(Callback select, Callback locked, int[] levels) {
		view = new DrawableView(this);
		
		selectListener = select;
		lockedListener = locked;
		
		cells = new TextBlock[levels.length];
		gridPath = new Path();
		
		float size = (Dimens.bodyHeight + Dimens.marginHalf / 2f);
		
		float y = 0;
		
		maxUnlocked = 0;
		
		// setup path for background and text
		for (int count = 0; count < levels.length; ++count) {
			float x = Dimens.sideMargin + (count % 5) * Dimens.gutter;
			y = Dimens.sideMargin + (count / 5) * Dimens.gutter + Dimens.topInset;
			PathShapes.addRoundedRect(gridPath, Dimens.bodyHeight, Dimens.smallInset, x, y);
			
			// Cells after the first 25 use the second colour set unless the tier check matches. In
			// that set, any nonzero state unlocks.
			int color;
			
			// the first 25 levels, or all of them when the tier check passes, show their state
			if (count < 25 || Activity.instance.analyticsTracker.indexOf(PurchaseManager.tierIds[Activity.instance.levelData.getPackIndex() / 2]) + 1 == Activity.instance.analyticsTracker.tierCount)
			{
				switch (levels[count]) {
					case 1:
						color = PaintSet.WHITE;
						maxUnlocked = count + 1;
						break;
                    case 2:
                        color = 0xFFBF281A;
                        maxUnlocked = count + 1;
						break;
                    case 3:
                        color = 0xFF79BF1A;
                        maxUnlocked = count + 1;
						break;
					default:
						color = 0xFF6D6D6D;
						break;
					}
			}
			else {
				if (levels[count] != 0) {
					color = 0xFFF8CE28;
					maxUnlocked = count + 1;
				}
				else
					color = 0xFF6E612F;
			}
			
			// Numbers are padded to two digits: 7 gives "07" and 123 gives "123".
			String num = String.format("%02d", count + 1);			
			cells[count] = new TextBlock(num, x, y, size, color, 1, Paint.Align.CENTER);
			
			// 3 digit levels
			if (num.length() == 3)
				cells[count].setText(num);
		}
		
		// This is the negated overhang of the last row past the screen: y = 2500, gutter = 200,
		// height 1920 gives -780.
		minOffset = -(int)(y + Dimens.gutter - Dimens.screenHeight);
		
		// setup bounds
		gridPath.computeBounds(bounds, true);
		// The bounds reach sideMargin above the first row.
		bounds.top -= Dimens.sideMargin;
		
		scroller.setRange(minOffset - Dimens.screenHeight, Dimens.screenHeight, Dimens.animSpeed * 2);
	}

	// sets the state of the cell starting at 1
	void setCellState(int which, int state) {
		// which starts at 1, so which = 1 colours cells[0]. Here only state 1 or a nonzero state
		// past the tier check raises maxUnlocked, and it sets it to which.
		int color;
		
		if (Activity.instance.analyticsTracker.indexOf(PurchaseManager.tierIds[Activity.instance.levelData.getPackIndex() / 2]) + 1 == 17 || which <= 25) {
			switch (state) {
				case 1:
					color = PaintSet.WHITE;
					maxUnlocked = which;
					break;
	            case 2:
	                color = 0xFFBF281A;
	                break;
	            case 3:
	                color = 0xFF79BF1A;
	                break;
				default:
					color = 0xFF6D6D6D;
					break;
				}
		}
		else {
			if (state != 0) {
				color = 0xFFF8CE28;
				maxUnlocked = which;
			}
			else {
				color = 0xFF6E612F;
			}
		}
		
		cells[which - 1].setColor(color);
	}

	/**
	 * A scroller-driven move sets dragging, which stops the fling animator.
	 */
	@Override
	void onPosition(int pos) {
		// scroller is trying to scroll it manually
		dragging = true;
		offsetY = pos;
		
		if (Activity.instance.isOldSdk)
			view.invalidate();
		else
			view.setY(pos);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Old SDKs draw the offset by translating the canvas instead of moving the view.
		if (Activity.instance.isOldSdk)
			canvas.translate(0, this.offsetY);
		
		canvas.drawPath(gridPath, Activity.instance.paints.gridPaint);
		
		// draw numbers
		for (int count = 0; count < cells.length; ++count)
			cells[count].drawText(canvas);	
	}
	
	@Override
	void onDown(float x, float y) {
		dragging = true;
		
		totalMove = 0;
		lastY = y;
	}

	@Override
	void onMove(float x, float y) {
		// animate movement
		velocity = y - lastY;
		// Total absolute movement tells a tap from a drag: under 20 px counts as a tap.
		totalMove += Math.abs(velocity);
		
		if (Math.abs(velocity) > 0) {
			offsetY += velocity;
			
			if (Activity.instance.isOldSdk)
				view.invalidate();
			else
				view.setY(offsetY);
			
			lastMoveTime = System.nanoTime();
		}
		
		lastY = y;
	}

	@Override
	void onUp(float x, float y) {
		if (totalMove < 20) {
			// player tapped a cell
			int hitX = Math.min(Math.max(0, (int)((x - Dimens.sideMargin + Dimens.gutter / 2f) / Dimens.gutter)), 4);
			// The column is clamped to 0..4. The row is measured after removing offsetY. With
			// sideMargin 40 and gutter 200, x = 500 gives (500 - 40 + 100) / 200 = 2.8, so column
			// 2.
			int hitY = (int)((y - Dimens.sideMargin + Dimens.gutter / 2f - offsetY - Dimens.topInset) / Dimens.gutter) * 5;
			final int value = hitX + hitY + 1;
			
			// reset the scroller range at the current offset
			scroller.setBounds(minOffset - Dimens.screenHeight, Math.min(0, Math.max(minOffset, (int)offsetY)), Dimens.screenHeight, Dimens.animSpeed * 2);
			
			// Cells past maxUnlocked play the error sound.
			if (value <= maxUnlocked) {
				Activity.instance.sounds.selectSound.play();
				if (Activity.instance.analyticsTracker.indexOf(PurchaseManager.tierIds[Activity.instance.levelData.getPackIndex() / 2]) + 1 == 17 || value <= 25)
				{
					if (value <= 25 || Activity.instance.analyticsTracker.resetTag.length() > 2)
						selectListener.onProgress(value);
				}
				else {
					// locked level
					lockedListener.onTick();
				}
			} else
				Activity.instance.sounds.errorSound.play();
		}
		
		// elastic band
		if (System.nanoTime() - lastMoveTime < 36000000 || offsetY < minOffset || offsetY > 0) {
			// Reached when the finger lifts within 36 ms (36000000 ns) of the last move, or while
			// overscrolled. Clearing dragging lets the fling and spring run.
			dragging = false;
			Activity.instance.inputHandler.animator.addTween(flingAnimator);
		}
	}
}
