/*
 * Shows a "TIMES UP!" label with two choices. END opens the results screen, while EXTEND adds a
 * time extension to the game state and then opens the screen held in resultsScreen2.
 */
package com.quatevel.backtalk;

class TimesUpScreen extends Screen {
    /*
     * Fields
     */
    private TextLabel timesUpLabel;
    private SlideCard endButton;
    private SlideCard extendButton;

    /*
     * Constructors
     */
    TimesUpScreen() {
        super.screenId = 13;
    }

    /*
     * Methods
     */
    @Override
    void createButtons() {
        timesUpLabel = new TextLabel(0.5f, 0.4f, "TIMES UP!", 1.0f, 1.0f);
        extendButton = new SlideCard(extendAction, 0.65f, 0.78f, "EXTEND", false);
        endButton = new SlideCard(Activity.instance.resultsScreen.openAction, 0.9f, 0.5f, "END", true);
    }
    
    @Override
    void show() {
        super.show();

        Activity.instance.sounds.slideSound.at(650);
        timesUpLabel.slideIn(0);
        extendButton.slideIn(450);
        endButton.slideIn(550);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.openSound.at(100);
        endButton.slideOutDelayed(0);
        timesUpLabel.slideOutDelayed(100);
        // EXTEND leaves last and slides back to its origin instead of out.
        extendButton.slideToOrigin(200, true);
    }

    private Callback extendAction = new Callback() {
        @Override
        public void onTick() {
            // add a time extension
            Activity.instance.gameState.extendTime();
            // extendTime runs first, so the extension is already in the game state when the next
            // screen opens.
            Activity.instance.resultsScreen2.open();
        }
    };
}
