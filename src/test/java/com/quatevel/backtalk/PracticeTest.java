package com.quatevel.backtalk;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioTrack;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Practice (MAP.md job 3). The app is not installed from the store here, so the screen's recorder
 * is cut to 1.5 s and its tracks keep the first 15-s buffers: they play silence of the take's length.
 * The order of the samples is therefore checked on a recorder of the full size.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest
{
	static Activity open()
	{
		// The analytics server is asked for a code at start: keep it on this machine.
		System.setProperty("backtalk.analytics", "http://127.0.0.1:9/");
		HostAudioTrack.written.clear();
		Activity activity = AppHost.start();
		AppHost.tap(activity.mainMenuScreen, "practiceButton");
		return activity;
	}

	/** Runs the host clock in steps and gives the record thread real time to keep up. */
	static void run(long ms) throws InterruptedException
	{
		for (long t = 0; t < ms; t += 100)
		{
			AppHost.idle(100);
			Thread.sleep(50);
		}
	}

	static void ended(AudioRecorder recorder) throws InterruptedException
	{
		for (int i = 0; i < 400 && recorder.isRecording(); i++)
			Thread.sleep(5);
		assertFalse(recorder.isRecording());
	}

	static String dialog()
	{
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	static boolean side(DualChoiceButton controls, String name)
	{
		return (Boolean) AppHost.get(controls, name);
	}

	/** A tap at one end of PLAY; the clock then moves less than a take lasts. */
	static void tap(Widget widget, boolean right)
	{
		float x = right ? widget.bounds.right - 10 : widget.bounds.left + 10;
		AppHost.touch(MotionEvent.ACTION_DOWN, x, widget.bounds.centerY());
		AppHost.touch(MotionEvent.ACTION_UP, x, widget.bounds.centerY());
		AppHost.idle(100);
	}

	@Test
	public void practiceRecordsPlaysShowsWordsAndLogsItsTally() throws Exception
	{
		Activity activity = open();
		PracticeScreen practice = activity.practiceScreen;
		assertSame(practice, activity.currentScreen);
		DualChoiceButton controls = (DualChoiceButton) AppHost.get(practice, "controls");
		Widget rec = (Widget) AppHost.get(practice, "recordButton");
		AppHost.microphone((short) 3000);

		// A tap on REC is too short a take: PLAY stays off.
		AppHost.tap(practice, "recordButton");
		ended(activity.recorder);
		assertEquals("Nothing Recorded", dialog());
		assertFalse(side(controls, "leftEnabled") || side(controls, "rightEnabled"));

		// Held past the 1.5-s cut, the recorder lets go by itself and keeps the take.
		AppHost.touch(MotionEvent.ACTION_DOWN, rec.bounds.centerX(), rec.bounds.centerY());
		for (int i = 0; i < 60 && activity.recorder.isRecording(); i++)
			run(100);
		AppHost.touch(MotionEvent.ACTION_UP, rec.bounds.centerX(), rec.bounds.centerY());
		AppHost.idle(1500);
		assertTrue(activity.recorder.hasRecording);
		assertTrue(side(controls, "leftEnabled") && side(controls, "rightEnabled"));

		// Right plays forward, a second tap stops it; left plays reversed.
		tap(controls, true);
		AudioTrack forward = (AudioTrack) AppHost.get(AppHost.get(activity.recorder, "forwardTrack"), "track");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, forward.getPlayState());
		assertTrue(side(controls, "rightActive"));
		tap(controls, true);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, forward.getPlayState());
		assertFalse(side(controls, "rightActive"));
		tap(controls, false);
		assertEquals(2, HostAudioTrack.written.size());
		// 14 chunks of 0.1 s fit under the cut.
		assertEquals(14 * 4410, HostAudioTrack.written.get(0).length);
		assertEquals(14 * 4410, HostAudioTrack.written.get(1).length);

		// WORD: a word and its reversal, then its hint, then another word.
		SlideCard wordLabel = (SlideCard) AppHost.get(practice, "wordLabel");
		SlideCard hintLabel = (SlideCard) AppHost.get(practice, "hintLabel");
		AppHost.tap(practice, "wordPanel");
		String word = ((TextBlock) AppHost.get(wordLabel, "label")).getText();
		List<String> words = Arrays.asList((String[]) AppHost.get(activity.wordBank, "phoneticHints"));
		List<String> hints = Arrays.asList((String[]) AppHost.get(activity.wordBank, "phoneticAnswers"));
		assertTrue(words.contains(word));
		assertEquals(new StringBuilder(word).reverse().toString(), ((TextBlock) AppHost.get(hintLabel, "label")).getText());
		AppHost.tap(practice, "wordPanel");
		assertEquals(hints.get(words.indexOf(word)), ((TextBlock) AppHost.get(hintLabel, "label")).getText());
		AppHost.tap(practice, "wordPanel");
		word = ((TextBlock) AppHost.get(wordLabel, "label")).getText();
		assertEquals(new StringBuilder(word).reverse().toString(), ((TextBlock) AppHost.get(hintLabel, "label")).getText());

		// Back: the main menu, and the tally in the analytics log: 1 kept (1 s), 1 short,
		// 1 forward, 1 reversed, 1 stop, 3 word taps.
		activity.onBackPressed();
		AppHost.idle(2000);
		assertSame(activity.mainMenuScreen, activity.currentScreen);
		byte[] log = Files.readAllBytes(activity.getFileStreamPath("analytics").toPath());
		byte[] tally = {32, 1, 1, 1, 1, 0, 1, 1, 3};
		assertTrue(new String(log, ISO_8859_1).contains(new String(tally, ISO_8859_1)));
	}

	@Test
	public void recorderJudgesTakesAndReversesTheKeptOnes() throws Exception
	{
		Activity activity = open();
		// A recorder of the full size, as a store install has (15 s, tracks on its own buffers).
		AudioRecorder recorder = new AudioRecorder(44100, 4410);
		DialKnob knob = (DialKnob) AppHost.get(activity.practiceScreen, "recordButton");
		// Too short, too quiet, kept with a boost of 8 (peak under 4000), kept as heard.
		short[] amplitudes = {3000, 0, 3000, 20000};
		long[] holds = {200, 1500, 1000, 1000};
		String[] verdicts = {"Nothing Recorded", "Quiet Recording"};
		for (int k = 0; k < 4; k++)
		{
			AppHost.microphone(amplitudes[k]);
			ShadowDialog.reset();
			recorder.startRecording(knob);
			run(holds[k]);
			assertTrue(recorder.stopRecording());
			assertFalse(recorder.stopRecording());
			ended(recorder);
			assertEquals(k < 2 ? k + 1 : 0, recorder.getErrorCode());
			assertEquals(k >= 2, recorder.hasRecording);
			HostAudioTrack.written.clear();
			if (k < 2)
			{
				assertEquals(verdicts[k], dialog());
				assertEquals(-1, recorder.playForward());
				assertEquals(-1, recorder.playReversed());
				continue;
			}
			assertNull(ShadowDialog.getLatestDialog());
			// The tracks get the take forward, then back to front.
			int ms = recorder.playForward();
			recorder.playReversed();
			short[] forward = HostAudioTrack.written.get(0), reversed = HostAudioTrack.written.get(1);
			assertEquals(forward.length * 1000 / 44100, ms);
			assertTrue(forward.length > 22050);
			short loud = (short) (k == 2 ? 24000 : 20000);
			assertEquals(loud, forward[0]);
			assertEquals(-loud, forward[50]);
			for (int i = 0; i < forward.length; i++)
				assertEquals(forward[forward.length - 1 - i], reversed[i]);
		}
		// Louder between the metered samples than at them: boosted by 16 up to the limit, not past it.
		AppHost.microphone((short) 1500, (short) 3000);
		recorder.startRecording(knob);
		run(1000);
		recorder.stopRecording();
		ended(recorder);
		HostAudioTrack.written.clear();
		recorder.playForward();
		short[] forward = HostAudioTrack.written.get(0);
		assertEquals(24000, forward[0]);
		assertEquals(Short.MAX_VALUE, forward[1]);
		assertEquals(Short.MIN_VALUE, forward[51]);
	}
}
