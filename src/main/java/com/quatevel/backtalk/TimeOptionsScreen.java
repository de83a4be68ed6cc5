/*
 * Edits the game timing options through four drag switches bound to gameState options, with OKAY
 * returning to optionsScreen. The mode switch's optionUpdater rebinds the second switch to
 * roundsOption when mode selection is 0 and to minutesOption otherwise. show runs it once so the
 * second switch matches the stored mode before it animates in. Controls enter top to bottom 100 ms
 * apart and leave in reverse.
 */
package com.quatevel.backtalk;

class TimeOptionsScreen extends Screen {
    private DragSwitchButton modeOption, firstTimeOption, secondOption, thirdOption;
    private SlideCard okayButton;

    TimeOptionsScreen() {
        screenId = 18;
        title = "TIME OPTIONS";
    }

    @Override
    public void createButtons() {
        modeOption = new DragSwitchButton(0.55f, 0.2f, 0.9f, Activity.instance.gameState.modeOption, optionUpdater);
        firstTimeOption = new DragSwitchButton(0.45f, 0.37f, 0.9f, Activity.instance.gameState.roundsOption);
        secondOption = new DragSwitchButton(0.55f, 0.54f, 0.9f, Activity.instance.gameState.recordTimeOption);
        thirdOption = new DragSwitchButton(0.45f, 0.71f, 0.9f, Activity.instance.gameState.listenTimeOption);

        okayButton = new SlideCard(Activity.instance.optionsScreen.openAction, 0.9f, 0.5f, "OKAY", true);
    }

    private Callback optionUpdater = new Callback() {
        @Override
        public void onTick() {
            if (Activity.instance.gameState.modeOption.getSelection() == 0)
                firstTimeOption.setState(Activity.instance.gameState.roundsOption);
            else
                firstTimeOption.setState(Activity.instance.gameState.minutesOption);
        }
    };

    @Override
    public void show() {
        super.show();

        Activity.instance.music.fadeTo(0.35f, 1, true);

        optionUpdater.onTick();

        int delay;

        // delay only labels each offset; every assignment is the value passed to that call.
        Activity.instance.sounds.slideSound.play(delay = 100);
        Activity.instance.sounds.closeSound.play(delay = 300);
        Activity.instance.sounds.openSound.play(delay = 500);

        modeOption.animateIn(delay = 0);
        firstTimeOption.animateIn(delay = 100);
        secondOption.animateIn(delay = 200);
        thirdOption.animateIn(delay = 300);
        okayButton.animateIn(delay = 400);
    }

    @Override
    public void onLeave(boolean back) {
        int delay;
        Activity.instance.sounds.closeSound.play(delay = 100);
        Activity.instance.sounds.openSound.play(delay = 300);
        Activity.instance.sounds.closeSound.play(delay = 500);

        // Reverse order of entry, with modeOption leaving last through animateOutLast.
        okayButton.animateOut(delay = 0);
        thirdOption.animateOut(delay = 100);
        secondOption.animateOut(delay = 200);
        firstTimeOption.animateOut(delay = 300);
        modeOption.animateOutLast(delay = 400, true);

        // A forward leave pushes this screen onto the stack.
        if (!back)
            Activity.instance.screenStack.push(this);
    }
}
