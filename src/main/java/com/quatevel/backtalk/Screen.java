/*
 * Base screen: open asks the activity to switch to it, show logs screenId and enters, and exit
 * runs onLeave only for an active screen. enter builds the buttons once per screen until
 * clearEntered, marks the screen current and puts its title in the footer.
 */
package com.quatevel.backtalk;

class Screen {
	byte screenId = -1;
	private boolean entered = false;
	String title = "BACK TALK";
	boolean active = false;
	Callback openAction = new Callback() {
		@Override
		public void onTick(){
			open();
		}
	};

	void open() {
		Activity.instance.switchScreen(this, false);
	}

	void show() {
		Activity.instance.analytics.logEvent(screenId);
		enter(true);
	}

	void enter(boolean fromADView) {
		active = true;
		// The buttons are built only once, so lists made from data reflect the state at first
		// entry until clearEntered is called.
		if(!entered) {
			entered = true;
			createButtons();
		}
		Activity.instance.currentScreen = this;
		Activity.instance.inputHandler.footer.setText(title);
	}

	void clearEntered() {
		entered = false;
	}

	void exit(boolean back) {
		if(active) {
			onLeave(back);
		}
		active = false;
	}

	void onLeave(boolean back) { }

	void createButtons() { }
}
