package com.quatevel.backtalk;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * The looping background track (raw resource "music"). Its volume fades toward a target level
 * on its own Handler; at volume 0 the track pauses, and a fade above 0 resumes it.
 */
class MusicPlayer
{
	private static final int STEP_MS = 25;

	private final Handler handler = new Handler();
	private final float initialLevel;
	private MediaPlayer player;
	private boolean enabled;
	private float volume = 0;
	private float target;
	private float speed = 1; // level units per second

	/**
	 * level: the starting target (0..1). Nothing plays while enabled (the Music option) is false.
	 * aprilFools is accepted but there is only one track, so it changes nothing.
	 */
	MusicPlayer(float level, boolean enabled, boolean aprilFools)
	{
		initialLevel = level;
		target = level;
		this.enabled = enabled;
		int resourceId = Activity.instance.getResources().getIdentifier("music", "raw", "backtalk.backtalk.com.backtalk");
		player = MediaPlayer.create(Activity.instance, resourceId);
		player.setLooping(true);
		player.setVolume(0, 0);
		fadeTo(level, 1, false);
	}

	/**
	 * Fades to level (0..1) at speed level units per second; 4 is a quarter-second fade from full.
	 * Every caller passes the flag, but nothing shows what it should change, so it is unused.
	 */
	void fadeTo(float level, int speed, boolean flag)
	{
		target = level;
		this.speed = speed;
		handler.removeCallbacks(step);
		if (enabled)
		{
			if (target > 0 && !player.isPlaying())
				player.start();
			handler.post(step);
		}
	}

	/**
	 * The level being faded to, not the current volume.
	 */
	float getTargetVolume()
	{
		return target;
	}

	/**
	 * Back to the starting state: the track rewinds and fades to the initial level.
	 */
	void reset()
	{
		player.seekTo(0);
		fadeTo(initialLevel, 1, false);
	}

	/**
	 * Off pauses at once and keeps the target; on resumes and fades back to it.
	 */
	void setEnabled(boolean enabled)
	{
		if (enabled == this.enabled)
			return;
		this.enabled = enabled;
		if (enabled)
		{
			fadeTo(target, 1, false);
		}
		else
		{
			handler.removeCallbacks(step);
			if (player.isPlaying())
				player.pause();
			volume = 0;
			player.setVolume(0, 0);
		}
	}

	void stopMusic()
	{
		handler.removeCallbacks(step);
		player.stop();
		player.release();
		player = null;
	}

	private final Runnable step = new Runnable()
	{
		public void run()
		{
			float delta = speed * STEP_MS / 1000f;
			if (Math.abs(target - volume) <= delta)
				volume = target;
			else
				volume += (target > volume) ? delta : -delta;
			player.setVolume(volume, volume);

			if (volume != target)
				handler.postDelayed(this, STEP_MS);
			else if (volume <= 0 && player.isPlaying())
				player.pause();
		}
	};
}
