/*
 * Shows four option switches bound to the game state's player count, scoring, words and
 * category-announce options, plus an OKAY card that opens the category screen. show slides them in
 * from top to bottom with delays 100 apart, and onLeave slides them out in reverse order with
 * matching sounds.
 */
package com.quatevel.backtalk;

class OptionsScreen extends Screen {
    /*
     * Fields
     */
    private DragSwitchButton firstSlider;
    private DragSwitchButton secondSlider;
    private DragSwitchButton thirdSlider;
    private DragSwitchButton fourthSlider;
    private SlideCard okayButton;

    /*
     * Constructors
     */
    OptionsScreen() {
        super.screenId = 14;
        super.title = "GAME OPTIONS";
    }

    /*
     * Methods
     */
    @Override
    public void createButtons() {
        // Switches alternate between x 0.55 and 0.45 and step down by 0.17; each one edits the
        // gameState option it is given.
        firstSlider = new DragSwitchButton(0.55f, 0.20f, 0.9f, Activity.instance.gameState.playerCount);
        secondSlider = new DragSwitchButton(0.45f, 0.37f, 0.9f, Activity.instance.gameState.scoringOption);
        thirdSlider = new DragSwitchButton(0.55f, 0.54f, 0.9f, Activity.instance.gameState.wordsOption);
        fourthSlider = new DragSwitchButton(0.45f, 0.71f, 0.9f, Activity.instance.gameState.categoryAnnounceOption);
        okayButton = new SlideCard(Activity.instance.categoryScreen.openAction, 0.9f, 0.5f, "OKAY", true);
    }
    @Override
    void show() {
        super.show();
        
        Activity.instance.music.fadeTo(0.5f, 1, true);

        Activity.instance.sounds.slideSound.at(100);
        Activity.instance.sounds.closeSound.at(300);
        Activity.instance.sounds.openSound.at(500);
        firstSlider.slideIn(0);
        secondSlider.slideIn(100);
        thirdSlider.slideIn(200);
        fourthSlider.slideIn(300);
        // OKAY arrives last, 100 after the fourth switch's delay of 300.
        okayButton.slideIn(400);
    }
    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.at(100);
        Activity.instance.sounds.openSound.at(300);
        Activity.instance.sounds.slideSound.at(500);
        okayButton.slideOutDelayed(0);
        fourthSlider.slideOutDelayed(100);
        thirdSlider.slideOutDelayed(200);
        secondSlider.slideOutDelayed(300);
        // The first switch leaves last, after the others' delays of 0 to 300, and returns to its
        // origin instead of sliding out.
        firstSlider.slideToOrigin(400, true);

        if (!back) {
            // Runs only on a forward leave. The word bank follows the words setting as the options are
            // left, so the categories that come next count the chosen words.
            Activity.instance.wordBank.setMode(Activity.instance.gameState.wordsOption.getIndex());
            Activity.instance.screenStack.push(this);
        }
    }
}
