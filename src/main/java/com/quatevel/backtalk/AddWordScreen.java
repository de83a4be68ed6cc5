package com.quatevel.backtalk;

// add a word to the current category

class AddWordScreen extends Screen {
    private TextCard wordTile;
    private SlideCard addButton;
    
    /**
     * Tapping the tile hands it to touchSettings.setCard.
     */
    private Callback addAction = new Callback() {
        @Override
        public void onTick() {
            Activity.instance.touchSettings.setCard(wordTile, true);
        }
    };

    AddWordScreen() {
        screenId = 24;
    }

    @Override
    void createButtons() {
        wordTile = new TextCard(addAction, 0.5f, ">WORD<", true);
        addButton = new SlideCard(Activity.instance.stats.mainAction, 0.9f, 0.5f, "ADD", true);
    }

    @Override
    void show() {
        // The title is rebuilt on every show so it names the current word.
        title = "ADD TO " + Activity.instance.soundPlayer.getCurrentWord();
        super.show();

        wordTile.setEnabled(true);
        
        Activity.instance.menuController.swooshClip.playDelayed(200);

        addButton.slideIn(100);
        wordTile.slideIn(0);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.menuController.clickClip.playDelayed(0);
        addButton.slideOut(0);
        wordTile.slideTo(100, true);

        if (!back) {
            Activity.instance.screenStack.pop();
            // An empty tile adds nothing and changes no counter; a word that checkAnswer rejects
            // shows WORD_NOT_ADDED and counts as rejected.
            if (!wordTile.isEmpty()) {
                if (!Activity.instance.soundPlayer.checkAnswer(wordTile.input.getText())) {
                    Activity.instance.dialogs.showMessage(Messages.WORD_NOT_ADDED);
                    ++Activity.instance.stats.counts.wordsRejected;
                }
                else {
                    ++Activity.instance.stats.counts.wordsAdded;
                }
            }
        }
    }
}
