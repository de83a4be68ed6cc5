/*
 * Lets the player tick word categories and go on to name entry once enough words are selected.
 * createButtons builds the count labels and the OKAY card. On its first call, show restores the
 * saved selection and builds the checkable list; every call refreshes the count of selected
 * answers. changeAction writes each toggle back to the word bank and recomputes the count that
 * okayAction checks. A forward leave saves the selection and pushes this screen.
 */
package com.quatevel.backtalk;

import java.util.List;

class CategoryScreen extends Screen {

    private TextLabel countLabel;
    private TextLabel wordsLabel;
    private SlideCard okayButton;
    private CheckableListView wordPicker;
    private int score;
    boolean firstRun = true;

    // constructor
    CategoryScreen() {
        screenId = 11;
        title = "CATEGORIES";
    }

    @Override
    void createButtons() {

        // create count labels
        String count = Activity.instance.
                wordBank.getSelection().length > 0 ? "0" : "NO";
        // Starts as "0" when the bank has any categories and "NO" when it has none; show replaces
        // it with the selected answer count.
        countLabel = new TextLabel(0.84f, 0.9f, count, 0.24f,
                0.75f);
        wordsLabel = new TextLabel(0.84f, 0.94f, "WORDS", 0.28f,
                0.75f);
        okayButton = new SlideCard(okayAction, 0.9f, 0.5f, "OKAY", true);
    }

    @Override
    void show() {

        super.show();

        // create picker
        if (firstRun) {
            // Cleared so that the picker is built, and the saved selection restored, only on the
            // first show; later shows reuse the same picker with its current ticks.
            firstRun = false;
            Activity.instance.wordBank.restoreSelection();
            List names = Activity.instance.wordBank.getCategories();
            boolean[] items = Activity.instance.wordBank.getSelection();
        	// The limit argument is 9999 when getRemainingCount(0) + 1 equals 17 and 7 otherwise;
        	// changeAction's select-all uses the same pair of values but compares against
        	// maxCount.
        	wordPicker = new CheckableListView(0.125f, 0.32f,
            		items, Activity.instance.analyticsTracker.getRemainingCount(0) 
            		+ 1 == 17 ? 9999 : 7, changeAction, wordsAction, true, 
                    (String[]) names.toArray(new String[0]), new CheckBox(0.1f, 0.15f));
        }

        Activity.instance.
                music.fadeTo(0.2f, 1, true);

        // create count label
        score = Activity.instance.wordBank.countSelectedAnswers();
        // Stored for okayAction, which needs a count above 9 before moving on.
        countLabel.setText(Integer.toString(score));
        countLabel.view.invalidate();

        // animate UI
        wordPicker.setDelay(0);
        countLabel.setDelay(100);
        wordsLabel.setDelay(100);
        Activity.instance.sounds.openSound.play(300);
        // The OKAY card is only animated in when the picker has items, and onLeave repeats the
        // same test so it only dismisses a card that was shown.
        if (wordPicker.items.length > 0) {
            okayButton.setDelay(200);
        }
    }

    @Override
    void onLeave(boolean back) {

        Activity.instance.sounds.openSound.play(100);

        // remove menu options
        wordPicker.setDelay2(0);
        if (wordPicker.items.length > 0) {
            okayButton.setDelay2(0);
        }
        countLabel.setDelay2(200);
        wordsLabel.animateOutLast(200, true);

        // optionally restore stack
        if (!back) {
            
            // save settings before going to next page
            Activity.instance.wordBank.setSelection(Activity.instance.wordBank.getSelection());
            // setSelection is given the bank's own current selection, so the ticks are written
            // back before this screen is pushed for the next page.
            Activity.instance.screenStack.push(this);
        }
    }

    // ability to change a word checkbox
    private Callback changeAction = new Callback() {

        @Override
        public void onChange(int i, boolean b) {
            
            // Index -1 is the all-items row and goes through setSelectedUpTo with the 9999-or-7
            // limit, while any other index toggles one category; the count is then recomputed so
            // okayAction sees the change.
            Activity.instance.sounds.hintSound.play();

            // toggle an item
            if (i == -1) {
                
                // enable / disable all items
                Activity.instance.wordBank.setSelectedUpTo(b,
                        Activity.instance.analyticsTracker.getRemainingCount(0) 
                        + 1 == Activity.instance.analyticsTracker.maxCount
                        			? 9999 : 7);
            } else {
                Activity.instance.wordBank.setSelected(i, b);
            }
            
            // update count
            score = Activity.instance.wordBank.countSelectedAnswers();
            countLabel.setText(Integer.toString(score));
        }
    };

    // open the word list unless it is locked
    private Callback wordsAction = new Callback() {

        @Override
        public void onTick() {
        	
        	Activity.instance.sounds.clickSound.play();
        	
            // determine if user can access this category
        	if (Activity.instance.analyticsTracker.isOwned(0)) {
        		
        		// block access to category
        		Activity.instance.dialogs.showMessage(Dimens.purchaseVerifyMessage);
        		// When isOwned(0) is true the list stays closed and the purchase message is shown;
        		// otherwise this screen is pushed onto the stack before ciScreen opens.
        		new ByteCommand((byte) 111);
        		
        	} else {
        		
        		// allow access to category and save state
                Activity.instance.screenStack.push(Activity.instance.categoryScreen);
        		Activity.instance.ciScreen.open();
        	
        	}
        }
    };
    
    // okay function ----------------------------------------------
    private Callback okayAction = new Callback() {

        @Override
        public void onTick() {
            
            // require more than nine selected words
            if (score > 9) {
                // score > 9 means at least 10 selected answers; with 9 or fewer the
                // not-enough-words message is shown and no screen opens.
                Activity.instance.nameEntryScreen.open();
            } else {
                Activity.instance.dialogs.showMessage(Dimens.notEnoughWordsMessage);
                new ByteCommand((byte) 107);
            }
        }
    };
}
