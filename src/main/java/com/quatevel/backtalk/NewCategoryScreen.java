/*
 * Takes a category name from a text card, which the keyboard binds to on tap, and adds it when ADD
 * is pressed. On success the new category is selected and the word list opens; on failure a
 * message shows and the categories screen reopens. saved tells onLeave whether to drop the stack
 * entry.
 */
package com.quatevel.backtalk;

class NewCategoryScreen extends Screen {
	private TextCard textInput;
	private SlideCard addButton;
	private boolean saved;
	private Callback addAction = new Callback() {
		@Override
		public void onTick(){
			// A null input, the placeholder, or a name addCategory refuses (invalid or duplicate) is rejected. An empty
			// TextMessage is then sent and the screen returns to categories.
			String category = textInput.label.getText();
			if(category != null) {
				category = WordBank.normalize(category);
				// The check runs after normalize, and addCategory's return value becomes the name
				// that is sent and selected.
				if(!category.equals("CATEGORY") && (category = Activity.instance.wordBank.addCategory(category)) != null) {
					saved = true;
					new TextMessage(category);
						Activity.instance.wordBank.selectCategory(category);
						Activity.instance.wordListScreen.open();
					return;
				}
			}
			Activity.instance.dialogs.showMessage(Dimens.noCategoryMessage);
			new TextMessage("");
			Activity.instance.categoriesScreen.open();
		}
	};
	private Callback keyboardAction = new Callback() {
		@Override
		public void onTick(){
			Activity.instance.textInput.bind(textInput, true);
		}
	};

	NewCategoryScreen() {
		screenId = 3;
		title = "NEW CATEGORY";
	}

	@Override
	void createButtons() {
		textInput = new TextCard(keyboardAction, 0.5f, ">CATEGORY<", true);
		addButton = new SlideCard(addAction, 0.9f, 0.5f, "ADD", true);
	}

	@Override
	void show() {
		super.show();
		// Cleared on every show so a save from an earlier visit does not count.
		saved = false;
		textInput.restore(true);
		Activity.instance.sounds.openSound.start(200);
		addButton.slideIn(100);
		textInput.slideIn(0);
	}

	@Override
	void onLeave(boolean back) {
		Activity.instance.sounds.closeSound.start(0);
		addButton.slideOutDelayed(0);
		textInput.slideToOrigin(100, true);
		// A forward leave without a save drops the entry that the categories screen pushed, since
		// the failure path opens that screen directly.
		if(!back && !saved) {
			Activity.instance.screenStack.pop();
		}
	}	
}
