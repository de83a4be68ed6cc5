package com.quatevel.backtalk;

/**
 * Result of a typed answer. A correct answer uses playerOneButton, originalButton and answerField
 * showing the matched word. A wrong one uses playerTwoButton and tryAgainButton. onLeave picks the
 * same set by testing matchedWord again.
 */
class ResultScreen extends Screen {

    private TextLabel resultLabel;
    private DualChoiceButton originalButton;
    private DualChoiceButton playerOneButton;
    private DualChoiceButton playerTwoButton;
    private TextCard answerField;
    private SlideCard nextButton;
    private SlideCard finishButton;
    private SlideCard tryAgainButton;

    // transient state
    private boolean hasNext;
    private boolean correct;
    private String matchedWord;

    ResultScreen() {
        screenId = 8;
    }

    @Override
    void createButtons() {

        // create buttons
        resultLabel = new TextLabel(0.5f, 0.175f, "", Dimens.labelWidth, 1.0f);
        originalButton = new DualChoiceButton(originalBackwardAction, nextCardAction, true, originalForwardAction, skipAction, true, 0.45f, 0.325f, "ORIGINAL", 
        		false);
        // The enabled flags are read from recorder.hasRecording at creation; show() re-applies the
        // current value with setEnabledSides.
        playerOneButton = new DualChoiceButton(playerOneBackwardAction, replayAction, Activity.instance.recorder.hasRecording, 
                playerOneForwardAction, replayAction, Activity.instance.recorder.hasRecording, 0.55f, 0.525f, "PLAYER", false);
        playerTwoButton = new DualChoiceButton(playerTwoBackwardAction, replayAction, Activity.instance.recorder.hasRecording, 
                playerTwoForwardAction, replayAction, Activity.instance.recorder.hasRecording, 0.5f, 0.525f, "PLAYER", false);
        // No callback: this field only displays the answer.
        answerField = new TextCard(null, 0.725f, ">ANSWER<", false);
        nextButton = new SlideCard(nextWordAction, 0.9f, 0.5f, "NEXT", true);
        finishButton = new SlideCard(finishAction, 0.9f, 0.5f, "FINISH", true);
        tryAgainButton = new SlideCard(openAnswerAction, 0.3f, 0.78f, "TRY AGAIN", false);
        
    }

    @Override
    void show() {
    	title = "WORD " + Integer.toString(Activity.instance.levelData.getWordNumber());
    	super.show();
    	Activity.instance.sounds.slideSound.play(100);
        
        // get the typed answer from the record screen
        String answer = Activity.instance.recordScreen.answerButton.label.getText();
        matchedWord = Activity.instance.levelData.checkAnswer(answer);
        
        // An empty string from checkAnswer means no match. matchedWord must not be null, and onLeave
        // relies on show() having set it.
        if (!matchedWord.equals("")) {
            
            // log correct
            correct = true;
            
        	// Correct pops here. A forward leave pops only when not correct, so each path pops
        	// once.
        	Activity.instance.screenStack.pop();
        	
        	// start correct state
            Activity.instance.levelData.stateMessage.result = 1; 
            playerOneButton.setEnabledSides(Activity.instance.recorder.hasRecording, Activity.instance.recorder.hasRecording);
            
            // correct sound
            if (Activity.instance.transitionsEnabled) Activity.instance.sounds.correctSound.play(200);
            else Activity.instance.sounds.correctSound.play();
            
            // show correct message
            resultLabel.setText("CORRECT");
            
            // reset analytics timeout
            Activity.instance.analyticsTracker.setTimeout(30 * 1000000000L);
        	
            // animate UI
            playerOneButton.setDelay(0);
            originalButton.setDelay(100);
            answerField.setText(matchedWord);
            
        } else {
            
            // log wrong
            correct = false;
            
            // start wrong state
            Activity.instance.levelData.stateMessage.result = 2;
            playerTwoButton.setEnabledSides(Activity.instance.recorder.hasRecording, Activity.instance.recorder.hasRecording);
            
            // wrong sound
            if (Activity.instance.transitionsEnabled) Activity.instance.sounds.wrongSound.play(200);
            else Activity.instance.sounds.wrongSound.play();
            
            // show wrong message
            resultLabel.setText("WRONG");
            
            // animate UI
            tryAgainButton.setDelay(1400);
            playerTwoButton.setDelay(0);
            answerField.setText(answer);

            // Text shorter than 10 characters that contains "ANSWER" (the untouched >ANSWER< field)
            // is sent as "X"; anything else is sent as typed.
            if (answer.length() < 10 && answer.contains("ANSWER")) Activity.instance.levelData.stateMessage.text = "X";
            else Activity.instance.levelData.stateMessage.text = answer;
            
        }
        
        
        // animate UI
        answerField.setOffsets(false, true);
        resultLabel.setDelay(300);

        Activity.instance.sounds.openSound.play(1100);
        
        // delay buttons
        hasNext = Activity.instance.levelData.hasNextCell();
        if (hasNext) nextButton.setDelay(1000);
        else finishButton.setDelay(1000);
        answerField.setDelay(0);        
    }
    
    @Override
    void onLeave(boolean back) {	
       
    	Activity.instance.recorder.reset(); 
    	
        // dismiss buttons
        Activity.instance.sounds.fadeSound.play(0);
        if (hasNext) nextButton.setDelay2(0);
        else finishButton.setDelay2(0);
        
        // swipe UI away
        Activity.instance.sounds.slideSound.play(200);
        // Same test as show(), so only the buttons that were shown are swept away.
        if (!matchedWord.equals("")) {
            originalButton.setDelay2(200);
            playerOneButton.setDelay2(300);
        } else {
            tryAgainButton.setDelay2(100);
            playerTwoButton.setDelay2(300);

        }
        
        // Forward: RecordScreen will re-activate its answer field, which is cleared here. Back: it
        // only slides the field in.
        if (!back) {
        	Activity.instance.recordScreen.entered = true;
        	answerField.setDelay2(400);
            resultLabel.animateOutLast(500, true);
            Activity.instance.recordScreen.answerButton.clear();
            if (!correct) Activity.instance.screenStack.pop();
        } else {
            Activity.instance.recordScreen.entered = false;
            
            // A back leave sets mode 1; the three buttons below set modes 2, 3 and 4.
            Activity.instance.levelData.stateMessage.mode = 1;
            
            resultLabel.animateOutLast(400, true);	
        }
        
        // send state
        Activity.instance.levelData.stateMessage.send();
    }

    // try again on the record screen ------------------------------------
    private Callback openAnswerAction = new Callback() {

        @Override
        public void onTick() {
            
            Activity.instance.levelData.stateMessage.mode = 2;

            // back to record screen
            Activity.instance.recordScreen.open();
        }
    };

    // click next to go to next word ---------------------------------
    private Callback nextWordAction = new Callback() {

        @Override
        public void onTick() {
            
            Activity.instance.levelData.stateMessage.mode = 3;

            // Reset before opening the record screen, whose show() reads the word number and count
            // from the loader.
            Activity.instance.levelData.advanceToNextCell();
            
            Activity.instance.recordScreen.open();
        }
    };

    // click finish to leave the word sequence ---------------------------------
    private Callback finishAction = new Callback() {

        @Override
        public void onTick() {
            
            Activity.instance.levelData.stateMessage.mode = 4;
        	
        	// Pop first. The finish screen opens only when the loader is not finished and progress
        	// is exactly 100; otherwise the play screen opens.
        	Activity.instance.screenStack.pop();
            if (!Activity.instance.levelData.isSolved() && Activity.instance.levelData.getSolvedCount() == 100) {
            	Activity.instance.congratulationsScreen.open();
            } else {
            	Activity.instance.playScreen.open();
            }
        }
    };

    // play first recording forward -----------------------------------------
    private Callback playerOneForwardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.playerGuessCount++;

            // Both halves of the original button are pressed then released, leaving it unpressed
            // while this one plays.
            playerOneButton.setPressed(true, false);
            originalButton.setPressed(true, false);
            originalButton.setPressed(false, false);
            
            int durationMs = Activity.instance.recorder.playReversed();
            if (durationMs != -1) {
                playerOneButton.scheduleRelease(false, durationMs);
            }
        }
    };

    // play first recording reversed -----------------------------------------
    private Callback playerOneBackwardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.playerPlayCount++;

        	playerOneButton.setPressed(false, false);
            originalButton.setPressed(true, false);
            originalButton.setPressed(false, false);
            
            // -1 means nothing to play; the counter is still incremented.
            int durationMs = Activity.instance.recorder.playForward();
            if (durationMs != -1) {
            	playerOneButton.scheduleRelease(true, durationMs);
            }
        }
    };

    // play second recording forward -----------------------------------------
    private Callback playerTwoForwardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.playerGuessCount++;
        	
            playerTwoButton.setPressed(true, false);

            int durationMs = Activity.instance.recorder.playReversed();
            if (durationMs != -1) {
            	playerTwoButton.scheduleRelease(false, durationMs);
            }
        }
        
    };

    // play second recording reversed -----------------------------------------
    private Callback playerTwoBackwardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.playerPlayCount++;
        	
            playerTwoButton.setPressed(false, false);

            int durationMs = Activity.instance.recorder.playForward();
            if (durationMs != -1) {
            	playerTwoButton.scheduleRelease(true, durationMs);
            }
        }
    };

    // replay button -----------------------------------------
    private Callback replayAction = new Callback() {

        @Override
        public void onTick() {
        	
            // update counter
            Activity.instance.levelData.stateMessage.resultReplayCount++;
        	
            Activity.instance.recorder.reset();
        }
    };

    // play ORIGINAL forward ---------------------------------------
    private Callback originalForwardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.originalGuessCount++;
            
        	// Mirror of the player actions: both halves of playerOneButton end unpressed.
        	originalButton.setPressed(true, false);
        	playerOneButton.setPressed(true, false);
        	playerOneButton.setPressed(false, false);
        	
            int durationMs = Activity.instance.levelData.playWordForward();
            if (durationMs != -1) {
            	originalButton.scheduleRelease(false, durationMs);
            }
        
        }
    };

    // play ORIGINAL reversed ---------------------------------
    private Callback originalBackwardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.originalPlayCount++;

        	originalButton.setPressed(false, false);
            playerOneButton.setPressed(true, false);
            playerOneButton.setPressed(false, false);

            // The original plays reversed, like RecordScreen's playback.
            int durationMs = Activity.instance.levelData.playWordReversed();
            if (durationMs != -1) {
            	originalButton.scheduleRelease(true, durationMs);
            }
        }
    };

    // buzz on the ORIGINAL button ---------------------------------
    private Callback nextCardAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.resultSkipCount++;

        	Activity.instance.sounds.buzz();
        	
        }
    };

    // stop the timer ----------------------------
    private Callback skipAction = new Callback() {

        @Override
        public void onTick() {
            
            // update counter
            Activity.instance.levelData.stateMessage.resultSkipCount++;

            Activity.instance.sampleLoader.stop();
        }
    };
}
