package com.quatevel.backtalk;

// remove words from the current category

class RemoveWordsScreen extends Screen {
    private CheckableListView checkList;
    private SlideCard removeButton;
    
    /**
     * This keeps a snapshot of the starting checks so that onLeave applies only the items the user
     * toggled.
     */
    private boolean[] originalChecked;

    RemoveWordsScreen() {
        screenId = 26;
    }

    @Override
    void createButtons() {
        removeButton = new SlideCard(Activity.instance.wordListScreen.openAction, 0.9f, 0.5f, "REMOVE", true);
    }

    @Override
    void show() {
        title = Activity.instance.wordBank.getCurrentCategory();
        super.show();

        // current words and their initial checked states
        String[] copy = Activity.instance.wordBank.getCurrentAnswers();
        originalChecked = new boolean[copy.length];
        boolean[] checked = new boolean[copy.length];

        // when the category is inactive, the last entries start checked
        if (Activity.instance.wordBank.isCurrentStock()) {
            // The last getCurrentRemovedCount() entries start checked. For example, 10 words with a
            // count of 3 check indices 9, 8 and 7.
            for (int i = copy.length - 1;
                 i > copy.length - 1 - Activity.instance.wordBank.getCurrentRemovedCount(); i--) {
                originalChecked[i] = true;
                checked[i] = true;
            }
        }

        // The list is rebuilt on every show so it matches the current answers.
        checkList = new CheckableListView(0.1f, 0.32f, checked, 99999, null, null, false,
                copy, new TextToggleItem(0.1f, 0.1f));

        Activity.instance.sounds.swooshClip.playDelayed(100);

        checkList.slideIn(0);
        removeButton.slideIn(100);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.playDelayed(0);
        removeButton.slideOut(0);
        checkList.slideTo(100, true);

        if (!back) {
            Activity.instance.screenStack.pop();

            // apply only the changed check states
            int newNoteCount = 0;
            int newHintCount = 0;
            // originalChecked and selected both come from the same answers array, so their indices
            // line up. A newly checked item goes to removeCurrentWord and counts as removed; a newly
            // unchecked one goes to restoreCurrentWord and counts as restored.
            for (int i = checkList.selected.length - 1; i > -1; --i) {
                if (originalChecked[i] != checkList.selected[i]) {
                    if (checkList.selected[i]) {
                        Activity.instance.wordBank.removeCurrentWord(checkList.items[i]);
                        ++newHintCount;
                    }
                    else {
                        Activity.instance.wordBank.restoreCurrentWord(checkList.items[i]);
                        ++newNoteCount;
                    }
                }
            }
            // markModified runs only when at least one item changed.
            if (newHintCount > 0 || newNoteCount > 0) Activity.instance.wordBank.markModified();

            Activity.instance.wordListScreen.editStats.wordsRemoved += newHintCount;
            Activity.instance.wordListScreen.editStats.wordsRestored += newNoteCount;
        }
    }
}
