/*
 * Base for widgets with an on/off state; toggle flips it and invalidates the view so the widget
 * redraws.
 */
package com.quatevel.backtalk;

abstract class ToggleView extends Widget
{
	boolean enabled = true;
	boolean toggled;
	int selectedIndex = -1;
	
	abstract void setup(int index, boolean asChallenger, boolean alignRight, String label);
	abstract ToggleView duplicate();
	
	void toggle() // Reverses button state
	{
		toggled = !toggled;
		view.invalidate();
	}
}
