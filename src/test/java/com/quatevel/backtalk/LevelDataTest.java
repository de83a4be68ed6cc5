/*
 * Checks LevelData's answer checking, cell states and saved progress in a started app with a
 * campaign grid open. Cell states are read as digits: FIRST is a fresh campaign, with ten cells at
 * 1 and ninety at 0, and the asserts treat 2 as missed and 3 as solved. check plants an answer for
 * cell 1 in the private words table and returns what checkAnswer shows, and matches counts an
 * empty result as a failed guess. Progress tests save state strings through SoloTest before
 * opening a campaign, then build a second LevelData from resources to read the saved progress.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** LevelData's rules: fuzzy answers, cell states and unlocking, saved progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LevelDataTest
{
	/**
	 * One digit per cell, 100 cells.
	 */
	static final String FIRST = "1".repeat(10) + "0".repeat(90);
	LevelData levels;

	/** The app runs with campaign `level`'s grid shown, as the solo screens leave it. */
	void open(int level)
	{
		AppHost.start();
		levels = Activity.instance.levelData;
		SoloTest.openCampaign(level);
	}

	/** The answer shown for a guess at cell 1 holding the given answer ("" when it fails). */
	String check(String answer, String guess)
	{
		// Cell 1 is revealed first so checkAnswer tests it; its answer sits at index 0 of the
		// level's row.
		levels.revealWord(1);
		((String[][]) AppHost.get(levels, "words"))[levels.getLevel()][0] = answer;
		return levels.checkAnswer(guess);
	}

	boolean matches(String answer, String guess)
	{
		return !check(answer, guess).isEmpty();
	}

	@Test
	public void answersMatchWithinTheirLengthThresholds()
	{
		open(0);
		// The errors allowed grow with length: none up to 6 letters, one from 7 to 12, two from 13
		// to 18, three at 19; each pair checks a boundary.
		assertFalse("6 letters: exact", matches("ABCDEF", "ABZDEF"));
		assertTrue("7 letters: one wrong", matches("ABCDEFG", "ABZDEFG"));
		assertFalse("12 letters: one wrong", matches("ABCDEFGHIJKL", "ABZDEFZHIJKL"));
		assertTrue("13 letters: two wrong", matches("ABCDEFGHIJKLM", "ABZDEFZHIJKLM"));
		assertFalse(matches("ABCDEFGHIJKLM", "ABZDEFZHIJZLM"));
		assertFalse("18 letters: two wrong", matches("ABCDEFGHIJKLMNOPQR", "ABZDEFZHIJZLMNOPQR"));
		assertTrue("19 letters: three wrong", matches("ABCDEFGHIJKLMNOPQRS", "ABZDEFZHIJZLMNOPQRS"));
		assertFalse(matches("ABCDEFGHIJKLMNOPQRS", "ABZDEFZHIJZLMNZPQRS"));

		// A dropped or an extra letter counts as one change, which is within the budget of one for
		// 8 letters.
		assertTrue("a dropped letter", matches("ELEPHANT", "ELEPANT"));
		assertTrue("an extra letter", matches("ELEPHANT", "ELEPHHANT"));
		assertFalse("two changes in 8 letters", matches("ELEPHANT", "ELEFANT"));
		assertFalse("the first letter must match", matches("ELEPHANT", "ALEPHANT"));
		// Two extra letters are two changes, over the budget of one for 8 letters.
		assertFalse("the length within the same budget", matches("ELEPHANT", "ELEPHANTSS"));
		// The returned text is the planted answer with its marks, not the guess.
		assertEquals("spaces and marks are ignored, the answer keeps them", "DON'T, GO?", check("DON'T, GO?", "DONT-GO"));
	}

	@Test
	public void answersMarkCellsAndOpenTheNextLockedOne()
	{
		open(0);
		assertEquals("first start: cells 1-10 open", FIRST, digits(levels, 0));
		int correct = Activity.instance.solvedCount;

		levels.revealWord(2);
		levels.checkAnswer("DIG");
		// getCellStates is zero-based, so index 1 is cell 2.
		assertEquals("a wrong answer: missed", 2, levels.getCellStates()[1]);
		assertEquals(SoloTest.RED, SoloTest.cellColor(Activity.instance, 2));
		levels.checkAnswer("DOG");
		assertEquals(3, levels.getCellStates()[1]);
		// Solving opens index 10, cell 11, the first cell still at 0.
		assertEquals("the first locked cell opens", 1, levels.getCellStates()[10]);
		assertEquals(SoloTest.WHITE, SoloTest.cellColor(Activity.instance, 11));
		assertEquals(correct + 1, Activity.instance.solvedCount);

		levels.checkAnswer("DIG");
		levels.checkAnswer("DOG");
		assertEquals("a solved cell stays solved", 3, levels.getCellStates()[1]);
		// Index 11, cell 12, stays locked because a repeat solve opens nothing.
		assertEquals("and earns nothing more", 0, levels.getCellStates()[11]);
		assertEquals(correct + 1, Activity.instance.solvedCount);

		levels.revealWord(1);
		// From cell 1, NEXT passes over solved cell 2 to cell 3.
		levels.advanceToNextCell();
		assertEquals("NEXT skips solved cells", 3, levels.getWordNumber());
		levels.revealWord(20);
		levels.checkAnswer(((String[][]) AppHost.get(levels, "words"))[0][19]);
		// Cell 20 lies past locked cell 12, so only cell 2 is counted.
		assertEquals("solved cells count up to the first locked one", 1, levels.countSolved(0));
	}

	@Test
	public void theLevelPackGatesCellsAfter25() throws Exception
	{
		// Campaign 1 is saved with 24 solved cells and the other 76 open.
		SoloTest.save("vc1", "3".repeat(24) + "1".repeat(76));
		open(1);
		levels.revealWord(25);
		assertFalse("no NEXT into the level pack", levels.hasNextCell());
		levels.revealWord(26);
		// Asking for cell 26 leaves the current cell at 25.
		assertEquals(25, levels.getWordNumber());
	}

	@Test
	public void progressIsSavedPerCampaignAndReadBack() throws Exception
	{
		SoloTest.save("vc0", "3".repeat(24) + "1".repeat(76));
		open(1);
		levels.revealWord(1);
		// PIE solves cell 1 of campaign 1, which opens cell 11.
		levels.checkAnswer("PIE");
		LevelData reread = new LevelData(Activity.instance.getResources());
		// Cell 1 is solved, cells 2 to 11 are open, and the 89 cells after them are still locked.
		assertEquals("31111111111" + "0".repeat(89), digits(reread, 1));
		assertEquals("3".repeat(24) + "1".repeat(76), digits(reread, 0));
		// Campaign 2 was never touched, so it reads back as a fresh start.
		assertEquals(FIRST, digits(reread, 2));
	}

	static String digits(LevelData levels, int level)
	{
		// The level is set on the given LevelData, so reading the digits changes its current
		// level.
		levels.setLevel(level);
		StringBuilder text = new StringBuilder();
		for (int state : levels.getCellStates())
			text.append(state);
		return text.toString();
	}
}
