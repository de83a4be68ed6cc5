/*
 * Shows the standings between turns and names the next player, with READY opening
 * sayBackwardsScreen. Labels are built once on the first show from the player count and names.
 * With scoring selection 0 scores show every turn, starting at previous values and ticking changed
 * ones up through delayed ScoreReveal runnables; with selection 1 they show only when
 * currentPlayer is -1 or the last index, otherwise only the turn label appears. A forward leave
 * ends the current turn and begins the next.
 */
package com.quatevel.backtalk;

import android.graphics.Paint;

class ResultsScreen2 extends Screen {
    private TextLabel[] nameLabels, scoreLabels;
    private FadingTextLabel[] deltaLabels;
    private TextLabel turnLabel;
    private SlideCard readyButton;
    private TextLabel leftLabel, rightLabel;
    /**
     * True only while shown; pending ScoreReveal runnables check it and do nothing after the
     * screen leaves.
     */
    private boolean active2;
    boolean firstEntry = true;
    private int playerCount = 0;

    ResultsScreen2() {
        screenId = 16;
    }

    @Override
    void createButtons() {
        leftLabel = new TextLabel(0.02f,0.12f, "", 0.58f, 0.3333f,
                PaintSet.NAVY, Paint.Align.LEFT);
        rightLabel = new TextLabel(1.0f-0.02f,0.12f, "", 0.38f, 0.3333f,
                PaintSet.NAVY, Paint.Align.RIGHT);
        turnLabel = new TextLabel(0.5f, 0.74f, "", 1f, 1f);
        readyButton = new SlideCard(Activity.instance.sayBackwardsScreen.openAction, 0.9f, 0.5f, "READY", true);
    }

    @Override
    void show() {
        // && binds tighter than ||, so advance holds when scoring selection is 0, or when it is 1
        // and currentPlayer is -1 or the last index.
        boolean advance = Activity.instance.gameState.scoringOption.getSelection() == 0 ||
            (Activity.instance.gameState.currentPlayer == -1 || Activity.instance.gameState.currentPlayer == Activity.instance.gameState.playersOption.getValue()-1) &&
            Activity.instance.gameState.scoringOption.getSelection() == 1;
        if (advance)
            title = "SCORES";
        else
            title = "BACK TALK";

        super.show();
        active2 = true;

        int i;

        if (firstEntry) {
            playerCount = Activity.instance.gameState.playersOption.getValue();
            nameLabels = new TextLabel[playerCount];
            scoreLabels = new TextLabel[playerCount];
            deltaLabels = new FadingTextLabel[playerCount];

            // Columns shift right by 0.02 per character of average name length; names averaging 5
            // characters give 0.1.
            float rightWidth = 0.0f;
            for (i=0; i<playerCount; i++) {
                rightWidth += Activity.instance.gameState.playerNames[i].length();
            }
            rightWidth /= Activity.instance.gameState.playersOption.getValue();
            rightWidth *= 0.02f;

            // With 4 players textScale is 2, spreadScale 0.76 and the row step 0.12, so rows sit
            // at 0.22, 0.34 and so on; with 8 players the step is 0.06.
            float textScale = 1f + (float)Math.max(0, 8-playerCount)/(8-4);
            float spreadScale = 0.6f + 0.04f*(8-playerCount);

            float Y = 0.1f;
            float delta = textScale*0.06f;
            for (i=0; i<playerCount; i++) {
                nameLabels[i] = new TextLabel(0.45f + rightWidth, Y+(i+1)*delta, Activity.instance.gameState.playerNames[i],
                        0.5f, spreadScale, PaintSet.WHITE, Paint.Align.RIGHT);
                scoreLabels[i] = new TextLabel(0.5f + rightWidth, Y+(i+1)*delta, "- 0",
                        0.3f, spreadScale, PaintSet.WHITE, Paint.Align.LEFT);
                deltaLabels[i] = new FadingTextLabel(0.86f, Y+(i+1)*delta, "",
                        0.25f, spreadScale*0.75f, PaintSet.WHITE, Paint.Align.LEFT);
            }
        }

        if (advance) {

            if (Activity.instance.gameState.scoringOption.getSelection() == 0) {

                // Scores start at previous values; each player whose score changed gets a
                // ScoreReveal 500 ms after the one before, from 1000 ms, so two gainers reveal at
                // 1000 and 1500 ms; unchanged players post nothing.
                int delay = 1000;
                int factor;
                for (i=0; i<playerCount; i++) {
                    scoreLabels[i].setText("- " + Integer.toString(Activity.instance.gameState.previousScores[i]));

                    factor = Activity.instance.gameState.scores[i] - Activity.instance.gameState.previousScores[i];
                    if (factor != 0) {
                        deltaLabels[i].setText("+"+Integer.toString(factor));

                        Activity.instance.delayHandler.postDelayed(new ScoreReveal(i), delay);
                        delay += 500;
                    }
                }

            }
            else
                for (i=0; i<playerCount; i++)
                    scoreLabels[i].setText("- "+Integer.toString(Activity.instance.gameState.scores[i]));

        }

        Activity.instance.sounds.slideSound.play(200);
        leftLabel.setText(Activity.instance.wordBank.getCurrentAnswer());

        // In mode 1 the right label shows minutes; otherwise the round number, plus one when
        // currentPlayer is the last index.
        if (Activity.instance.gameState.modeOption.getSelection() == 1) {
            rightLabel.setText(Integer.toString(Activity.instance.gameState.getMinutes()) + "m");
        }
        else
            rightLabel.setText("ROUND" + Integer.toString(
                    Activity.instance.gameState.round+(Activity.instance.gameState.currentPlayer==Activity.instance.gameState.playersOption.getValue()-1 ? 1 : 0)));

        int delay;

        // Rows enter 25 ms apart, and the turn label moves up 0.035 per player below five, so with
        // 3 players it sits at 0.67; without standings it is placed at 0.45.
        if (advance) {
            delay = 0;
            for (i=0; i<nameLabels.length; i++) {
                nameLabels[i].animateIn(delay);
                scoreLabels[i].animateIn(delay);
                delay += 25;
            }

            turnLabel.setLabelY(0.74f-(5-Math.min(5,playerCount))*0.035f);
        }
        else {
            turnLabel.setLabelY(0.45f);
            delay = 0;
        }

        turnLabel.setText(Activity.instance.gameState.getNextPlayerName() + "'S TURN");

        // Turn label, READY, then the side labels follow 100 ms apart after the last row.
        delay += 100;
        turnLabel.animateIn(delay);

        delay += 100;
        readyButton.animateIn(delay);

        delay += 100;
        leftLabel.animateIn(delay);
        rightLabel.animateIn(delay);
    }

    @Override
    void onLeave(boolean back) {
        // Cleared first so pending ScoreReveal runnables become no-ops.
        active2 = false;

        Activity.instance.sounds.openSound.play(0);

        readyButton.animateOut(0);
        leftLabel.animateOut(0);
        rightLabel.animateOut(0);

        int i;
        for (i=0; i<nameLabels.length; i++) {
            nameLabels[i].animateOut((i+1)*25);
            scoreLabels[i].animateOut((i+1)*25);
        }

        // After the loop i is the row count, so the turn label leaves last at (n+2)*25 ms, 150 ms
        // with 4 rows.
        turnLabel.animateOutLast((i+2)*25, true);

        // On the first forward leave, only firstEntry is cleared; later forward leaves pop the
        // screen stack. Either way the turn ends and the next one begins.
        if (!back) {
            if (firstEntry)
                firstEntry = false;
            else
                Activity.instance.screenStack.pop();

            Activity.instance.gameState.endTurn();
            Activity.instance.gameState.beginTurn();
        }
        else
            Activity.instance.gameState.turnStats.leftStandingsWithBack = true;
    }

    /**
     * Delayed per-player step: shows the "+n" delta, sets the score label to the current score,
     * fades the delta out 400 ms later and plays the increment sound.
     */
    private class ScoreReveal implements Runnable {
        private int index;

        ScoreReveal(int i) {
            index = i;
        }

        @Override
        public void run() {
            if (active2) {
                deltaLabels[index].animateIn(0);
                scoreLabels[index].setText("- " + Integer.toString(Activity.instance.gameState.scores[index]));
                deltaLabels[index].animateOut(400);

                Activity.instance.sounds.sfxIncrement.play(200);
            }
        }
    }
}
