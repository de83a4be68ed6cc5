package com.quatevel.backtalk;

// add a word to the current category

class AddWordScreen extends Screen {
    private TextCard wordTile;
    private SlideCard addButton;
    
    /**
     * Tapping the tile hands it to textInput.bind.
     */
    private Callback addAction = new Callback() {
        @Override
        public void onTick() {
            Activity.instance.textInput.bind(wordTile, true);
        }
    };

    AddWordScreen() {
        screenId = 24;
    }

    @Override
    void createButtons() {
        wordTile = new TextCard(addAction, 0.5f, ">WORD<", true);
        addButton = new SlideCard(Activity.instance.wordListScreen.openAction, 0.9f, 0.5f, "ADD", true);
    }

    @Override
    void show() {
        // The title is rebuilt on every show so it names the current word.
        title = "ADD TO " + Activity.instance.wordBank.getCurrentCategory();
        super.show();

        wordTile.restore(true);
        
        Activity.instance.sounds.swooshClip.playDelayed(200);

        addButton.slideIn(100);
        wordTile.slideIn(0);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.playDelayed(0);
        addButton.slideOut(0);
        wordTile.slideTo(100, true);

        if (!back) {
            Activity.instance.screenStack.pop();
            // An empty tile adds nothing and changes no counter; a word that addWordToCurrent rejects
            // shows noWordAddedMessage and counts as rejected.
            if (!wordTile.isEnabled()) {
                if (!Activity.instance.wordBank.addWordToCurrent(wordTile.label.getText())) {
                    Activity.instance.dialogs.showMessage(Dimens.noWordAddedMessage);
                    ++Activity.instance.wordListScreen.editStats.wordsRejected;
                }
                else {
                    ++Activity.instance.wordListScreen.editStats.wordsAdded;
                }
            }
        }
    }
}
