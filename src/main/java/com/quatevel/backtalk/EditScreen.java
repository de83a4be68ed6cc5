/*
 * Lists the word bank's categories as tappable rows; a tap plays a click, selects that category by
 * index and opens the word list. A forward leave pushes this screen so it can be returned to.
 */
package com.quatevel.backtalk;

import java.util.List;

class EditScreen extends Screen {
	private CheckableListView listView;
	private Callback itemListener = new Callback() {
		@Override
		public void onChange(int checkedIndex, boolean isChecked) {
			Activity.instance.sounds.clickCue.play();
			Activity.instance.wordBank.setCurrentIndex(checkedIndex);
			Activity.instance.wordListScreen.open();
		}
	};
	
	EditScreen() {
		screenId = 2;
		title = "EDIT";
	}

	@Override
	void createButtons() {
		List<String> cats = Activity.instance.wordBank.getCategories();
		// Every row starts unchecked; the array length matches the category list.
		boolean[] posCheck = new boolean[cats.size()];
		listView = new CheckableListView(0.125f, 0, posCheck, 99999, itemListener, null, false, cats.toArray(new String[0]), new IconTextItem(0.1f, 0.125f));
	}

	@Override
	void show() {	
		super.show();
		listView.slideIn(0);
	}

	@Override
	void onLeave(boolean back){
		listView.slideOut(0, true);
		if(!back) {
			Activity.instance.screenStack.push(this);
		}
	}	
}
