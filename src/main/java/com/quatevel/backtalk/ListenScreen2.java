/*
 * Runs the listening step of a turn: the recorded clip plays reversed, each player who guessed the
 * answer is toggled on, and OKAY awards points and routes to the next screen. Player cards are
 * built once on first entry and reused, with selections cleared on later entries. The first PLAY
 * posts whoGotItRunnable after the recording's length; it reveals the cards and starts the listen
 * timer, whose expiry runs playbackDoneAction. Picking a player before playback is done runs
 * revealAction, which swaps PLAY for OKAY early. With no recording, cards and OKAY appear at once.
 */
package com.quatevel.backtalk;

import android.graphics.Paint;

class ListenScreen2 extends Screen {
    private LabelButton[] playerCards;
    private TextLabel promptLabel;

    private ToggleSwitch playButton;
    private CountdownCircle recordBar;
    private SlideCard okayButton;

    /**
     * One flag per player, indexed like playerCards; submitAction passes the whole array to
     * awardPoints.
     */
    private boolean[] selected;

    /**
     * noRecording means OKAY is already on screen, either because there was no recording or
     * because revealAction ran, so playbackDoneAction does not bring it in twice; timerStarted
     * stops replays from posting the reveal again; recordingActive says whether the timer bar was
     * shown.
     */
    private boolean timerStarted, recordingActive, noRecording, playbackDone;

    boolean firstEntry = true;
    private int playerCount = 0;

    ListenScreen2() {
        screenId = 17;
        title = "EVERYBODY LISTEN";
    }

    @Override
    void createButtons() {
        recordBar = new CountdownCircle(0.9f, 0.13f, false);

        playButton = new ToggleSwitch(playAction, stopAction, 0.5f, 0.9f, "PLAY ");
        okayButton = new SlideCard(submitAction, 0.9f, 0.5f, "OKAY", true);
    }

    @Override
    void show() {
        super.show();

        int i;

        noRecording = false;
        playbackDone = false;
        timerStarted = false;

        if (firstEntry) {
            playerCount = Activity.instance.gameState.playersOption.getValue();

            float Y = 0.42f;

            // Text and spacing grow as players drop below seven: 4 players gives textScale 1 + 3/8
            // = 1.375 and spacing 0.11; with 7 or 8 players textScale stays 1.
            float textScale = 1f + Math.max(0, 7-playerCount)/8f;
            float spacing = 0.08f*textScale;

            float offset;
            // With 2 or 8 players each pair of cards shares one X; otherwise the odd-column card
            // shifts right by one spacing step.
            if (playerCount == 8 || playerCount == 2)
                offset = 0.0f;
            else
                offset = spacing;

            playerCards = new LabelButton[playerCount];
            selected = new boolean[playerCount];

            int col;
            // The prompt moves down 0.016 per player, capped at seven, so with 4 players it sits
            // at 0.742.
            promptLabel = new TextLabel(0.5f, 0.678f+0.016f*Math.min(7, playerCount), "", 0.9f, 0.3333f,
                    PaintSet.NAVY, Paint.Align.CENTER);

            // Card i sits in column i%2 at X = 0.12 + offset*col + spacing*(i-col+1); with 4
            // players (spacing and offset 0.11) the X values are 0.23, 0.34, 0.45, 0.56.
            for (i=0; i<playerCount; i++) {
                col = i%2;

                playerCards[i] = new LabelButton(new PlayerToggle(i), 0.06f+0.06f+offset*col+spacing*(i-col+1),
                        Y, Activity.instance.gameState.playerNames[i], col==0);
            }

            firstEntry = false;
        } else {
            // Later entries reuse the cards and reset any previous selection to white.
            for (i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    playerCards[i].setColor(PaintSet.WHITE);
                    selected[i] = false;
                }
            }
        }

        promptLabel.setText(Activity.instance.wordBank.getCurrentAnswer());
        // The card at currentPlayer is drawn navy and the one before it is set back to white, so
        // only the current player's card carries the mark.
        playerCards[Activity.instance.gameState.currentPlayer].setColor(PaintSet.NAVY);

        // The previous index wraps: with 4 players and currentPlayer 0, last becomes 3.
        int last = Activity.instance.gameState.currentPlayer-1;
        if (last < 0)
            last = playerCount-1;

        playerCards[last].setColor(PaintSet.WHITE);

        // The timer is set up only when listenTimeOption is on; its expiry runs
        // playbackDoneAction.
        if (!Activity.instance.gameState.listenTimeOption.isOff())
            recordBar.setup(Activity.instance.gameState.listenTimeOption.getValue(), playbackDoneAction);

        Activity.instance.sounds.slideSound.play(100);
        promptLabel.animateIn(0);
        recordingActive = false;

        // With a recording only PLAY and, if enabled, the timer bar appear; the cards wait for
        // whoGotItRunnable.
        if (Activity.instance.recorder.hasRecording) {
            playButton.animateIn(0);

            if (!Activity.instance.gameState.listenTimeOption.isOff()) {
                recordBar.animateIn(100);
                recordingActive = true;
            }
        }
        else {
            Activity.instance.inputHandler.footer.setText("NO RECORDING");

            for (i=0; i<Activity.instance.gameState.playersOption.getValue(); i++) {
                playerCards[i].animateIn(i*25);
            }

            // After the loop i equals the player count, so with 4 players OKAY enters at 175 ms;
            // more than four cards add a second slide sound.
            okayButton.animateIn((i+3)*25);
            noRecording = true;

            if (i > 4) {
                Activity.instance.sounds.slideSound.play(200);
            }
        }
    }

    @Override
    void onLeave(boolean back) {
        // Cancels a reveal still pending so it cannot run after the screen has left.
        Activity.instance.delayHandler.removeCallbacks(whoGotItRunnable);
        if (recordingActive) {
            recordBar.stop();
            recordBar.animateOut(0);
        }

        promptLabel.animateOut(0);
        okayButton.animateOut(0);

        Activity.instance.sounds.closeSound.play(0);

        int i;
        // All cards but the last slide out 25 ms apart and the loop leaves i on the final index
        // for animateOutLast; with 4 players the cards leave at 200, 225, 250 and 275 ms.
        for (i=0; i<Activity.instance.gameState.playersOption.getValue()-1; i++)
            playerCards[i].animateOut(200+i*25);

        playerCards[i].animateOutLast(200+i*25, true);

        Activity.instance.sounds.slideSound.play(300);
        if (i > 4)
            Activity.instance.sounds.slideSound.play(400);

        // A forward leave discards the recording and pushes this screen.
        if (!back) {
            Activity.instance.recorder.reset();
            Activity.instance.screenStack.push(this);
        }
    }

    /**
     * Awards points to the selected players, then routes: game over opens timesUpScreen in mode 1
     * and resultsScreen otherwise; a pending minutes warning opens minutesLeftScreen; otherwise
     * resultsScreen2.
     */
    private Callback submitAction = new Callback() {
        @Override
        public void onTick() {
            Activity.instance.gameState.awardPoints(selected);

            if (Activity.instance.gameState.gameOver) {
                if (Activity.instance.gameState.modeOption.getSelection() == 1)
                    Activity.instance.timesUpScreen.open();
                else
                    Activity.instance.resultsScreen.open();
            }
            else if (Activity.instance.gameState.minutesWarningPending)
                Activity.instance.minutesLeftScreen.open();
            else
                Activity.instance.resultsScreen2.open();
        }
    };

    /**
     * Runs when a player is picked before playback is done: hides PLAY, brings OKAY in at 500 ms
     * and sets noRecording so playbackDoneAction skips this step.
     */
    private Callback revealAction = new Callback() {
        @Override
        public void onTick() {
            if (Activity.instance.transitionsEnabled)
                playButton.animateOut(200);
            else
                playButton.hideNow();

            okayButton.animateIn(300+200);
            noRecording = true;
        }
    };

    /**
     * Runs when the listen timer ends: stops playback, hides the timer bar only if it was shown,
     * and swaps PLAY for OKAY unless that already happened.
     */
    private Callback playbackDoneAction = new Callback() {
        @Override
        public void onTick() {
            if (recordingActive) {
                if (Activity.instance.transitionsEnabled)
                    recordBar.animateOut(300);
                else
                    recordBar.hideNow();
            }

            Activity.instance.recorder.stopPlayback();

            if (!noRecording) {
                if (Activity.instance.transitionsEnabled)
                    playButton.animateOut(200);
                else
                    playButton.hideNow();

                okayButton.animateIn(300+200);
            }

            playbackDone = true;
        }
    };

    private Callback playAction = new Callback() {
        @Override
        public void onTick() {
            // Only the first play posts the reveal, delayed by the recording length, so replays do
            // not queue more reveals.
            if (!timerStarted) {
                Activity.instance.delayHandler.postDelayed(whoGotItRunnable, Activity.instance.recorder.getRecordedMillis());
                timerStarted = true;
            }

            int delay;
            // A result other than -1 is used as the delay after which the PLAY toggle switches
            // itself off.
            if ((delay = Activity.instance.recorder.playReversed()) != -1)
                playButton.turnOffDelayed(delay);
        }
    };

    private Callback stopAction = new Callback() {
        @Override
        public void onTick() {
            Activity.instance.recorder.stopPlayback();
        }
    };

    private Runnable whoGotItRunnable = new Runnable() {
        @Override
        public void run() {
            // Reveals every card 25 ms apart and starts the listen countdown if that option is on.
            for (int i = 0; i < Activity.instance.gameState.playersOption.getValue(); i++) {
                Activity.instance.inputHandler.footer.setText("WHO GOT IT?");
                playerCards[i].animateIn(i*25);
            }

            if (!Activity.instance.gameState.listenTimeOption.isOff())
                recordBar.startTimers(0);
        }
    };

    /**
     * Toggles one player's selection: selecting colours the card and, while OKAY is hidden and
     * playback is not done, runs revealAction; deselecting restores white.
     */
    private class PlayerToggle extends Callback {
        int index;

        PlayerToggle(int i) {
            index = i;
        }

        @Override
        public void onTick() {
            if (!selected[index]) {
                selected[index] = true;
                playerCards[index].setColor(-8798438);

                if (!noRecording && !playbackDone)
                    revealAction.onTick();
            }
            else {
                selected[index] = false;
                playerCards[index].setColor(PaintSet.WHITE);
            }
        }
    }
}
