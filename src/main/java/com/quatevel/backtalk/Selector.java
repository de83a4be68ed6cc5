/*
 * Contract for a value picker: step by one, advance by elapsed time, clear the accumulated motion,
 * and give the display text.
 */
package com.quatevel.backtalk;

interface Selector {
	public boolean next();

	public boolean previous();

	public boolean update(float dt);

	public void reset();

	public String getText();
}
