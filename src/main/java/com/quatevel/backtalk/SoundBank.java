/*
 * Loads thirteen effect clips into a SoundPool on a background AsyncTask and exposes each under
 * one or more alias fields. The SoundClip objects exist from construction, and loading fills them
 * in with init, so aliases taken earlier see the loaded clips; until then a clip is disabled and
 * play does nothing. Music is a single MediaPlayer chosen by raw resource name.
 */
package com.quatevel.backtalk;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;

import backtalk.backtalk.com.backtalk.R;

class SoundBank {
	private SoundPool pool;
	SoundClip sfxBuzz = new SoundClip();
	SoundClip sfxCorrect = new SoundClip();
	SoundClip sfxComplete = new SoundClip();
	SoundClip sfxClick = new SoundClip();
	SoundClip sfxClack = new SoundClip();
	SoundClip sfxUp = new SoundClip();
	SoundClip sfxDown = new SoundClip();
	SoundClip sfxIncrement = new SoundClip();
	SoundClip sfxSlide = new SoundClip();
	SoundClip sfxWoosh1 = new SoundClip();
	SoundClip sfxWoosh2 = new SoundClip();
	SoundClip sfxWoosh3 = new SoundClip();
	SoundClip sfxGray = new SoundClip();
	// Names the screens use for the same clips.
	SoundClip openSound = sfxWoosh1, swooshClip = sfxWoosh1;
	SoundClip closeSound = sfxWoosh2, fadeSound = sfxWoosh2;
	SoundClip slideSound = sfxWoosh3;
	SoundClip clickSound = sfxClick, clickCue = sfxClick, feedback = sfxClick, hintSound = sfxClick, deniedSound = sfxGray, errorSound = sfxGray;
	SoundClip wrongSound = sfxBuzz, finishSound = sfxBuzz, correctSound = sfxCorrect, winSound = sfxComplete;
	SoundClip offSound = sfxClack, confirmSound = sfxClack, selectSound = sfxUp, startCue = sfxUp, backSound = sfxDown, stopCue = sfxDown;
	SoundClip tickSound = sfxSlide;
	private MediaPlayer music;
	private String musicName;

	SoundBank() {
		new SoundLoadTask(this).execute(new Boolean[]{true});
	}

	/**
	 * <p>Load sound files into SoundPool.</p>
	 */
	private static void loadSounds(SoundBank c) {
		// API 21 and later use the builder with four streams; older devices get the deprecated
		// constructor with two.
		if (Build.VERSION.SDK_INT >= 21) {
			AudioAttributes attr = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
			.setLegacyStreamType(AudioManager.STREAM_MUSIC)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();

			c.pool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(4).build();
		} else {
			c.pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		}

		SoundPool pool = c.pool;

		loadSound(0.67f, pool, c.sfxBuzz, R.raw.sfx_buzz);
		loadSound(0.55f, pool, c.sfxCorrect, R.raw.sfx_correct);
		loadSound(0.6f, pool, c.sfxComplete, R.raw.sfx_complete);
		loadSound(0.67f, pool, c.sfxClack, R.raw.sfx_clack);
		loadSound(0.75f, pool, c.sfxClick, R.raw.sfx_click);
		loadSound(0.67f, pool, c.sfxDown, R.raw.sfx_down);
		loadSound(0.67f, pool, c.sfxUp, R.raw.sfx_up);
		loadSound(0.67f, pool, c.sfxIncrement, R.raw.sfx_increment);
		loadSound(0.33f, pool, c.sfxSlide, R.raw.sfx_slide);
		loadSound(0.9f, pool, c.sfxWoosh1, R.raw.sfx_woosh1);
		loadSound(0.9f, pool, c.sfxWoosh2, R.raw.sfx_woosh2);
		loadSound(0.9f, pool, c.sfxWoosh3, R.raw.sfx_woosh3);
		loadSound(0.67f, pool, c.sfxGray, R.raw.sfx_gray);
	}

	private static void loadSound(float originalVolume, SoundPool pool, SoundClip destination, int resourceId) {
		// Every clip plays at half its listed volume, so 0.67 becomes 0.335, loaded with priority
		// 1.
		destination.init(originalVolume * 0.5f, pool, pool.load(Activity.instance, resourceId, 1));
	}
	// End sound

	// Begin music
	/**
	 * <p>Play a raw resource by name through the MediaPlayer.</p>
	 */
	int playNamed(String name, int resumePosition) {
		// Starting music always pauses the recorder's tracks and the loaded word first.
		Activity.instance.recorder.stopPlayback();
		Activity.instance.sampleLoader.stop();

		if (music != null) {
			// Asking again for the current track seeks and restarts it rather than reloading; any
			// other name stops and releases the old player first. Both paths return the duration
			// in milliseconds.
			if (musicName.equals(name)) {
				music.pause();
				music.seekTo(resumePosition);
				music.start();
				return (music.getDuration());
			}

			music.stop();
			music.release();
		}

		musicName = name;
		int resourceId = Activity.instance.getResources().getIdentifier(name, "raw", "backtalk.backtalk.com.backtalk");
		music = MediaPlayer.create(Activity.instance, resourceId);
		music.setAudioStreamType(AudioManager.STREAM_MUSIC);
		music.setVolume(0.8f, 0.8f);
		music.seekTo(resumePosition);
		music.start();
		return (music.getDuration());
	}

	void buzz() { sfxBuzz.play(); }

	void pauseMusic() {
		if (music != null) {
			music.pause();
		}
	}

	/**
	 * Ducked level 0.15; restoreMusicVolume and playNamed both use 0.8 as normal.
	 */
	void duckMusic() {
		if (music != null) {
			music.setVolume(0.15f, 0.15f);
		}
	}

	void restoreMusicVolume() {
		if (music != null) {
			music.setVolume(0.8f, 0.8f);
		}
	}
	// End music

	/**
	 * <p>Asynchronously load sound effects.</p>
	 */
	private static class SoundLoadTask extends AsyncTask {
		/**
		 * With the raw AsyncTask, execute receives the Boolean array itself as its varargs array,
		 * which is why doInBackground can cast to Boolean[]. The flag is never read, and loading
		 * always reports true to a completion step that does nothing.
		 */
		private SoundBank c;

		@Override
		protected Object doInBackground(Object[] objects) {
			return runLoading((Boolean[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onLoaded((Boolean) o);
		}

		SoundLoadTask(SoundBank container) {
			c = container;
		}

		protected Boolean runLoading(Boolean... waitFlag) {
			loadSounds(c);
			return true;
		}

		protected void onLoaded(Boolean success) {
			// nothing to do
		}
	}
}
