package com.quatevel.backtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Party game (MAP.md job 5): the set-up screens, the turns, the end; then GameSession's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PartyGameTest
{
	static Activity open()
	{
		System.setProperty("backtalk.analytics", "http://127.0.0.1:9/");
		return AppHost.startLong();
	}

	static String text(Object screen, String widget)
	{
		return ((TextBlock) AppHost.get(AppHost.get(screen, widget), "label")).getText();
	}

	/** Taps the left half of a selector (one step back) the given number of times. */
	static void back(Object screen, String field, int steps)
	{
		Widget widget = (Widget) AppHost.get(screen, field);
		for (int i = 0; i < steps; i++)
			AppHost.tap(widget.bounds.left + 10, widget.bounds.centerY());
	}

	/** Types a name: the keyboard opens (the window shrinks, as ResizeLayout sees it) and closes. */
	static void name(Activity a, int player, String typed)
	{
		Widget field = ((LabelButton[]) AppHost.get(a.nameEntryScreen, "nameFields"))[player];
		AppHost.tap(field.bounds.centerX(), field.bounds.centerY());
		AppHost.type(typed);
		AppHost.idle(500);
	}

	/** READY, the word said backwards and FINISHED: the listen screen is up. */
	static void say(Activity a) throws InterruptedException
	{
		AppHost.tap(a.resultsScreen2, "readyButton");
		assertSame(a.sayBackwardsScreen, a.currentScreen);
		String word = text(a.sayBackwardsScreen, "forwardLabel");
		assertEquals(new StringBuilder(word).reverse().toString(), text(a.sayBackwardsScreen, "reversedLabel"));
		AppHost.holdRecord(a.sayBackwardsScreen);
		AppHost.idle(1000);
		AppHost.tap(a.sayBackwardsScreen, "finishedButton");
		assertSame(a.listenScreen2, a.currentScreen);
	}

	/** One turn from READY to OKAY; got is the listener who got the word, -1 for nobody. */
	static void turn(Activity a, int got) throws InterruptedException
	{
		say(a);
		AppHost.tap(a.listenScreen2, "playButton");
		assertEquals("WHO GOT IT?", ((TextBlock) AppHost.get(a.inputHandler.footer, "label")).getText());
		if (got >= 0)
		{
			Widget card = ((LabelButton[]) AppHost.get(a.listenScreen2, "playerCards"))[got];
			AppHost.tap(card.bounds.centerX(), card.bounds.centerY());
		}
		else
			AppHost.idle(16000); // OKAY comes when the listen time is over
		AppHost.tap(a.listenScreen2, "okayButton");
	}

	@Test
	public void playsATwoPlayerGameOfOneRound() throws Exception
	{
		Activity a = open();
		AppHost.microphone((short) 8000);
		AppHost.tap(a.mainMenuScreen, "partyButton");
		back(a.timeOptionsScreen, "firstTimeOption", 2);
		assertEquals(1, a.gameState.roundsOption.getValue());
		AppHost.tap(a.timeOptionsScreen, "okayButton");
		back(a.optionsScreen, "firstSlider", 2);
		AppHost.tap(a.optionsScreen, "okayButton");
		assertSame(a.categoryScreen, a.currentScreen);
		AppHost.tap(a.categoryScreen, "okayButton");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Not enough words.", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Widget picker = (Widget) AppHost.get(a.categoryScreen, "wordPicker");
		float row = (Float) AppHost.get(picker, "itemHeight");
		AppHost.tap(picker.bounds.centerX(), Dimens.topInset * 9f / 8f + row / 2); // ANIMALS
		AppHost.tap(a.categoryScreen, "okayButton");
		assertSame(a.nameEntryScreen, a.currentScreen);
		name(a, 0, "ann");
		name(a, 1, "ann");
		AppHost.tap(a.nameEntryScreen, "okayButton");
		assertEquals("ANN'S TURN", text(a.resultsScreen2, "turnLabel"));

		// PLAY, then back before the take has played out: the cards stay with the listen screen.
		say(a);
		Widget play = (Widget) AppHost.get(a.listenScreen2, "playButton");
		AppHost.touch(MotionEvent.ACTION_DOWN, play.bounds.centerX(), play.bounds.centerY());
		AppHost.touch(MotionEvent.ACTION_UP, play.bounds.centerX(), play.bounds.centerY());
		a.onBackPressed();
		AppHost.idle(3000);
		assertSame(a.nameEntryScreen, a.currentScreen);
		assertEquals("PLAYER NAMES", text(a.inputHandler, "footer"));
		AppHost.tap(a.nameEntryScreen, "okayButton");

		turn(a, 1);
		assertSame(a.resultsScreen2, a.currentScreen);
		assertEquals("ANN2'S TURN", text(a.resultsScreen2, "turnLabel"));
		Object delta = ((Object[]) AppHost.get(a.resultsScreen2, "deltaLabels"))[1];
		assertEquals("+1", ((TextBlock) AppHost.get(delta, "label")).getText());
		assertArrayEquals(new int[]{1, 1}, Arrays.copyOf(a.gameState.scores, 2));

		turn(a, -1);
		assertSame(a.resultsScreen, a.currentScreen);
		// 1 all: ANN's word was got by one listener, so she takes the tie-break point.
		assertArrayEquals(new int[]{2, 1}, Arrays.copyOf(a.gameState.scores, 2));
		assertEquals("ANN WINS!", text(a.resultsScreen, "winnerLabel"));
		AppHost.idle(8000);
		AppHost.tap(a.resultsScreen, "finishButton");
		assertSame(a.mainMenuScreen, a.currentScreen);
	}

	/** A fresh game of the given players with category ANIMALS in play, as NAMES' OKAY starts it. */
	static GameSession game(Activity a, int players)
	{
		GameSession g = a.gameState;
		while (g.playersOption.getValue() > players)
			g.playersOption.previous();
		a.wordBank.setSelected(0, true);
		g.startNewGame();
		return g;
	}

	static int[] scores(GameSession g, int[] of)
	{
		return Arrays.copyOf(of, g.playersOption.getValue());
	}

	@Test
	public void pointsTurnOrderAndTheRoundsEnd()
	{
		GameSession g = game(open(), 3);
		g.roundsOption.previous();
		assertEquals("PLAYER 1", g.getNextPlayerName());
		g.beginTurn();
		assertEquals(0, g.currentPlayer);
		assertTrue(g.sessionActive);
		// Each listener who got it scores, the speaker scores once and takes a tie-break point per listener.
		g.awardPoints(new boolean[]{false, true, true});
		assertArrayEquals(new int[]{1, 1, 1}, scores(g, g.scores));
		assertArrayEquals(new int[]{2, 0, 0}, scores(g, g.secondary));
		// Judged again (back from the standings): the turn's first points are taken back.
		g.awardPoints(new boolean[]{false, false, true});
		assertArrayEquals(new int[]{1, 0, 1}, scores(g, g.scores));
		assertArrayEquals(new int[]{1, 0, 0}, scores(g, g.secondary));
		assertEquals("PLAYER 2", g.getNextPlayerName());
		g.beginTurn();
		// The speaker's own tick counts for nothing.
		g.awardPoints(new boolean[]{false, true, false});
		assertArrayEquals(new int[]{1, 0, 1}, scores(g, g.scores));
		assertArrayEquals(new int[]{1, 0, 1}, scores(g, g.previousScores));
		g.beginTurn();
		g.awardPoints(new boolean[3]);
		assertTrue("LAST ROUND!", g.minutesWarningPending);
		assertFalse(g.gameOver);
		g.minutesWarningPending = false;
		assertEquals("PLAYER 1", g.getNextPlayerName());
		g.beginTurn();
		assertEquals(0, g.currentPlayer);
		assertEquals(2, g.round);
		for (int player = 0; player < 3; player++)
		{
			if (player > 0)
				g.beginTurn();
			g.awardPoints(new boolean[3]);
			assertEquals(player == 2, g.gameOver);
			assertFalse(g.minutesWarningPending);
		}
	}

	@Test
	public void aDoubleTapOnTheOnlyCategoryChecksIt()
	{
		open();
		boolean[] selected = new boolean[1];
		CheckableListView list = new CheckableListView(0.125f, 0.32f, selected, 7, null, null, true, new String[] {"ANIMALS"}, new CheckBox(0.1f, 0.15f));
		float y = Dimens.topInset * 9f / 8f + (Float) AppHost.get(list, "itemHeight") / 2;
		for (int i = 0; i < 2; i++)
		{
			list.onDown(100, y);
			list.onUp(100, y);
		}
		assertTrue(selected[0]);
	}

	@Test
	public void timeModeWarnsEndsAndExtends()
	{
		GameSession g = game(open(), 2);
		g.modeOption.next();
		while (g.minutesOption.getValue() > 3)
			g.minutesOption.previous();
		g.beginTurn();
		AppHost.idle(50000);
		g.awardPoints(new boolean[2]);
		assertFalse(g.minutesWarningPending);
		assertEquals(3, g.getMinutes());
		// A paused app stops the clock.
		g.pauseTimer();
		AppHost.idle(600000);
		g.resumeTimer();
		assertEquals(3, g.getMinutes());
		AppHost.idle(20000);
		g.awardPoints(new boolean[2]);
		assertTrue(g.minutesWarningPending);
		assertEquals(2, g.minutesLeft);
		// The warning shows once: OKAY goes on to the standings.
		Activity a = Activity.instance;
		a.minutesLeftScreen.open();
		AppHost.idle(1500);
		assertEquals("2 MINUTES LEFT!", text(a.minutesLeftScreen, "messageLabel"));
		AppHost.tap(a.minutesLeftScreen, "okayButton");
		assertSame(a.resultsScreen2, a.currentScreen);
		AppHost.idle(10000);
		g.awardPoints(new boolean[2]);
		assertFalse("warned once", g.minutesWarningPending);
		AppHost.idle(120000);
		g.awardPoints(new boolean[2]);
		assertTrue(g.gameOver);
		assertEquals(0, g.getMinutes());
		// EXTEND: another 3 minutes, and the warning comes again.
		g.extendTime();
		assertFalse(g.gameOver);
		assertEquals(3, g.getMinutes());
		AppHost.idle(50000);
		g.awardPoints(new boolean[2]);
		assertTrue(g.minutesWarningPending);
		assertFalse(g.gameOver);
	}

	@Test
	public void aGameFromRoundTwoIsSavedOnPauseAndRestoredOnTheStandings()
	{
		Activity a = open();
		File saved = new File(a.getFilesDir(), "vp");
		GameSession g = game(a, 2);
		a.wordBank.setSelected(2, true);
		g.playerNames[0] = "BOB";
		g.beginTurn();
		g.awardPoints(new boolean[]{false, true});
		g.beginTurn();
		g.awardPoints(new boolean[2]);
		AppHost.controller.pause();
		assertFalse("round 1 is not saved", saved.exists());
		AppHost.controller.resume();
		g.beginTurn();
		AppHost.controller.pause().stop().destroy();
		assertTrue(saved.exists());

		Activity b = open();
		g = b.gameState;
		assertSame(b.resultsScreen2, b.currentScreen);
		assertEquals(2, g.playersOption.getValue());
		assertEquals("BOB", g.playerNames[0]);
		assertArrayEquals(new int[]{1, 1}, scores(g, g.scores));
		assertArrayEquals(new int[]{1, 0}, scores(g, g.secondary));
		assertArrayEquals(new boolean[]{true, false, true}, Arrays.copyOf(b.wordBank.getSelection(), 3));
		// The turn begun before the pause was not scored: BOB plays it again.
		assertEquals(1, g.round);
		assertEquals("BOB'S TURN", text(b.resultsScreen2, "turnLabel"));
		assertEquals("ROUND2", text(b.resultsScreen2, "rightLabel"));
		AppHost.tap(b.resultsScreen2, "readyButton");
		assertEquals(2, g.round);
		b.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("QUIT PARTY GAME?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(1000);
		assertSame(b.resultsScreen, b.currentScreen);
		assertFalse("the finished game is dropped", saved.exists());
	}
}
