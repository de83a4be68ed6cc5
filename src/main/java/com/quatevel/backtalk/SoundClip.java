package com.quatevel.backtalk;

import android.media.SoundPool;

class SoundClip {
	private int soundId;
	private SoundPool pool;
	private float volume = 0;
	private boolean enabled = false;

	/**
	 * Until init runs, enabled is false and play() does nothing.
	 */
	void init(float volume, SoundPool pool, int soundId) {
		this.soundId = soundId;
		this.pool = pool;
		this.volume = volume;
		enabled = true;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void play() {
		if (enabled && Activity.instance.soundEnabled) {
			pool.play(soundId, volume, volume, 0, 0, 1);
		}
	}

	/**
	 * Needs both transitions and sound enabled; play() checks enabled again when it runs.
	 */
	void playDelayed(int timeout) {
		if (Activity.instance.transitionsEnabled && Activity.instance.soundEnabled) {
			Activity.instance.handler.postDelayed(new DelayedPlay(), timeout);
		}
	}

	void play(int delay) { playDelayed(delay); }
	void at(int delay) { playDelayed(delay); }
	void start(int delay) { playDelayed(delay); }

	/**
	 * Cancels every delayed clip play still pending.
	 */
	void stop() {
		Activity.instance.handler.removeCallbacksAndMessages(null);
	}

	/**
	 * <p>Play sound after an interval</p>
	 */
	private class DelayedPlay implements Runnable {
		@Override
		public void run() {
			play();
		}
	}
}
