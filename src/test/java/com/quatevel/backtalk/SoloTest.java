/*
 * Plays solo campaigns through the app's own screens under Robolectric, on a fixed 360x640 dp
 * portrait screen so that grid taps computed from Dimens land on known cells. Before the app
 * starts, clips registers decodable tones for named word clips and save writes stored files for
 * the app to read at start-up. Each test taps through SOLO PLAY, a campaign and its five-column
 * grid, records and types answers, and then checks screens, labels and cell colors read from
 * private fields through AppHost.get.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import backtalk.backtalk.com.backtalk.R;

/** Solo campaigns (job 4) from the start, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SoloTest
{
	static final int WHITE = 0xFFFFFFFF, RED = 0xFFBF281A, GREEN = 0xFF79BF1A;

	@Test
	public void playsAWordOfACampaign() throws Exception
	{
		clips("cat", "dog");
		Activity activity = AppHost.start();
		ProgressBar[] campaigns = openCampaign(0);
		assertEquals(4, campaigns.length);
		assertEquals("ANIMALS", activity.playScreen.title);
		SoundPool sounds = (SoundPool) AppHost.get(activity.sounds, "pool");
		// Cell 11 starts locked, so tapping it only plays the error sound and the grid stays up.
		tapCell(11);
		assertTrue("a locked cell sounds the error", shadowOf(sounds).wasResourcePlayed(R.raw.sfx_gray));
		assertSame(activity.playScreen, activity.currentScreen);

		tapCell(1);
		assertEquals("WORD 1", activity.recordScreen.title);
		DualChoiceButton play = (DualChoiceButton) AppHost.get(activity.recordScreen, "playButton");
		// This taps the left end of PLAY before any take exists; after a second of host clock the
		// first line reads PRESS RECORD.
		AppHost.tap(play.bounds.left + 20, play.bounds.centerY());
		AppHost.idle(1000);
		assertEquals("the decoded word played reversed", "PRESS RECORD", text(activity.recordScreen, "line1Label"));
		record(activity);
		AppHost.tap(play.bounds.right - 20, play.bounds.centerY());
		assertEquals("TRY TO", text(activity.recordScreen, "line1Label"));

		// A wrong answer turns cell 1 red and TRY AGAIN goes back to the record screen. The right
		// answer turns the cell green and unlocks cell 11.
		answer(activity, "dog");
		assertEquals("WRONG", text(activity.resultScreen, "resultLabel"));
		assertEquals(RED, cellColor(activity, 1));
		AppHost.tap(activity.resultScreen, "tryAgainButton");
		assertSame(activity.recordScreen, activity.currentScreen);
		answer(activity, "cat");
		assertEquals("CORRECT", text(activity.resultScreen, "resultLabel"));
		assertEquals(GREEN, cellColor(activity, 1));
		assertEquals("the next locked cell opens", WHITE, cellColor(activity, 11));
		AppHost.tap(activity.resultScreen, "nextButton");
		assertEquals("WORD 2", activity.recordScreen.title);

		activity.onBackPressed();
		AppHost.idle(1500);
		assertSame(activity.playScreen, activity.currentScreen);
		activity.onBackPressed();
		AppHost.idle(1500);
		// Pressing back twice, each time with 1.5 s of host clock, reaches the campaign list,
		// whose first bar now shows one word solved.
		assertEquals(1, AppHost.get(campaigns[0], "progress"));
	}

	/** Saved progress: 99 solved, cell 25 open; cells past 25 wait for the level pack. */
	@Test
	public void finishingTheHundredthWordCongratulatesOnce() throws Exception
	{
		// The string holds 100 marks, one per cell. Only the mark at index 24 differs, which makes
		// cell 25 the open one.
		save("vc0", "3".repeat(24) + "1" + "3".repeat(75));
		clips("crow");
		Activity activity = AppHost.start();
		ProgressBar[] campaigns = openCampaign(0);
		assertEquals(99, AppHost.get(campaigns[0], "progress"));
		tapCell(30);
		assertSame("a cell of the level pack offers it", activity.upgradeScreens[0], activity.currentScreen);
		activity.onBackPressed();
		AppHost.idle(1500);

		String word = ((String[][]) AppHost.get(activity.levelData, "words"))[0][24];
		tapCell(25);
		// This is the word with its first letter replaced by X, so FINISH leads back to the grid
		// rather than to the congratulations screen.
		answer(activity, "X" + word.substring(1));
		AppHost.tap(activity.resultScreen, "finishButton");
		assertSame("a wrong last word finishes to the grid", activity.playScreen, activity.currentScreen);
		tapCell(25);
		answer(activity, word);
		AppHost.tap(activity.resultScreen, "finishButton");
		assertSame(activity.congratulationsScreen, activity.currentScreen);

		AppHost.idle(4000);
		AppHost.tap(activity.congratulationsScreen, "okayButton");
		assertSame(activity.campaignScreen, activity.currentScreen);
		AppHost.tap(campaigns[0].bounds.centerX(), campaigns[0].bounds.centerY());
		tapCell(25);
		answer(activity, word);
		AppHost.tap(activity.resultScreen, "finishButton");
		assertSame("congratulations come once", activity.playScreen, activity.currentScreen);
	}

	@Test
	public void moreThan40CorrectAnswersPromptForFeedbackOnceAtTheNextStart() throws Exception
	{
		save("vk", "ABCDE"); // the analytics server gave its code on an earlier run
		Activity activity = AppHost.start();
		LevelData levels = activity.levelData;
		openCampaign(0);
		String[][] words = (String[][]) AppHost.get(levels, "words");
		// Gives 41 correct answers across levels. Each n selects level n / 25 and cell n % 25 + 1,
		// so n = 40 reveals cell 16 of level 1 and answers words[1][15].
		for (int n = 0; n < 41; n++)
		{
			levels.setLevel(n / 25);
			levels.revealWord(n % 25 + 1);
			levels.checkAnswer(words[n / 25][n % 25]);
		}
		// The prompt appears only at a later start, and only once over two restarts.
		assertEquals(0, feedbackPrompts());
		restart();
		assertEquals(1, feedbackPrompts());
		restart();
		assertEquals(1, feedbackPrompts());
	}

	@Test
	public void aTapPastTheLastColumnOpensThatRowsLastCell()
	{
		Activity activity = AppHost.start();
		openCampaign(0);
		// Pressed on the last column and lifted past the grid's edge: still that row's last cell.
		float y = Dimens.sideMargin + Dimens.topInset + 10;
		// The press goes down inside the last column of the first row and lifts at the screen's
		// right edge; the cell still opens as WORD 5.
		AppHost.touch(MotionEvent.ACTION_DOWN, Dimens.screenWidth - 60, y);
		AppHost.touch(MotionEvent.ACTION_UP, Dimens.screenWidth - 1, y);
		AppHost.idle(1500);
		assertEquals("WORD 5", activity.recordScreen.title);
	}

	/** SOLO PLAY, then campaign i: its level grid. */
	static ProgressBar[] openCampaign(int i)
	{
		AppHost.tap(Activity.instance.mainMenuScreen, "soloButton");
		ProgressBar[] campaigns = (ProgressBar[]) AppHost.get(Activity.instance.campaignScreen, "campaignButtons");
		AppHost.tap(campaigns[i].bounds.centerX(), campaigns[i].bounds.centerY());
		return campaigns;
	}

	static void restart()
	{
		// The lifecycle runs through pause, stop and destroy before a new activity starts; 2 s of
		// host clock then lets its start-up work run.
		AppHost.controller.pause().stop().destroy();
		AppHost.start();
		AppHost.idle(2000);
	}

	static int feedbackPrompts()
	{
		int count = 0;
		// Counts every dialog shown so far in the test, so prompts from earlier activities count
		// too; each shown dialog is cast to AlertDialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if ("one-time message".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				count++;
		return count;
	}

	/** The decoder hands back half a second of tone for each named clip, as Robolectric's codec. */
	static void clips(String... names) throws Exception
	{
		// File descriptors become keys of the form raw@offset, so each raw resource is told apart
		// by its start offset. The vorbis decoder copies its input straight to its output.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
		ShadowMediaCodec.addDecoder("audio/vorbis", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// 44100 bytes of 16-bit mono PCM make 22050 samples, half a second at 44100 Hz. In
		// little-endian order, byte i + 1 is the high byte, so each sample is ±40 × 256 = ±10240,
		// and the sign switches every 50 samples.
		byte[] pcm = new byte[44100];
		for (int i = 0; i < pcm.length; i += 2)
			pcm[i + 1] = (byte) (i % 200 < 100 ? 40 : -40);
		for (String name : names)
		{
			AssetFileDescriptor file = res.openRawResourceFd(res.getIdentifier(name, "raw", "backtalk.backtalk.com.backtalk"));
			ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
					MediaFormat.createAudioFormat("audio/vorbis", 44100, 1), pcm);
		}
	}

	/** A saved string as FileStore writes it. */
	static void save(String file, String text) throws java.io.IOException
	{
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE))
		{
			// Writes a zero byte, then the length in one byte, then the ASCII text. This covers
			// texts of up to 255 characters, such as the 100-character progress string.
			out.write(new byte[] {0, (byte) text.length()});
			out.write(text.getBytes(StandardCharsets.US_ASCII));
		}
	}

	static void tapCell(int n)
	{
		// Cells run five to a row, one gutter apart. Cell 7, for example, is column 6 % 5 = 1 and
		// row 6 / 5 = 1, and it is tapped 10 px into its row.
		AppHost.tap(Dimens.sideMargin + (n - 1) % 5 * Dimens.gutter, Dimens.sideMargin + (n - 1) / 5 * Dimens.gutter + Dimens.topInset + 10);
	}

	static int cellColor(Activity activity, int n)
	{
		TextBlock[] cells = (TextBlock[]) AppHost.get(activity.playScreen.wordList, "cells");
		return ((Paint) AppHost.get(cells[n - 1], "paint")).getColor();
	}

	static String text(Object screen, String label)
	{
		return ((TextBlock) AppHost.get(AppHost.get(screen, label), "label")).getText();
	}

	/** Holds REC until the recorder has taken in a second of the microphone's tone. */
	static void record(Activity activity) throws InterruptedException
	{
		AppHost.microphone((short) 3000);
		AppHost.holdRecord(activity.recordScreen);
		AppHost.idle(1500);
	}

	/**
	 * Types an answer: ANSWER opens the keyboard, the window shrinks (the root view is measured
	 * shorter, as ResizeLayout sees it), the text is typed, the window grows back and OKAY is tapped.
	 */
	static void answer(Activity activity, String typed)
	{
		AppHost.tap(activity.recordScreen, "answerButton");
		AppHost.type(typed);
		// 1.5 s of host clock lets the window shrink and grow back before OKAY is tapped; 1 s more
		// then lets the result screen take over.
		AppHost.idle(1500);
		AppHost.tap(activity.recordScreen, "okayButton");
		AppHost.idle(1000);
	}
}
