/*
 * Lets a player practise alone: REC starts and stops a recording, the two-sided control plays it
 * forward or reversed, and the word panel cycles through random practice words. The control's
 * sides start disabled and are enabled only once a recording is kept. Each show creates a fresh
 * ScoreMessage that every action counts into; onLeave sends it and resets the recorder. Word
 * display cycles through three states: word with its reverse2 form, word with its hint, then a new
 * word.
 */
package com.quatevel.backtalk;

class PracticeScreen extends Screen {
    private DualChoiceButton controls;
    private DialKnob recordButton;
    private PointerWidget wordPanel;
    private boolean wordShown, hintShown;
    private SlideCard wordLabel, hintLabel;
    private String hint;
    private FloatPredicate ticker;
    private ScoreMessage stats;

    PracticeScreen() {
        screenId = 21;
        title = "PRACTICE";
    }

    @Override
    void createButtons() {
        controls = new DualChoiceButton(pauseAction, stopAction, false, playAction, stopAction, false, 0.5f, 0.4f, "PLAY", true);
        recordButton = new DialKnob(recordStartAction, recordDoneAction, 0.5f, 0.9f, "REC");
        wordPanel = new PointerWidget(showWordAction, "WORD");
        wordLabel = new SlideCard(null, 0.25f, 0.78f, "", true);
        hintLabel = new SlideCard(null, 0.45f, 0.78f, "", false);

        // Tween that opens the control on the first word reveal: travel grows by
        // elapsed*animSpeed*0.5 each frame until it passes 28% of screen height, then is clamped,
        // pushed to the control, reset to 0 for the next run, and true ends the tween.
        ticker = new FloatPredicate() {
            private float travel = 0f, limit = Dimens.screenHeight*0.28f;
            @Override
            public boolean accept(float elapsed) {
                travel += elapsed*Dimens.animSpeed*0.5f;
                if (travel > limit) {
                    travel = limit;

                    controls.onPosition((int)travel);
                    travel = 0f;
                    controls.scroller.position = (int)limit;

                    return true;
                }
                else {
                    controls.onPosition((int)travel);
                    return false;
                }
            }
        };
    }

    @Override
    void show() {
        super.show();

        // A new counter set per visit; onLeave sends it, so show must have run before onLeave.
        stats = new ScoreMessage();

        // Playback stays off until a recording is kept.
        controls.setEnabledSides(false, false);

        Activity.instance.music.fadeTo(0f, 2, false);

        Activity.instance.sounds.closeSound.play(200);
        wordShown = false;

        controls.animateIn(0);
        recordButton.animateIn(100);
        wordPanel.animateIn(200);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.recorder.reset();

        stats.send();

        // If the word cards are showing they leave first and the other controls follow later;
        // otherwise the three controls leave 100 ms apart.
        if (wordShown) {
            Activity.instance.sounds.openSound.play(100);

            wordLabel.animateOut(0);
            hintLabel.animateOut(0);
            controls.animateOut(200);
            Activity.instance.sounds.closeSound.play(400);
            recordButton.animateOut(300);
            wordPanel.animateOutLast(400, true);
        }
        else {
            Activity.instance.sounds.slideSound.play(100);
            controls.animateOut(0);
            recordButton.animateOut(100);
            wordPanel.animateOutLast(200, true);
        }
    }

    private Callback recordStartAction = new Callback() {
        @Override
        public void onTick() {
            // Playback sides are disabled while recording.
            controls.setEnabledSides(false, false);

            Activity.instance.recorder.startRecording(recordButton);
        }
    };

    private Callback recordDoneAction = new Callback() {
        @Override
        public void onTick() {
            // Counters change only when stopRecording returns true. recordedSeconds uses integer
            // division, so 2900 ms adds 2.
            if (Activity.instance.recorder.stopRecording()) {
                if (Activity.instance.recorder.hasRecording) {
                    stats.recordings++;
                    stats.recordedSeconds += Activity.instance.recorder.getRecordedMillis()/1000;
                    stats.silentSeconds += Activity.instance.recorder.getSilentDuration();

                    Activity.instance.analyticsTracker.record(10000000000L);
                }
                else {
                    // Without a kept recording, error code 1 counts as short and 2 as failed; any
                    // other code counts nothing.
                    int keyword = Activity.instance.recorder.getErrorCode();
                    if (keyword == 1)
                        stats.shortRecordings++;
                    else if (keyword == 2)
                        stats.failedRecordings++;
                }
            }

            // Both sides are enabled only when a recording is kept, so a failed take leaves
            // playback off.
            controls.setEnabledSides(Activity.instance.recorder.hasRecording, Activity.instance.recorder.hasRecording);
        }
    };

    /**
     * Counts a forward play; a result other than -1 from playForward is the delay after which the
     * control releases itself.
     */
    private Callback playAction = new Callback() {
        @Override
        public void onTick() {
            controls.setPressed(true, false);

            stats.forwardPlays++;

            int delay;
            if ((delay = Activity.instance.recorder.playForward()) != -1)
                controls.scheduleRelease(false, delay);
        }
    };

    /**
     * Counts a reversed play and plays the clip backwards, releasing the control after the
     * returned delay unless it is -1.
     */
    private Callback pauseAction = new Callback() {
        @Override
        public void onTick() {
            controls.setPressed(false, false);

            stats.reversePlays++;

            int delay;
            if ((delay = Activity.instance.recorder.playReversed()) != -1)
                controls.scheduleRelease(true, delay);
        }
    };

    /**
     * Shared stop action for both sides; counts every stop.
     */
    private Callback stopAction = new Callback() {
        @Override
        public void onTick() {
            stats.stops++;

            Activity.instance.recorder.stopPlayback();
        }
    };

    /**
     * Each tap counts in wordsShown and advances the cycle; animateOutThen runs the next step only
     * after the old card has slid out, so its new text is set off screen.
     */
    private Callback showWordAction = new Callback() {
        @Override
        public void onTick() {
            stats.wordsShown++;

            if (wordShown) {
                if (hintShown) {
                    Activity.instance.sounds.slideSound.play(100);

                    wordLabel.animateOut(0);
                    hintLabel.animateOutThen(0, showHintAction);
                }
                else {
                    Activity.instance.sounds.slideSound.play(100);
                    hintLabel.animateOutThen(0, hintReadyAction);
                }
            }
            else {
                // The slider animates only with transitions on; otherwise it jumps straight to 28%
                // of screen height.
                if (Activity.instance.transitionsEnabled)
                    Activity.instance.inputHandler.animator.addTween(ticker);
                else
                    controls.onPosition((int)(Dimens.screenHeight*0.28f));

                showHintAction.onTick();
            }
        }
    };

    private Callback showHintAction = new Callback() {
        @Override
        public void onTick() {
            wordShown = true;
            hintShown = false;

            // pair[0] goes on the word card and, through Utils.reverse2, on the second card;
            // pair[1] is kept as the hint for hintReadyAction.
            String[] pair = Activity.instance.wordBank.getRandomPhonetic();

            wordLabel.setLabel(pair[0]);
            hintLabel.setLabel(Utils.reverse2(pair[0]));
            hint = pair[1];

            Activity.instance.sounds.openSound.play(200);

            wordLabel.animateIn(100);
            hintLabel.animateIn(100);
        }
    };

    /**
     * Second stage: fills the second card with the stored hint after its previous content has
     * left.
     */
    private Callback hintReadyAction = new Callback() {
        @Override
        public void onTick() {
            hintShown = true;
            hintLabel.setLabel(hint);

            Activity.instance.sounds.closeSound.play(200);

            hintLabel.animateIn(100);
        }
    };
}
