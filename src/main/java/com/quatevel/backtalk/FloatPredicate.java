/*
 * Tests a single float value and reports whether it is accepted.
 */
package com.quatevel.backtalk;

interface FloatPredicate {
	public boolean accept(float value);
}
