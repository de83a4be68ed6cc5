/*
 * Word list of the current category, titled with the category's name, with ADD WORD, REMOVE WORD
 * and CLIPBOARD cards. A SettingsMessage is created on the first show and kept while moving to the
 * sub-screens, which push this screen on forward leaves. A back leave sends the message and drops
 * it.
 */
package com.quatevel.backtalk;

class WordListScreen extends Screen {
	SettingsMessage editStats;
	private SlideCard addButton;
	private SlideCard removeButton;
	private SlideCard clipboardButton;

	WordListScreen() {
		screenId = 1;
	}
	
	@Override
	void createButtons() {
		addButton = new SlideCard(Activity.instance.addWordScreen.openAction, 0.3f, 0.78f, "ADD WORD", true);
		removeButton = new SlideCard(Activity.instance.removeWordsScreen.openAction, 0.55f, 0.78f, "REMOVE WORD", false);
		clipboardButton = new SlideCard(Activity.instance.clipboardScreen.openAction, 0.8f, 0.78f, "CLIPBOARD", true);
	}

	@Override
	void show() {
		// Set before super.show, because enter copies the title into the footer.
		title = Activity.instance.wordBank.getCurrentCategory();
		super.show();
		// 255 is passed when nothing is selected. One message per visit, kept across the sub-screens.
		if (editStats == null) editStats = new SettingsMessage(Activity.instance.wordBank.isCurrentStock() ? Activity.instance.wordBank.getSelectedId() : 255);
		Activity.instance.sounds.openSound.start(200);
		Activity.instance.music.fadeTo(0.08f, 1, true);
		Activity.instance.gameState.needsRefresh = false;
		addButton.slideIn(0);
		removeButton.slideIn(100);
		clipboardButton.slideIn(200);
	}

	@Override
	void onLeave(boolean back) {
		Activity.instance.sounds.slideSound.start(0);
		// The dragged card leaves first, one other follows at 100, and the third slides back to
		// its origin at 200.
		if (Activity.instance.dragTarget == addButton){
			addButton.slideOutDelayed(0);
			removeButton.slideOutDelayed(100);
			clipboardButton.slideToOrigin(200, true);
		} else if (Activity.instance.dragTarget == removeButton){
			removeButton.slideOutDelayed(0);
			addButton.slideOutDelayed(100);
			clipboardButton.slideToOrigin(200, true);
		} else {
			clipboardButton.slideOutDelayed(0);
			removeButton.slideOutDelayed(100);
			addButton.slideToOrigin(200, true);
		}
		// Only a back leave sends the word list.
		if(!back) {
			Activity.instance.screenStack.push(this);
		} else {
			editStats.send();
			editStats = null;
		}
	}	
}
