/*
 * Lets players edit one name field per player before a game starts. show builds the fields from
 * the game state's player count and animates them in. Each field's PlayerNameAction points the
 * shared text input at that field. onLeave copies the edited texts back into gameState.names and
 * starts a new game, and ensureUniqueName adds a number to a field's text so it differs from the
 * other fields.
 */
package com.quatevel.backtalk;

class NameEntryScreen extends Screen {
    /*
     * Fields
     */
    private SlideCard okayButton;
    private LabelButton[] nameFields;
    private int playerCount;

    /*
     * Constructors
     */
    NameEntryScreen() {
        super.screenId = 15;
        super.title = "PLAYER NAMES";

        // Starting at 0 makes the first show build the fields whenever the game has any players.
        playerCount = 0;
    }

    /*
     * Methods
     */
    @Override
    void createButtons() {
        okayButton = new SlideCard(Activity.instance.resultsScreen2.openAction, 0.9f, 0.5f, "OKAY", true);
    }
    
    @Override
    void show() {
        super.show();

        // set up screen
        if (playerCount != Activity.instance.gameState.playerCount.getValue()) {
            playerCount = Activity.instance.gameState.playerCount.getValue();
            nameFields = new LabelButton[playerCount];
            // Fewer players give wider boxes: 4 players give 0.08 * (1 + 3/8) = 0.11, while 7 or 8
            // players give 0.08.
            float boxWidth = 0.08f * (1.0f + Math.max(0,  7 - playerCount) / 8.0f);
            float paddingX = 0;
            if (playerCount == 8 || playerCount == 2) {
                paddingX = 0.0f;
            } else {
                paddingX = boxWidth;
            }
            for (int i = 0; i < playerCount; i++) {
                // Fields go in pairs: indices 0 and 1 both get row 1 and indices 2 and 3 get row
                // 3, so x = paddingX*col + 0.12 + boxWidth*row. With 4 players, field 0 sits at
                // 0.23 and field 1 at 0.34.
                int col = i % 2;
                int row = (i-col) + 1;
                nameFields[i] = new LabelButton(new PlayerNameAction(i), paddingX*col + 0.12f + boxWidth * row, 0.42f,
                                                Activity.instance.gameState.names[i], (col == 0));
            }
        }
        Activity.instance.sounds.closeSound.at(0);
        Activity.instance.music.fadeTo(0.1f, 1, true);

        int i = 0;
        for (; i < nameFields.length; i++) {
            nameFields[i].slideIn(i*25);
        }
        // Here i equals nameFields.length, so the extra slide sound plays only for five or more
        // fields.
        if (i > 4) {
            Activity.instance.sounds.slideSound.at(200);
        }
        Activity.instance.sounds.slideSound.at(nameFields.length*25 + 150);
        okayButton.slideIn(nameFields.length*25 + 50);
    }
    @Override
    void onLeave(boolean back) {
        if (active) {
            // restore(false) runs before the text is read, and each name is stored in gameState
            // before startNewGame is called.
            for (int i = 0; i < Activity.instance.gameState.playerCount.getValue(); i++) {
                nameFields[i].restore(false);
                Activity.instance.gameState.names[i] = nameFields[i].label.getText();
            }
            Activity.instance.gameState.startNewGame();

            okayButton.slideOutDelayed(0);
            int i = 0;
            for (; i < nameFields.length-1; i++) {
                nameFields[i].slideOutDelayed(i*25+100);
            }
            // After the loop, i is the last index, so that field slides back to its origin instead
            // of out. The extra close sound needs six or more fields.
            nameFields[i].slideToOrigin(i*25 + 100, true);
            Activity.instance.sounds.openSound.at(200);
            if (i > 4) {
                Activity.instance.sounds.closeSound.at(300);
            }

            if (!back) {
                Activity.instance.screenStack.push(this);
                Activity.instance.music.fadeTo(0.0f, 1, false);
            }
        }
        
        // Cleared on every leave, so a further onLeave while it stays false skips the copy and
        // startNewGame above.
        active = false;
    }
    
    /**
     * Makes sure no other name field has the same text, appending a number if needed.
     */
    void ensureUniqueName(LimitedTextItem cField, int trial) {
        // Recursive: trial 1 tests the bare text, and each clash retries with the next number.
        // With "BOB" in this field and "BOB" and "BOB2" in others, trials 1 and 2 clash and the
        // field becomes "BOB3". The cField check skips only the field itself, by identity.
        String testString = cField.label.getText();
        if (trial > 1) {
            testString += Integer.toString(trial);
        }
        
        for (LimitedTextItem label : nameFields) {
            if (label != cField && label.label.getText().equals(testString)) {
                // try the next number
                ensureUniqueName(cField, trial + 1);
                return;
            }
        }

        // no duplicates-- apply
        if (trial > 1) {
            cField.setText(cField.label.getText() + Integer.toString(trial));
        }
    }
    
    /*
     * Actions
     */
    // focuses the name field of one player
    private class PlayerNameAction extends Callback {
        int playerIndex;
        PlayerNameAction(int newIndex) {
            playerIndex = newIndex;
        }
        @Override
        public void onTick() {
            // Sends typed text into this player's field.
            Activity.instance.textInput.bind(nameFields[playerIndex], true);
        }
    }
}
