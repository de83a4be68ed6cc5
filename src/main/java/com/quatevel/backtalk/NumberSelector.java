/*
 * Picks an integer clamped between min and max, with an optional extra top value that displays as
 * infinity. next and previous move one step and refuse at the ends. update moves by elapsed time
 * times speed, keeping the fraction, and the template turns the value into text.
 */
package com.quatevel.backtalk;

class NumberSelector implements Selector {
	private int speed, value;
	private int min, max;
	private float fraction = 0;
	private boolean showInfinity, padZeros;
	private String template;

	NumberSelector(int min, int max, int value, boolean showInfinity, int speed, String template) {
		// With showInfinity the range grows by one and the new top stands for infinity; e.g. min
		// 1, max 10 becomes max 11, and value 11 shows the infinity sign.
		if (showInfinity) {
			max++;
		}
		// Decided from the adjusted max, so max 9 with showInfinity (now 10) also pads; e.g. 5
		// prints as "05".
		if (max > 9) {
			padZeros = true;
		}
		this.showInfinity = showInfinity;
		this.template = template;
		this.min = min;
		this.max = max;
		this.value = value;
		this.speed = speed;
	}

	@Override
	public boolean next() {
		if (value == max) {
			return false;
		}
		value++;
		return true;
	}

	@Override
	public boolean previous() {
		if (value == min) {
			return false;
		}
		value--;
		return true;
	}

	@Override
	public boolean update(float dt) {
		fraction += dt * speed;
		int step = (int) Math.abs(fraction);
		if (step != 0) {
			if (fraction < 0) {
				step *= -1;
			}
			fraction -= step;
			// Clamped to the range; at an end the fraction still drains but update reports false
			// because the value did not change.
			int newValue = Math.max(min, Math.min(max, value + step));
			if (newValue != value) {
				value = newValue;
				return true;
			}
		}
		return false;
	}

	@Override
	public void reset() {
		fraction = 0;
	}

	boolean isAtMaxInfinity() {
		return showInfinity && value == max;
	}

	boolean isOff() { return isAtMaxInfinity(); }

	@Override
	public String getText() {
		String text;
		if (isAtMaxInfinity()) {
			// Only the "*s" marker is replaced here, while numbers replace every "*"; a template
			// without "*s" is returned unchanged at infinity.
			text = template.replace("*s", " \u221e ");
		} else if (padZeros) {
			text = template.replace("*", String.format("%02d", value));
		} else {
			text = template.replace("*", Integer.toString(value));
		}
		return text;
	}

	public int getValue() {
		return value;
	}
}
