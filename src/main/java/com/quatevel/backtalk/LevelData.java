/*
 * Loads every puzzle from a raw resource in blocks of 102 lines, restores each puzzle's cell
 * states from preferences, and tracks the current puzzle and a cursor on one of its cells. Answer
 * checks tolerate typos in proportion to length and update the states, the play screen's word list
 * and the saved copy together. Moving the cursor loads the audio sample for that cell's word.
 */
package com.quatevel.backtalk;

import android.content.res.Resources;
import android.graphics.Color;

import backtalk.backtalk.com.backtalk.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <p>Holds the titles, colors, answers and saved cell progress of each puzzle.</p>
 */
class LevelData {
	private String[] titles;		// puzzle titles
	private int[] colors;			// puzzle colors
	private int[][] cellStates;	// cell states: 0 locked, 1 open, 2 missed, 3 solved
	private String[][] words;		// answers to clues
	GameStateMessage stateMessage;
	private int currentLevel = 0;
	private int cursor = 0;
	private boolean solved[] = {false, false, false, false};

	LevelData(Resources res) {
		String[] lines = readLevelsFile(res);

		if (lines != null) {
			// Each block holds a title, a hex color without its #, and 100 answers; a trailing
			// partial block is dropped.
			int levels = lines.length / 102;
			titles = new String[levels];
			colors = new int[levels];
			cellStates = new int[levels][];
			words = new String[levels][];

			// separate levels file into data for each puzzle
			for (int l = 0; l < levels; ++l) {
				Activity.instance.prefs.openForRead("v", "c" + Integer.toString(l));
				String colorStateStr = Activity.instance.prefs.readOrWrite(Dimens.defaultPattern);
				Activity.instance.prefs.close();
				cellStates[l] = new int[colorStateStr.length()];

				for (int i = 0; i < 100; i++) {
					cellStates[l][i] = Character.getNumericValue(colorStateStr.charAt(i));
				}

				int base = l * 102;

				titles[l] = lines[base];
				colors[l] = Color.parseColor("#" + lines[base + 1]);
				words[l] = new String[100];
				System.arraycopy(lines, base + 2, words[l], 0, 100);
			}
		} else {
			Activity.instance.addError("solo campaigns");
		}
	}

	// Accessors
	int[] getCellStates() { return cellStates[currentLevel]; }
	String getTitle() { return titles[currentLevel]; }
	int getLevel() { return currentLevel; }
	String[] getTitles() { return titles; }
	int getColor() { return colors[currentLevel]; }
	int[] getColors() { return colors; }
	/**
	 * The cursor is 0-based; cells are numbered from 1 for display and setCellState.
	 */
	int getWordNumber() { return cursor + 1; }
	int getPackIndex() { return currentLevel; }
	void advanceToNextCell() {
		cursor = findNextCell();
		// With no later cell, findNextCell returns 0, so the cursor wraps to the first cell. The
		// sample name is lowercased, drops - , ' and ?, and turns spaces into underscores: "Don't
		// Stop" loads "dont_stop".
		Activity.instance.sampleLoader.load(words[currentLevel][cursor].toLowerCase().replaceAll("[-,'?]", "").replace(" ", "_"));
	}
	boolean hasNextCell() { return findNextCell() != 0; }

	/**
	 * Returns the first open or missed cell after the cursor. Cells from index 25 on count only
	 * when the tier for this puzzle reports 16; puzzles share tiers in pairs, so puzzle 3 checks
	 * tierIds[1]. The search starts above 0, which leaves 0 free to mean none.
	 */
	private int findNextCell() {
		int c = cursor + 1;

		while (c < words[currentLevel].length && cellStates[currentLevel][c] != 1 && cellStates[currentLevel][c] != 2) {
			++c;
		}

		if (c < words[currentLevel].length && (c < 25 || Activity.instance.analyticsTracker.purchasedLevel(PurchaseManager.tierIds[Activity.instance.levelData.getLevel() / 2]) == 16)) {
			return c;
		} else {
			return 0;
		}
	}

	void revealWord(int position) {
		// Takes a 1-based position: 1 to 25 always work, later ones need the purchased level plus
		// one to equal fullLevel, and otherwise the call does nothing.
		if (position < 26 || Activity.instance.analyticsTracker.purchasedLevel(PurchaseManager.tierIds[Activity.instance.levelData.getLevel() / 2]) + 1 == Activity.instance.analyticsTracker.fullLevel) {
			cursor = position - 1;
			Activity.instance.sampleLoader.load(words[currentLevel][cursor].toLowerCase().replaceAll("[-,'?]", "").replace(" ", "_"));
		}
	}

	// Update state of one puzzle
	void setLevel(int lvl) {
		currentLevel = lvl;
	}

	boolean isSolved() {
		return solved[currentLevel];
	}

	int getSolvedCount() {
		return countSolved(currentLevel);
	}

	/**
	 * Counts solved cells up to the first locked one, passing over open and missed cells; reaching
	 * 100 sets the solved flag.
	 */
	int countSolved(int lvl) {
		int skips = 0;

		for (int i = 0; i < cellStates[lvl].length; ++i) {
			if (cellStates[lvl][i] == 3) {
				++skips;
			} else if (cellStates[lvl][i] == 0) {
				break;
			}
		}

		if (skips == 100) {
			solved[lvl] = true;
		}

		return skips;
	}

	void saveLevel() {
		StringBuilder packedColors = new StringBuilder(100);

		for (int i = 0; i < 100; i++) {
			packedColors.append(cellStates[currentLevel][i]);
		}

		Activity.instance.prefs.openForWrite("v", "c" + Integer.toString(currentLevel));
		Activity.instance.prefs.readOrWrite(packedColors.toString());
		Activity.instance.prefs.close();
	}

	/**
	 * <p>Check answer provided by user</p>
	 */
	String checkAnswer(String guess) {
		String ans = words[currentLevel][cursor].replaceAll("[- ,'?]", "");
		guess = guess.replaceAll("[- ,'?]", "");
		// Tolerance by answer length: up to 6 letters none, 7 to 12 one, 13 to 18 two, and beyond
		// that three. It is always below a non-empty answer's length, so an empty guess fails the
		// length test.
		int threshold;

		if (ans.length() > 18) {
			threshold = 3;
		} else if (ans.length() > 12) {
			threshold = 2;
		} else if (ans.length() > 6) {
			threshold = 1;
		} else {
			threshold = 0;
		}

		if (Math.abs(ans.length() - guess.length()) > threshold) {
			return ""; // length must be close enough
		}

		// A length failure leaves the cell alone; a wrong first letter or too many mismatches
		// marks it missed unless it is already solved or missed.
		if (guess.charAt(0) != ans.charAt(0)) {
			if (cellStates[currentLevel][cursor] != 3 && cellStates[currentLevel][cursor] != 2) {
				cellStates[currentLevel][cursor] = 2;
				saveLevel();
				Activity.instance.playScreen.wordList.setCellState(cursor + 1, 2);
			}
			return ""; // 1st letter must match
		}

		for (int i = 1, j = 1; i < ans.length() && j < guess.length(); ++i, ++j) {
			if (guess.charAt(j) != ans.charAt(i)) {
				--threshold;

				if (threshold < 0) { // too many mismatches
					if (cellStates[currentLevel][cursor] != 3 && cellStates[currentLevel][cursor] != 2) {
						cellStates[currentLevel][cursor] = 2;
						saveLevel();
						Activity.instance.playScreen.wordList.setCellState(cursor + 1, 2);
					}

					return "";
				}

				// tolerate a dropped or inserted letter
				if (i + 1 != ans.length() && j + 1 != guess.length()) {
					if (guess.charAt(j) == ans.charAt(i + 1)) {
						--j;
					} else if (guess.charAt(j + 1) == ans.charAt(i)) {
						--i;
					}
				}
			}
		}

		// A repeat guess on a solved cell returns the answer without counting again; otherwise the
		// cell is solved, the first locked cell after it opens, and the states are saved. The
		// answer is returned unstripped, while an empty string signals rejection.
		if (cellStates[currentLevel][cursor] != 3) {
			Activity.instance.addSolved(1);

			cellStates[currentLevel][cursor] = 3;
			Activity.instance.playScreen.wordList.setCellState(cursor + 1, 3);

			// open the next locked cell
			for (int s = cursor; s < cellStates[currentLevel].length; ++s) {
				if (cellStates[currentLevel][s] == 0) {
					cellStates[currentLevel][s] = 1;
					Activity.instance.playScreen.wordList.setCellState(s + 1, 1);
					break;
				}
			}

			saveLevel();
		}

		return words[currentLevel][cursor];
	}

	int playWordReversed() {
		return Activity.instance.sampleLoader.playReversed();
	}

	int playWordForward() {
		return Activity.instance.sampleLoader.playForward();
	}

	// Not puzzle-specific state
	/**
	 * <p>Read puzzle data from the raw levels resource: a two byte length
	 * followed by that many ASCII bytes, split into lines.</p>
	 */
	private String[] readLevelsFile(Resources res) {
		try {
			InputStream stream = res.openRawResource(R.raw.levels);

			byte[] buffer = new byte[readShort(stream)];
			stream.read(buffer);
			stream.close();
			return new String(buffer, "US-ASCII").split("\n");
		} catch (IOException e) {
			return null;
		}
	}

	private int readShort(InputStream s) {
		try {
			byte[] twoBytes = new byte[2];
			s.read(twoBytes);
			return ByteBuffer.wrap(twoBytes).getShort();
		} catch (IOException e) {
			return 0;
		}
	}
}
