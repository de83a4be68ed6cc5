/*
 * Drives the running app under Robolectric to check the options dialog, the first-run prompts, and
 * how the lifecycle handles music and recording. The options dialog is opened by tapping the main
 * menu's button strip and read back as the latest AlertDialog. press clicks a button, then idles
 * the host clock 100 ms so the work it posts has run. AppHost.idle moves the host clock, while
 * Thread.sleep gives the record thread real time. A restart takes the controller through pause,
 * stop and destroy and starts a new activity, so only stored state carries over.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backtalk.backtalk.com.backtalk.R;

/** Issue 9: the options dialog, the first-run prompts and the lifecycle, driven through the app. */
@RunWith(RobolectricTestRunner.class)
public class OptionsLifecycleTest
{
	@Test
	public void gearOptionsApplyAtOnceAndAreShownAgainAfterARestart() throws Exception
	{
		Activity activity = AppHost.start();
		AlertDialog options = openOptions(activity);
		assertEquals("Set Options", shadowOf(options).getTitle());
		assertChecked(options, true);
		// Item 2 is toggled and then dropped by the negative button, so the reopened dialog still
		// shows all four items checked.
		shadowOf(options).clickOnItem(2);
		press(options, AlertDialog.BUTTON_NEGATIVE);
		options = openOptions(activity);
		assertChecked(options, true);
		// The neutral button starts an activity viewing the privacy policy page.
		press(options, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://www.app-maker.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());

		options = openOptions(activity);
		// Clicking each item turns all four options off, and the positive button applies them at
		// once.
		for (int i = 0; i < 4; i++)
			shadowOf(options).clickOnItem(i);
		press(options, AlertDialog.BUTTON_POSITIVE);
		assertFalse("music off", music(activity).isPlaying());
		SoundPool pool = (SoundPool) AppHost.get(activity.sounds, "pool");
		// Cleared so the sound check below sees only what the PRACTICE press plays.
		shadowOf(pool).clearPlayed();
		Widget practice = (Widget) AppHost.get(activity.mainMenuScreen, "practiceButton");
		AppHost.touch(MotionEvent.ACTION_DOWN, practice.bounds.centerX(), practice.bounds.centerY());
		assertTrue("no transitions: the next screen is up at once", activity.practiceScreen.active);
		assertFalse("no sounds", shadowOf(pool).wasResourcePlayed(R.raw.sfx_click));
		AppHost.touch(MotionEvent.ACTION_UP, practice.bounds.centerX(), practice.bounds.centerY());
		// Silence is kept in a take once Remove Silence is off.
		AppHost.microphone((short) 0);
		Widget rec = startTake(activity, 1200);
		Thread.sleep(200);
		AppHost.touch(MotionEvent.ACTION_UP, rec.bounds.centerX(), rec.bounds.centerY());
		assertEquals(1000, activity.recorder.getRecordedMillis());

		// After a full teardown and a new start, the options read back from storage are all off.
		AppHost.controller.pause().stop().destroy();
		assertChecked(openOptions(AppHost.start()), false);
	}

	@Test
	public void firstRunShowsPrivacyPolicyAndTheStoreMessageAfter15s()
	{
		Activity activity = AppHost.start();
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Privacy Policy", shadowOf(privacy).getTitle());
		press(privacy, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://www.app-maker.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue("View Policy keeps the dialog", privacy.isShowing());
		// Nine seconds on, the policy dialog is still the latest; one more second brings the next
		// message.
		AppHost.idle(9000);
		assertSame(privacy, ShadowAlertDialog.getLatestAlertDialog());
		AppHost.idle(1000);
		// The buffer check that follows expects sampleRate / 2 * 3 samples, which is 66150 at
		// 44100 Hz, or 1.5 s.
		assertEquals("MANGLER ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Not installed from the store: takes are cut to 1.5 s.
		assertEquals(activity.micInfo.sampleRate / 2 * 3, ((short[]) AppHost.get(activity.recorder, "recordBuffer")).length);
	}

	@Test
	public void pauseAndResumeFadeTheMusicPauseStopsTheTakeBackWalksTheStack() throws Exception
	{
		Activity activity = AppHost.start();
		MediaPlayer music = music(activity);
		assertEquals(1f, shadowOf(music).getLeftVolume(), 0.01f);
		// Pausing fades the music to volume 0 over a second of host clock and stops playback;
		// resuming fades it back to 1.
		AppHost.controller.pause();
		AppHost.idle(1000);
		assertFalse("faded out", music.isPlaying());
		assertEquals(0f, shadowOf(music).getLeftVolume(), 0.01f);
		AppHost.controller.resume();
		AppHost.idle(1000);
		assertTrue("faded back", music.isPlaying());
		assertEquals(1f, shadowOf(music).getLeftVolume(), 0.01f);

		AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// The becoming-noisy broadcast, as sent when headphones are unplugged, takes the music
		// stream from 9 to 4.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		AppHost.idle(100);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		AppHost.tap(activity.mainMenuScreen, "practiceButton");
		AppHost.microphone((short) 8000);
		startTake(activity, 600);
		assertTrue(activity.recorder.isRecording());
		// Pausing mid-take stops the recorder; the real 200 ms sleep lets the record thread stop.
		AppHost.controller.pause();
		Thread.sleep(200);
		assertFalse("pause stops the take", activity.recorder.isRecording());
		AppHost.controller.resume();
		// Back from practice lands on the main menu after 1.5 s of host clock; back again finishes
		// the activity.
		activity.onBackPressed();
		AppHost.idle(1500);
		assertSame(activity.mainMenuScreen, activity.currentScreen);
		activity.onBackPressed();
		assertTrue("back leaves the app from the main menu", activity.isFinishing());
	}

	/** Holds REC for ms of the clock, giving the take's thread real time to start and to catch up. */
	private static Widget startTake(Activity activity, int ms) throws InterruptedException
	{
		Widget rec = (Widget) AppHost.get(activity.practiceScreen, "recordButton");
		AppHost.touch(MotionEvent.ACTION_DOWN, rec.bounds.centerX(), rec.bounds.centerY());
		// Real time comes first, so the record thread has started before the host clock moves.
		Thread.sleep(200);
		AppHost.idle(ms);
		return rec;
	}

	private static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		AppHost.idle(100);
	}

	private static MediaPlayer music(Activity activity)
	{
		return (MediaPlayer) AppHost.get(activity.music, "player");
	}

	private static AlertDialog openOptions(Activity activity)
	{
		AppHost.tap(activity.mainMenuScreen, "buttonStrip");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertChecked(AlertDialog options, boolean checked)
	{
		for (int i = 0; i < 4; i++)
			assertEquals("option " + i, checked, options.getListView().isItemChecked(i));
	}
}
