package com.quatevel.backtalk;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State of one party game: the settings, players and scores, turn and round, the game clock and
 * the per-turn log. A game in round 2 or later is saved in file "vp" and can be restored.
 */
class GameSession
{
	// Settings (edited on TIME OPTIONS and GAME OPTIONS)
	NumberSelector playersOption = new NumberSelector(2, 8, 4, false, 8, "* PLAYERS");
	NumberSelector roundsOption = new NumberSelector(1, 20, 3, false, 20, "* ROUNDS");
	NumberSelector minutesOption = new NumberSelector(1, 30, 10, false, 30, "* MINUTES");
	// 31 shows as infinity and means no countdown.
	NumberSelector recordTimeOption = new NumberSelector(5, 30, 10, true, 30, "RECORD *s");
	NumberSelector listenTimeOption = new NumberSelector(5, 30, 15, true, 30, "LISTEN *s");
	// 0 ends the game after a number of rounds, 1 after a number of minutes.
	ListSelector modeOption = new ListSelector(0, new String[]{"BY ROUNDS", "BY TIME"});
	// 0 shows the standings after every turn, 1 after every round, 2 only at the end.
	ListSelector scoringOption = new ListSelector(0, new String[]{"SCORE EACH TURN", "SCORE EACH ROUND", "SCORE AT END"});
	ListSelector categoryAnnounceOption = new ListSelector(0, new String[]{"CATEGORY ON", "CATEGORY OFF"});
	// The words drawn, as WordBank.setMode takes it: 0 easy, 1 hard, 2 both.
	ListSelector wordsOption = new ListSelector(2, new String[]{"EASY WORDS", "HARD WORDS", "ALL WORDS"});
	// Other names for the same selectors
	NumberSelector playerCount = playersOption;
	
	// Players
	String[] playerNames = {"PLAYER 1", "PLAYER 2", "PLAYER 3", "PLAYER 4", "PLAYER 5", "PLAYER 6", "PLAYER 7", "PLAYER 8"};
	String[] names = playerNames;
	int[] scores = new int[8];
	int[] previousScores = new int[8];
	int[] secondary = new int[8];
	
	// Progress; currentPlayer is the player whose turn runs or has just ended, -1 before the first turn
	int currentPlayer = -1;
	int round = 1;
	SaveDataMessage turnStats;
	boolean turnActive, sessionActive, gameOver, minutesWarningPending, needsRefresh;
	int minutesLeft;
	
	private long elapsedMs, runStartMs, turnStartMs, turnMs;
	private boolean running, warned, turnLogged, finished;
	private boolean turnScored = true;
	private int extraMinutes, lastGuessers;
	private boolean lastHadRecording;
	private int[] secondaryBefore = new int[8];
	
	/**
	 * Starts a fresh game with the names just entered. Settings and categories are final here.
	 */
	void startNewGame()
	{
		resetProgress();
		Arrays.fill(scores, 0);
		Arrays.fill(previousScores, 0);
		Arrays.fill(secondary, 0);
		sessionActive = turnActive = finished = false;
		turnStats = new SaveDataMessage(null);
		// Both screens build their labels and cards again for the new players.
		Activity.instance.resultsScreen2.firstEntry = true;
		Activity.instance.listenScreen2.firstEntry = true;
	}
	
	void beginTurn()
	{
		if(currentPlayer == -1)
		{
			sessionActive = true;
			elapsedMs = 0;
			runStartMs = SystemClock.elapsedRealtime();
			running = true;
			Activity.instance.prefs.deleteFile("v", "p");
			prepareWords();
		}
		// A new round begins when the last player's turn is over.
		if(++currentPlayer == playersOption.getValue())
		{
			currentPlayer = 0;
			round++;
		}
		turnActive = true;
		turnScored = false;
		turnLogged = false;
		turnStartMs = SystemClock.elapsedRealtime();
	}
	
	/**
	 * Writes the last scored turn into the log, once.
	 */
	void endTurn()
	{
		if(currentPlayer >= 0 && turnScored && !turnLogged)
		{
			turnStats.addEntry(currentPlayer, (int)(turnMs / 1000), lastGuessers > 0, lastHadRecording);
			turnLogged = true;
		}
	}
	
	/**
	 * got[i] is true for each player who got the word. Every listener who got it scores a point;
	 * the speaker scores one point if anybody got it, and one tie-break point per listener.
	 */
	void awardPoints(boolean[] got)
	{
		// The same turn can be judged again after Back, so its earlier points are taken back.
		if(turnScored)
		{
			System.arraycopy(previousScores, 0, scores, 0, 8);
			System.arraycopy(secondaryBefore, 0, secondary, 0, 8);
		}
		else
		{
			System.arraycopy(scores, 0, previousScores, 0, 8);
			System.arraycopy(secondary, 0, secondaryBefore, 0, 8);
		}
		
		int n = playersOption.getValue();
		int k = 0;
		for(int i = 0; i < n; i++)
		{
			if(i != currentPlayer && got[i])
			{
				scores[i]++;
				k++;
			}
		}
		if(k > 0)
		{
			scores[currentPlayer]++;
			secondary[currentPlayer] += k;
		}
		
		turnScored = true;
		lastGuessers = k;
		lastHadRecording = Activity.instance.recorder.hasRecording;
		turnMs = SystemClock.elapsedRealtime() - turnStartMs;
		
		boolean last = currentPlayer == n - 1;
		if(modeOption.getIndex() == 0)
		{
			gameOver = last && round >= roundsOption.getValue();
			if(!gameOver && last && round == roundsOption.getValue() - 1 && !warned)
				minutesWarningPending = warned = true;
		}
		else
		{
			long remaining = getRemainingMs();
			gameOver = remaining <= 0;
			if(!gameOver && remaining <= 2 * 60000 && !warned)
			{
				minutesLeft = (int)((remaining + 59999) / 60000);
				minutesWarningPending = warned = true;
			}
		}
	}
	
	/**
	 * The name of the player whose turn comes next.
	 */
	String getNextPlayerName()
	{
		return playerNames[(currentPlayer + 1) % playersOption.getValue()];
	}
	
	/**
	 * Minutes of play left, rounded up.
	 */
	int getMinutes()
	{
		return (int)((Math.max(0, getRemainingMs()) + 59999) / 60000);
	}
	
	/**
	 * Adds another period of the chosen minutes after time ran out.
	 */
	void extendTime()
	{
		extraMinutes += minutesOption.getValue();
		gameOver = false;
		warned = false;
	}
	
	void pauseTimer()
	{
		if(running)
		{
			elapsedMs += SystemClock.elapsedRealtime() - runStartMs;
			running = false;
		}
	}
	
	void resumeTimer()
	{
		if(sessionActive && !running)
		{
			runStartMs = SystemClock.elapsedRealtime();
			running = true;
		}
	}
	
	/**
	 * Ends the game at the final results: sends the log and drops the saved game. Runs once per game.
	 */
	void finishGame()
	{
		if(finished)
			return;
		endTurn();
		turnStats.addValues(scores);
		turnStats.send();
		pauseTimer();
		Activity.instance.prefs.deleteFile("v", "p");
		sessionActive = turnActive = false;
		finished = true;
	}
	
	/**
	 * Clears the progress for the next game. Scores and names stay for the results.
	 */
	void resetProgress()
	{
		currentPlayer = -1;
		round = 1;
		gameOver = minutesWarningPending = warned = false;
		minutesLeft = 0;
		elapsedMs = 0;
		running = false;
		extraMinutes = 0;
		turnScored = true;
	}
	
	/**
	 * Saves the game in progress (called on pause).
	 */
	void saveGame()
	{
		endTurn();
		Activity.instance.prefs.openWrite("v", "p");
		Activity.instance.prefs.transferBoolean(sessionActive);
		transferGame(true);
		Activity.instance.prefs.close();
	}
	
	/**
	 * Restores a saved game; returns false when there is none.
	 */
	boolean loadSavedGame()
	{
		Activity.instance.prefs.openRead("v", "p");
		sessionActive = Activity.instance.prefs.transferBoolean(false);
		if(sessionActive)
			transferGame(false);
		Activity.instance.prefs.close();
		if(!sessionActive)
			return false;
		
		turnActive = false;
		turnScored = true;
		turnLogged = true;
		finished = false;
		gameOver = minutesWarningPending = false;
		runStartMs = SystemClock.elapsedRealtime();
		running = true;
		prepareWords();
		Activity.instance.resultsScreen2.firstEntry = true;
		Activity.instance.listenScreen2.firstEntry = true;
		return true;
	}
	
	/**
	 * Reads or writes the game in the same order. A turn begun but not scored is saved as not begun,
	 * so the restored game replays it.
	 */
	private void transferGame(boolean writing)
	{
		FileStore prefs = Activity.instance.prefs;
		transferValue(playersOption);
		transferValue(roundsOption);
		transferValue(minutesOption);
		transferValue(recordTimeOption);
		transferValue(listenTimeOption);
		transferIndex(modeOption);
		transferIndex(scoringOption);
		transferIndex(categoryAnnounceOption);
		transferIndex(wordsOption);
		
		// The categories in play
		int count = prefs.transferByte(Activity.instance.wordBank.getSelection().length);
		boolean[] selection = Arrays.copyOf(Activity.instance.wordBank.getSelection(), count);
		for(int i = 0; i < count; i++)
			selection[i] = prefs.transferBoolean(selection[i]);
		
		for(int i = 0; i < 8; i++)
		{
			playerNames[i] = prefs.transferString(playerNames[i]);
			scores[i] = prefs.transferShort(scores[i]);
			previousScores[i] = prefs.transferShort(previousScores[i]);
			secondary[i] = prefs.transferShort(secondary[i]);
		}
		
		int player = currentPlayer, savedRound = round;
		if(!turnScored && --player < 0)
		{
			player = playersOption.getValue() - 1;
			savedRound--;
		}
		player = prefs.transferByte(player + 1) - 1;
		savedRound = prefs.transferByte(savedRound);
		int seconds = prefs.transferShort((int)(getElapsedMs() / 1000));
		extraMinutes = prefs.transferShort(extraMinutes);
		warned = prefs.transferBoolean(warned);
		List<Byte> log = prefs.transferByteList(writing ? turnStats.getData() : new ArrayList<Byte>());
		
		if(!writing)
		{
			Activity.instance.wordBank.setSelection(selection);
			currentPlayer = player;
			round = savedRound;
			elapsedMs = seconds * 1000L;
			turnStats = new SaveDataMessage(log);
		}
	}
	
	// The selectors have no setters, so a loaded value is reached by stepping.
	private void transferValue(NumberSelector option)
	{
		int value = Activity.instance.prefs.transferByte(option.getValue());
		while(value < option.getValue() && option.previous());
		while(value > option.getValue() && option.next());
	}
	
	private void transferIndex(ListSelector option)
	{
		int index = Activity.instance.prefs.transferByte(option.getIndex());
		if(index == option.getIndex())
			return;
		while(option.getIndex() != 0)
			option.previous();
		for(int i = 0; i < index; i++)
			option.next();
	}
	
	/**
	 * The word bank draws from the chosen words of the categories in play.
	 */
	private void prepareWords()
	{
		Activity.instance.wordBank.setMode(wordsOption.getIndex());
		Activity.instance.wordBank.updateCandidates();
	}
	
	private long getElapsedMs()
	{
		return elapsedMs + (running ? SystemClock.elapsedRealtime() - runStartMs : 0);
	}
	
	private long getRemainingMs()
	{
		return (minutesOption.getValue() + extraMinutes) * 60000L - getElapsedMs();
	}
}
