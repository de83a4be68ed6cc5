/*
 * Cycles an index through a fixed list of strings, wrapping at both ends. next and previous move
 * one step. update moves at 3 items per second of dt and carries the leftover fraction between
 * calls.
 */
package com.quatevel.backtalk;

class ListSelector implements Selector {
	private int speed, index;
	private String[] items;
	private float fraction = 0;

	ListSelector(int startIndex, String[] items) {
		this.index = startIndex;
		this.items = items;
		this.speed = 3;
	}

	@Override
	public boolean next() {
		index++;
		if (index == items.length) {
			index = 0;
		}
		return true;
	}

	@Override
	public boolean previous() {
		index--;
		if (index == -1) {
			index = items.length - 1;
		}
		return true;
	}

	@Override
	public boolean update(float dt) {
		// E.g. dt 0.5 gives fraction 1.5, so the index moves by 1 and 0.5 carries over; a negative
		// dt moves backward.
		fraction += dt * speed;
		int step = (int) Math.abs(fraction);
		if (step != 0) {
			if (fraction < 0) {
				step *= -1;
			}
			fraction -= step;
			this.index += step;
			// Overshooting jumps to the opposite end instead of wrapping by the step size, so a
			// step of 2 from the last item lands on 0.
			if (index > items.length - 1) {
				index = 0;
			} else if (index < 0) {
				index = items.length - 1;
			}
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
		fraction = 0;
	}

	@Override
	public String getText() {
		return items[index];
	}

	public int getIndex() {
		return index;
	}

	int getSelection() { return getIndex(); }
}
