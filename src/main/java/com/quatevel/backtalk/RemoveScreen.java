/*
 * Shows the categories followed by the inactive word names as toggle rows, with the inactive ones
 * checked at first. The REMOVE card returns to the categories screen, and that forward leave pops
 * the stack and applies the row flags to the word bank.
 */
package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.List;

class RemoveScreen extends Screen {
	private CheckableListView categoryList;
	private SlideCard removeButton;

	RemoveScreen() {
		screenId = 4;
		title = "REMOVE";
	}

	@Override
	void createButtons() {
		List<String> cats = new ArrayList<String>();
		cats.addAll(Activity.instance.wordBank.getCategories());
		cats.addAll(Activity.instance.wordBank.getInactiveWordNames());
		// Flag i matches row i, categories first; e.g. 3 categories and 2 extras check flags 3 and
		// 4.
		boolean[] posCheck = new boolean[Activity.instance.wordBank.getCategoryCount() + Activity.instance.wordBank.getExtraCategoryCount()];
		int start = Activity.instance.wordBank.getCategoryCount();
		for (int i = start; i < Activity.instance.wordBank.getExtraCategoryCount() + start; i++) {
			posCheck[i] = true;
		}
		categoryList = new CheckableListView(0.125f, 0.32f, posCheck, 99999, null, null, false, cats.toArray(new String[0]), new TextToggleItem(0.1f, 0.125f));
		removeButton = new SlideCard(Activity.instance.categoriesScreen.openAction, 0.9f, 0.5f, "REMOVE", true);
	}

	@Override
	void show() {
		super.show();
		Activity.instance.sounds.openSound.start(100);
		categoryList.slideIn(0);
		removeButton.slideIn(100);
	}

	@Override
	void onLeave(boolean back){
		Activity.instance.sounds.closeSound.start(0);
		removeButton.slideOutDelayed(0);
		categoryList.slideOut(100, true);
		if(!back) {
			Activity.instance.screenStack.pop();
			// The list's selected flags decide what the word bank keeps.
			Activity.instance.wordBank.applyChanges(categoryList.selected);
		}
	}
}
