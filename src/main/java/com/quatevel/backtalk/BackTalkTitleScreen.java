/*
 * Shows the title card with two sliding labels, "BACK" then "TALK", staggered 100 ms apart with
 * their open and slide sounds. On leave it plays the close sound, hides the splash logo and slides
 * both labels out, "TALK" through animateOutLast.
 */
package com.quatevel.backtalk;

class BackTalkTitleScreen extends Screen {
    private SlideCard backLabel, talkLabel;

    BackTalkTitleScreen() {
        title = "";
    }

    @Override
    void createButtons() {
        backLabel = new SlideCard(null, 0.29f, 0.78f, "BACK", true, true);
        talkLabel = new SlideCard(null, 0.47f, 0.78f, "TALK", false, true);
    }

    @Override
    public void show() {
        super.enter(false);

        Activity.instance.sounds.openSound.play(1000);
        Activity.instance.sounds.slideSound.play(1100);

        backLabel.animateIn(900);
        talkLabel.animateIn(1000);
    }

    @Override
    public void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.play(0);
        // The splash logo is hidden on leaving.
        Activity.instance.inputHandler.hideSplash();

        backLabel.animateOut(0);
        talkLabel.animateOutLast(0, true);
    }
}
