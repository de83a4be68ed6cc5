/*
 * Menu screen with three cards, NEW, REMOVE and EDIT, each wrapped by makeHandler so that its
 * screen opens only when the tracker check passes. show slides the cards in with staggered delays,
 * and onLeave slides out the dragged card first and then either pushes this screen or saves the
 * word bank.
 */
package com.quatevel.backtalk;

class CategoriesScreen extends Screen {
	private SlideCard newButton;
	private SlideCard removeButton;
	private SlideCard editButton;
	
	CategoriesScreen() {
		screenId = 0;
		title = "CATEGORIES";
	}

	@Override
	void createButtons() {
		newButton = new SlideCard(makeHandler(Activity.instance.newCategoryScreen.openAction), 0.3f, 0.78f, "NEW", true);
		removeButton = new SlideCard(makeHandler(Activity.instance.removeScreen.openAction), 0.55f, 0.78f, "REMOVE", false);
		editButton = new SlideCard(makeHandler(Activity.instance.editScreen.openAction), 0.8f, 0.78f, "EDIT", true);
	}

	/**
	 * The wrapped action runs only when getCount(0) + 1 equals targetCount; otherwise a limited
	 * tracker shows the purchase message, and an unlimited one opens ciScreen.
	 */
	private Callback makeHandler(final Callback action) {
		return new Callback() {
			@Override
			void onTick(){
				if(Activity.instance.analyticsTracker.getCount(0) +1 != Activity.instance.analyticsTracker.targetCount) {
					if(Activity.instance.analyticsTracker.isLimited(0)) {
						Activity.instance.dialogs.showMessage(Dimens.purchaseVerifyMessage);
						new ByteCommand((byte)111);
					} else {
						Activity.instance.ciScreen.open();
					}
				} else {
					action.onTick();
				}
			}
		};
	}

	@Override
	void show() {
		super.show();
		Activity.instance.music.fadeTo(0.2f, 1, true);
		Activity.instance.sounds.slideSound.start(200);
		newButton.slideIn(0);
		removeButton.slideIn(100);
		editButton.slideIn(200);
	}

	@Override
	void onLeave(boolean back) {
		Activity.instance.sounds.openSound.start(0);
		// The dragged card leaves first, one other follows at 100, and the third slides back to
		// its origin at 200.
		if (Activity.instance.dragTarget == newButton) {
			newButton.slideOutDelayed(0);
			removeButton.slideOutDelayed(100);
			editButton.slideToOrigin(200, true);
		} else if (Activity.instance.dragTarget == removeButton) {
			removeButton.slideOutDelayed(0);
			newButton.slideOutDelayed(100);
			editButton.slideToOrigin(200, true);
		} else {
			editButton.slideOutDelayed(0);
			removeButton.slideOutDelayed(100);
			newButton.slideToOrigin(200, true);
		}
		// A forward leave pushes this screen so it can be returned to. A back leave saves the
		// list changes instead.
		if(!back) {
			Activity.instance.screenStack.push(this);
		} else {
			Activity.instance.wordBank.saveChanges();
		}
	}	
}
