/*
 * Runs one word's round: the player plays the word reversed, records an imitation, plays the
 * recording back, then types an answer. A forward-only stage counter drives the three instruction
 * labels. Each callback bumps a counter on the GameStateMessage that show creates afresh. onLeave
 * either discards the take and sends the message on a back move, or stops playback and pushes this
 * screen on a forward one. revealAnswer brings in the OKAY card once per show.
 */
package com.quatevel.backtalk;

class RecordScreen extends Screen {

    TextCard answerButton;

    private DualChoiceButton playButton;
    private TextLabel line1Label;
    private TextLabel line2Label;
    private TextLabel line3Label;
    private DialKnob recordButton;
    private SlideCard okayButton;
    /**
     * Runs from 0 to 4 within one show: 0 after show, 1 when the word's reversed playback ends, 2
     * when a recording stops, 3 when the recording side is played, and 4 when the answer card is
     * tapped. Each step rewrites the three labels.
     */
    private int stage;
    private boolean revealed;
    /**
     * Read in show; ResultScreen sets it true on a forward leave and false on a back leave, and
     * PlayScreen sets it true.
     */
    boolean entered = true;

    // constructor 
    RecordScreen() {
        screenId = 5;
    }

    @Override
    void createButtons() {

        // playbackAction and skipAction sit on the side that starts enabled; guessAction and
        // replayAction sit on the side that stays disabled until stopRecordingAction finds a
        // recording.
        playButton = new DualChoiceButton(playbackAction, skipAction, true, guessAction, replayAction, false, 0.5f, 0.25f, "PLAY", true);
        line1Label = new TextLabel(0.5f, 0.43f, "", 1.0f, 0.66f);
        line2Label = new TextLabel(0.5f, 0.49f, "", 1.0f, 0.66f);
        line3Label = new TextLabel(0.5f, 0.55f, "", 1.0f, 0.66f);
        answerButton = new TextCard(answerAction, 0.725f, ">ANSWER<", false);
        recordButton = new DialKnob(startRecordingAction, stopRecordingAction, 0.5f, 0.9f, "REC");
        okayButton = new SlideCard(Activity.instance.resultScreen.openAction, 0.9f, 0.5f, "OKAY", true);

    }

    @Override
    void show() {
        title = "WORD " + Integer.toString(Activity.instance.levelData.getWordNumber());
        super.show();
        // A new GameStateMessage replaces the previous one on every show. The callbacks here and in
        // ResultScreen increment fields on whichever message is current.
        Activity.instance.levelData.stateMessage = new GameStateMessage(Activity.instance.levelData.getLevel(), Activity.instance.levelData.getWordNumber());

        // Reset on every show, so returning from ResultScreen restarts the instructions at LISTEN
        // TO THE WORD REVERSED.
        stage = 0;
        revealed = false;

        // only the reversed half is playable until a recording exists
        playButton.setEnabledSides(true, false);

        // fade the music out
        Activity.instance.music.fadeTo(0.0f, 2, false);
        Activity.instance.sounds.fadeSound.play(200);
        
        // show instructions
        line1Label.setText("LISTEN TO");
        line2Label.setText("THE WORD");
        line3Label.setText("REVERSED");

        // animate UI
        if (!entered) {
            // With entered false, as after a back leave from ResultScreen, the answer card skips
            // restore(true) and only has its offsets set.
            answerButton.setOffsets(false, true);
        } else {
            answerButton.restore(true);
            answerButton.setOffsets(true, true);
        }
        playButton.setDelay(100);
        line1Label.setDelay(500);
        line2Label.setDelay(500);
        line3Label.setDelay(500);
        answerButton.setDelay(0);
        recordButton.setDelay(300);

    }

    @Override
    void onLeave(boolean back) {

        // end activities; only a back move discards the take,
        // otherwise ResultScreen plays it and discards it when it leaves
        if (back) Activity.instance.recorder.reset();
        else Activity.instance.recorder.stopPlayback();

        // Exit order: the labels and record dial leave at 0, OKAY also at 0 but only if it was
        // revealed, the answer card at 100 only on a back move, and the play button last at 200
        // through animateOutLast.
        line1Label.setDelay2(0);
        line2Label.setDelay2(0);
        line3Label.setDelay2(0);

        // multiple delays to leave in sequence
        if (revealed) {
            Activity.instance.sounds.slideSound.play(0);
            okayButton.setDelay2(0);
        }

        recordButton.setDelay2(0);

        if (back) {
            Activity.instance.sounds.slideSound.play(100);
            answerButton.setDelay2(100);
        }
        playButton.animateOutLast(200, true);
        
        // Only a back leave sends the state; a forward leave stores this screen on the stack
        // instead.
        if (!back) {
            
            // The message is sent here only on a back move; on a forward move ResultScreen keeps
            // adding to it and sends it in its own onLeave.
            Activity.instance.screenStack.push(this);
        } else {
            
            // send state
            Activity.instance.levelData.stateMessage.send();
        }
    }

    // start recording ------------------------------------------------------
    private Callback startRecordingAction = new Callback() {

        @Override
        public void onTick() {
            
            // start recording voice
            Activity.instance.recorder.startRecording(recordButton);
        }
    };
    
    // stop recording -------------------------------------------------------
    private Callback stopRecordingAction = new Callback() {

        @Override
        public void onTick() {
            
            // stop recording voice
            Activity.instance.recorder.stopRecording();
            
            // update counters
            if (Activity.instance.recorder.hasRecording) {
                // A take that produced a recording adds its length and silent time. Without one, a
                // take under 500 ms counts as a quick miss and anything longer as a slow miss; for
                // example, 320 ms adds one to quickMisses.
                Activity.instance.levelData.stateMessage.recordCount ++;
                Activity.instance.levelData.stateMessage.recordedMillis += Activity.instance.recorder.getRecordedMillis();
                Activity.instance.levelData.stateMessage.silentSeconds += Activity.instance.recorder.getSilentDuration();
                
            } else {
                if (Activity.instance.recorder.getRecordedMillis() < 500) {
                    Activity.instance.levelData.stateMessage.quickMisses ++;
                } else {
                Activity.instance.levelData.stateMessage.slowMisses ++;
                }
            }
            // The second side follows hasRecording, so a failed take disables it again.
            playButton.setEnabledSides(true, Activity.instance.recorder.hasRecording);
            
            // advance stage
            if (stage <= 1) {
            // The stage <= 1 test lets a recording made before the first playback ends jump
            // straight from stage 0 to 2.
            stage = 2;
            line1Label.setText("LISTEN TO");
            line2Label.setText("THE WORD");
            line3Label.setText("FORWARD");
            }
        }
    };
    
    // forward playback -----------------------------------------------------
    private Callback guessAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.guessCount ++;
            
            playButton.setPressed(true, false);
            
            // The side is pressed first and released after the returned duration; -1 schedules no
            // release, but the stage still advances.
            int durationMs = Activity.instance.recorder.playReversed();
            if (durationMs != -1) {
                playButton.scheduleRelease(false, durationMs);
            }
            
            // advance stage
            if (stage <= 2) {
            stage = 3;
            line1Label.setText("TRY TO");
            line2Label.setText("GUESS");
            line3Label.setText("THE WORD");
            }
            
        }
    };
    
    // simple playback function ----------------------------------------------
    private Callback playbackAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.playCount ++;

            playButton.setPressed(false, false);
            
            // advance the instructions once playback is over
            int delay = Activity.instance.levelData.playWordReversed();
            // The same duration both releases the button and times stageAdvanceTask, so PRESS
            // RECORD appears when playback ends; a result of -1 does neither.
            if (delay != -1) {
                playButton.scheduleRelease(true, delay);
                Activity.instance.delayHandler.postDelayed(stageAdvanceTask, delay);
            }
        }
    };

    private Runnable stageAdvanceTask = new Runnable() {

        @Override
        public void run() {

            // advance stage
            if (stage == 0) {
                // Only stage 0 advances, so a task that fires after the player has already
                // recorded changes nothing.
                stage = 1;
                line1Label.setText("PRESS RECORD");
                line2Label.setText("AND COPY THE");
                line3Label.setText("SOUND YOU HEAR");
            }
        }
    };

    // skip function ----------------------------------------------------------
    private Callback skipAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.skipCount ++;
            
            // buzz 
            Activity.instance.sounds.buzz();
        }
    };
    
    // simple replay function ---------------------------------------------------
    private Callback replayAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.replayCount ++;
        
            // Counts the replay and calls recorder.reset, the same call onLeave makes on a back
            // move.
            Activity.instance.recorder.reset();
        }
    };
    
    // reveal answer manually -------------------------------------------------
    void revealAnswer() {
        // revealed is cleared in show, so only the first call per show plays the sound and brings
        // in OKAY; onLeave dismisses OKAY only when it was revealed.
        if (!revealed) {
            Activity.instance.sounds.fadeSound.play(400);

            // reveal manual answer
            revealed = true;
            okayButton.setDelay(300);
            recordButton.beginDrag(300);
        }
    }

    // answer function ----------------------------------------------------
    private Callback answerAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.answerCount ++;
        
            Activity.instance.textInput.bind(answerButton, false);
            
            // advance stage
            if (stage <= 3) {
            // Binding text input to the answer card ends the instructions from any earlier stage
            // by blanking all three labels.
            stage = 4;
            line1Label.setText("");
            line2Label.setText("");
            line3Label.setText("");     
            }
        }
    };
}
