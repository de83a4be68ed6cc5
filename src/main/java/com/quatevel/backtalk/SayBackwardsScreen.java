/*
 * Runs the speaking step: picks a random answer, shows it with its reversed spelling, and lets the
 * player record with REC before moving to listenScreen2. When the category announcement is on and
 * there is more than one candidate, the category is shown, and spoken if sound is on, with
 * everything else delayed 2700 ms. When the record-time countdown ends, recordStartAction opens
 * listenScreen2 at once if nothing is recording, or sets recordingDone so stopping that take opens
 * it. After the first take stops, FINISHED appears so the player can move on early.
 */
package com.quatevel.backtalk;

class SayBackwardsScreen extends Screen {
    private SlideCard forwardLabel, reversedLabel;
    private TextLabel wordLabel;
    private SlideCard finishedButton;
    private CountdownCircle recordBar;
    private DialKnob recordButton;
    /**
     * finishedShown keeps FINISHED from appearing twice and tells onLeave to hide it;
     * recordingDone marks that time ran out mid-recording; altLayout records which word-label
     * geometry is built.
     */
    private boolean finishedShown, recordingDone, altLayout;

    SayBackwardsScreen() {
        screenId = 20;
        title = "SAY IT BACKWARDS";
    }

    @Override
    void createButtons() {
        forwardLabel = new SlideCard(null, 0.25f, 0.78f, "", true);
        reversedLabel = new SlideCard(null, 0.45f, 0.78f, "", false);
        recordBar = new CountdownCircle(0.67f, 0.13f, false);

        recordButton = new DialKnob(recordAction, recordDoneAction, 0.5f, 0.9f, "REC");
        finishedButton = new SlideCard(finishedAction, 0.9f, 0.5f, "FINISHED", true);
    }

    void resetRecordBar() {
        recordBar.playTick();
    }

    @Override
    void show() {
        super.show();

        int length = Activity.instance.gameState.recordTimeOption.getValue();
        boolean newLayout = length == 31;

        // The narrow layout is used unless the record time value is 31
        if (altLayout == newLayout || wordLabel == null) {
            // Reaching here means the label was built for the other layout or not yet at all; a
            // record time of 31 sets altLayout false and builds the wider, centred label.
            altLayout = !newLayout;

            if (altLayout)
                wordLabel = new TextLabel(0.4f, 0.67f, "", 0.7f, 0.75f);
            else
                wordLabel = new TextLabel(0.5f, 0.67f, "", 0.9f, 0.75f);
        }

        recordingDone = false;
        finishedShown = false;

        String text = Activity.instance.wordBank.pickRandomAnswer();

        forwardLabel.setLabel(text);
        reversedLabel.setLabel(new StringBuilder(text).reverse().toString());

        int delay = 0;

        // For stock categories the sound name comes from the category, lower-cased with spaces as
        // underscores, so "FOOD" plays "category_food"; custom categories share one sound.
        if (Activity.instance.gameState.categoryAnnounceOption.getSelection() == 0 && Activity.instance.wordBank.getCandidateCount() > 1) {
            final String category = Activity.instance.wordBank.getCurrentCategory();

            if (Activity.instance.soundEnabled) {
                if (Activity.instance.wordBank.isCurrentStock()) {
                    Activity.instance.sounds.playNamed("category_" +
                                    category.toLowerCase().replace(" ", "_"), 0);
                } else
                    Activity.instance.sounds.playNamed("category_custom", 0);
            }

            wordLabel.setText(category);
            wordLabel.animateIn(0);

            delay = 2700;
        }

        if (!Activity.instance.gameState.recordTimeOption.isOff())
            recordBar.setup(Activity.instance.gameState.recordTimeOption.getValue(), recordStartAction);

        Activity.instance.sounds.closeSound.play(delay+100);
        Activity.instance.sounds.slideSound.play(delay+250);

        forwardLabel.animateIn(delay);
        reversedLabel.animateIn(delay+100);

        recordButton.animateIn(delay+200);

        // The bar enters and its timers start at the same moment, 500 ms in, or 3200 ms after an
        // announcement; the += also updates delay.
        if (!Activity.instance.gameState.recordTimeOption.isOff()) {
            recordBar.animateIn(delay += 500);
            recordBar.startTimers(delay);
        }
    }

    @Override
    void onLeave(boolean back) {
        if (!Activity.instance.gameState.recordTimeOption.isOff())
            recordBar.stop();

        if (finishedShown) {
            Activity.instance.sounds.openSound.play(0);

            finishedButton.animateOut(0);
        }

        if (!Activity.instance.gameState.recordTimeOption.isOff())
            recordBar.animateOut(200);

        Activity.instance.sounds.closeSound.play(350);

        recordButton.animateOut(0);
        reversedLabel.animateOut(400);
        forwardLabel.animateOutLast(400, true);
    }

    private Callback finishedAction = new Callback() {
        @Override
        public void onTick() {
            // Flags the turn as finished early and moves on to listening.
            Activity.instance.gameState.turnStats.finishedEarly = true;

            Activity.instance.listenScreen2.open();
        }
    };

    private Callback recordAction = new Callback() {
        @Override
        public void onTick() {
            Activity.instance.recorder.startRecording(recordButton);
        }
    };

    private Callback recordDoneAction = new Callback() {
        @Override
        public void onTick() {
            Activity.instance.recorder.stopRecording();

            // Counts the take: kept, short when under 500 ms, otherwise failed.
            if (Activity.instance.recorder.hasRecording)
                Activity.instance.gameState.turnStats.keptRecordings++;
            else if (Activity.instance.recorder.getRecordedMillis() < 500)
                Activity.instance.gameState.turnStats.shortRecordings++;
            else
                Activity.instance.gameState.turnStats.failedRecordings++;

            // If the countdown ran out during this take, stopping it moves straight on; otherwise
            // the first stop shows FINISHED at 250 ms.
            if (recordingDone)
                Activity.instance.listenScreen2.open();
            else if (!finishedShown) {
                finishedShown = true;
                finishedButton.animateIn(300 - 50);
                recordButton.beginDrag(300);
            }
        }
    };

    /**
     * Countdown expiry: a take in progress is allowed to finish, otherwise the screen moves on.
     */
    private Callback recordStartAction = new Callback() {
        @Override
        public void onTick() {
            if (Activity.instance.recorder.isRecording())
                recordingDone = true;
            else
                Activity.instance.listenScreen2.open();
        }
    };
}
