/*
 * Moves a widget's single position between start, end and min at speed pixels per second, and
 * reports each new position to owner.onPosition. apply jumps to start, or to end when transitions
 * are off. stepForward heads toward end and stepBackward toward min, and each returns true on the
 * step where it clamps.
 */
package com.quatevel.backtalk;

class Scroller {
	int position;

	private Widget owner;
	private int startPosition = 0, endPosition = 0, minPosition = 0;
	private int speed = Dimens.animSpeed;
	private boolean forward = true, backward = true;

	Scroller(Widget owner) {
		this.owner = owner;
	}

	void setRange(int start, int min, int speed) {
		setBounds(start, 0, min, speed);
	}

	void setBounds(int start, int end, int min, int speed) {
		this.startPosition = start;
		this.endPosition = end;
		this.minPosition = min;
		this.speed = speed;
		// Direction follows the sign: forward counts up only when start is negative, and backward
		// counts up only when min is positive. E.g. setRange(-1000, 1000, 5000) makes both true.
		forward = start < 0;
		backward = min > 0;
	}

	void apply() {
		if (Activity.instance.transitionsEnabled) {
			position = this.startPosition;
		} else {
			position = endPosition;
		}
		owner.onPosition(position);
	}

	boolean stepForward(double seconds) {
		if (forward) {
			// position is an int, so each step is truncated; e.g. 5000 * 0.017 adds 85, and steps
			// under one pixel are lost.
			position += speed * seconds;
			if (position > endPosition) {
				position = endPosition;
				owner.onPosition(position);
				// Returns true only when a step passes the target; a step that lands exactly on it
				// returns false, and the next step clamps and returns true.
				return true;
			}
		} else {
			position -= speed * seconds;
			if (position < endPosition) {
				position = endPosition;
				owner.onPosition(position);
				return true;
			}
		}
		owner.onPosition(position);
		return false;
	}

	boolean stepBackward(double seconds) {
		if (backward) {
			position += speed * seconds;
			if (position > minPosition) {
				position = minPosition;
				owner.onPosition(position);
				return true;
			}
		} else {
			position -= speed * seconds;
			if (position < minPosition) {
				position = minPosition;
				owner.onPosition(position);
				return true;
			}
		}
		owner.onPosition(position);
		return false;
	}
}
