package com.quatevel.backtalk;

// Pop-up screen to inform the player that a given game is nearing completion
class MinutesLeftScreen extends Screen {
    private TextLabel messageLabel;
    private SlideCard okayButton;

    MinutesLeftScreen() {
        screenId = 19;
    }

    @Override
    void createButtons() {
        messageLabel = new TextLabel(0.5f, 0.4f, "", 0.9f, 1f);
        okayButton = new SlideCard(Activity.instance.resultsScreen2.openAction, 0.9f, 0.5f, "OKAY", true);
    }

    @Override
    void show() {
        super.show();

        Activity.instance.sounds.openSound.play(350);

        // Cleared on show so the warning appears once. Leaving with back sets the flag again.
        Activity.instance.gameState.minutesWarningPending = false;

        String message;
        // Mode 1 reports minutesLeft; every other mode says "LAST ROUND!".
        if (Activity.instance.gameState.modeOption.getSelection() == 1)
            message = Activity.instance.gameState.minutesLeft + " MINUTES LEFT!";
        else
            message = "LAST ROUND!";

        messageLabel.setText(message);
        messageLabel.animateIn(0);

        okayButton.animateIn(250);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.play(0);

        okayButton.animateOut(0);

        messageLabel.animateOutLast(100, true);

        if (back)
            Activity.instance.gameState.minutesWarningPending = true;
    }
}
