/*
 * Ranks the players at the end of a game, decides a winner or a tie, and reveals the scores one
 * row at a time with the top rank last. show sorts [index, score, secondary] rows with rankOrder,
 * may grant a tie-break point, then calls finishGame and resetProgress. It also rebuilds the
 * screen stack so going back leads to the main menu. onLeave slides everything out and sets the
 * stack again, depending on whether a session was active.
 */
package com.quatevel.backtalk;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.Comparator;

class ResultsScreen extends Screen {
    /*
     * Fields
     */
    private boolean instant;
    private TextLabel winnerLabel;
    private TextLabel[] nameLabels;
    private TextLabel[] scoreLabels;
    private SpinDot pointer;
    private SlideCard finishButton;

    /*
     * Constructors
     */
    ResultsScreen() {
        super.screenId = 12;
    }

    /*
     * Methods
     */
    @Override
    void createButtons() {
        finishButton = new SlideCard(Activity.instance.mainMenuScreen.openAction, 0.9f, 0.5f, "FINISH", true);
    }
    
    @Override
    public void show() {
        super.show();

        // Read before finishGame and resetProgress run; onLeave uses it to decide whether this
        // screen is pushed again.
        instant = !Activity.instance.gameState.sessionActive;

        // get highest score
        int maxScore = -1;
        int j = 0, highest = -1;
        nameLabels = new TextLabel[Activity.instance.gameState.playerCount.getValue()];
        scoreLabels = new TextLabel[Activity.instance.gameState.playerCount.getValue()];
        float totalLength = 0;
        int[][] ranks = new int[Activity.instance.gameState.playerCount.getValue()][3];
        for (int i = 0; i < Activity.instance.gameState.playerCount.getValue(); i++) {
            totalLength += Activity.instance.gameState.names[i].length();
            ranks[i][0] = i;
            ranks[i][1] = Activity.instance.gameState.scores[i];
            ranks[i][2] = Activity.instance.gameState.secondary[i];
            // j flags a tie for the lead: a new maximum resets it and an equal score sets it.
            // Scores 3, 5, 5 give highest 1 and j 1 (tie); scores 5, 3, 7 give highest 2 and j 0.
            if (Activity.instance.gameState.scores[i] > maxScore) {
                maxScore = Activity.instance.gameState.scores[i];
                highest = i;
                j = 0;
            } else if (Activity.instance.gameState.scores[i] == maxScore) {
                j = 1;
            }
        }
        // The average name length times 0.02 moves both columns right; names "ANN" and "BOB" give
        // 0.06.
        float marginL = (totalLength / Activity.instance.gameState.playerCount.getValue()) * 0.02f;
        // The sort is ascending, so the last row is the top rank and the second-last row is its
        // runner-up.
        Arrays.sort(ranks, rankOrder);

        // set up screen
        Activity.instance.music.reset();
        Activity.instance.sounds.closeSound.at(200);
        Activity.instance.screenStack.clear();
        // The stack is reset so the main menu is the only entry below this screen.
        Activity.instance.screenStack.push(Activity.instance.mainMenuScreen);

        // if the top two scores tie but their secondary scores differ, give another point to the better one
        if (ranks[ranks.length-1][1] == ranks[ranks.length-2][1] &&
            ranks[ranks.length-1][2] != ranks[ranks.length-2][2]) {
            // Written into gameState.scores before finishGame and before the labels are built, so
            // the displayed score includes the extra point, and so does maxScore.
            Activity.instance.gameState.scores[ranks[ranks.length-1][0]]++;
            maxScore++;
            // Sorting put the higher secondary score last, so that player becomes the winner and
            // the tie flag is cleared. The check above indexes ranks.length-2, so it needs at
            // least two players.
            highest = ranks[ranks.length-1][0];
            j = 0;
        }

        Activity.instance.gameState.finishGame();

        // write winner text
        String winner;
        if (j != 0) {
            winner = "TIE!";
        } else {
            winner = Activity.instance.gameState.names[highest] + " WINS!";
        }

        // set up score display
        int diff = 8 - Activity.instance.gameState.playerCount.getValue();
        // Fewer players spread the rows and thicken the text: 4 players give factor 2, row spacing
        // 0.12 and thickness 0.76, while 8 players give 1, 0.06 and 0.6.
        float factor = 1.0f + Math.max(0, diff) / 4.0f;
        float heightSpacing = factor * 0.06f;
        float thicknessFactor = 0.6f + diff * 0.04f;
        for (int i = 0; i < Activity.instance.gameState.playerCount.getValue(); i++) {
            // Rows follow player index, not rank, so the pointer below uses highest to find the
            // winner's row.
            float yPos = 0.1f + heightSpacing * (i+1);
            nameLabels[i] = new TextLabel(0.45f + marginL, yPos, Activity.instance.gameState.names[i], 0.5f, thicknessFactor, Color.WHITE, Paint.Align.RIGHT);
            scoreLabels[i] = new TextLabel(0.5f + marginL, yPos, "- " + Integer.toString(Activity.instance.gameState.scores[i]), 0.3f, thicknessFactor, Color.WHITE, Paint.Align.LEFT);
        }
        float pointOffset = 0;
        // When maxScore/10 is 0, as for single-digit scores, the pointer shifts 0.03 to the left.
        if (maxScore/10 == 0) {pointOffset = 0.03f;}
        pointer = new SpinDot(0.63f + marginL - pointOffset, 0.1f + heightSpacing * (highest+1), 0.667f);
        // The label drops 0.035 for each player below five: two players put it at 0.635, five or
        // more at 0.74.
        winnerLabel = new TextLabel(0.5f, 0.74f - 0.035f * (5-Math.min(5, Activity.instance.gameState.playerCount.getValue())),
                                    winner, 0.9f, 1.0f);

        // update screen
        int j1 = 0;
        int i1 = 0;
        // Reveals every rank except the top, lowest first, 500 apart; after the loop i1 is the
        // last index, which holds the top rank.
        for (i1 = 0; i1 < Activity.instance.gameState.playerCount.getValue()-1; i1++) {
            nameLabels[ranks[i1][0]].slideIn(j1);
            scoreLabels[ranks[i1][0]].slideIn(j1);
            Activity.instance.sounds.sfxIncrement.at(j1);
            j1 += 500;
        }
        j1 += 1000;
        // Without a tie, the pointer and win sound come 150 before the top row. With three
        // players, the rows come at 0 and 500, the pointer at 1850, the top row at 2000, the
        // winner label at 3000 and FINISH at 7000.
        if (j == 0) {
            pointer.slideIn(j1-150);
            Activity.instance.sounds.winSound.at(j1-150);
        } else {
            Activity.instance.sounds.sfxIncrement.at(j1);
        }
        nameLabels[ranks[i1][0]].slideIn(j1);
        scoreLabels[ranks[i1][0]].slideIn(j1);
        j1 += 1000;
        winnerLabel.slideIn(j1);
        Activity.instance.sounds.closeSound.at(j1 + 4200);
        finishButton.slideIn(j1 + 4000);

        // clear counters
        Activity.instance.gameState.resetProgress();
    }
    @Override
    public void onLeave(boolean back) {
        finishButton.slideOutDelayed(0);
        Activity.instance.sounds.openSound.at(0);
        pointer.slideOutDelayed(0);
        for (int i = 0; i < Activity.instance.gameState.playerCount.getValue(); i++) {
            nameLabels[i].slideOutDelayed((i+4)*25);
            scoreLabels[i].slideOutDelayed((i+4)*25);
        }
        // With n players the last row leaves at (n+3)*25, so the winner label follows 75 later and
        // returns to its origin.
        winnerLabel.slideToOrigin((6+Activity.instance.gameState.playerCount.getValue())*25, true);

        // On a forward leave, the stack is emptied. This screen goes back on it only in animated
        // mode.
        if (!back) {
            Activity.instance.screenStack.clear();
            if (!instant) {
                Activity.instance.screenStack.push(this);
            }
        }
    }

    /*
     * Comparator which controls the internal ordering of the rank array-- lowest scores first, then by secondary scores
     */
    private Comparator rankOrder = new Comparator<int[]>() {
        // Returns 0 only when both score and secondary match. Arrays.sort keeps such rows in
        // player-index order, so the later player of a full tie is treated as the top rank.
        public int compare(int[] n1, int[] n2) {
            if (n1[1] < n2[1]) {
                return -1;
            } else if (n1[1] > n2[1]) {
                return 1;
            } else if (n1[2] < n2[2]) {
                return -1;
            } else if (n1[2] > n2[2]) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
