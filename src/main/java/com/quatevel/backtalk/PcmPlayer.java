/*
 * Plays a 16-bit mono PCM clip, held as shorts or bytes, through a static-mode AudioTrack that is
 * built on first play and replayed from the start on later calls. setSampleCount picks how much of
 * the data is used and releases the track, so the next play rebuilds it.
 */
package com.quatevel.backtalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class PcmPlayer {
	private byte[] byteData;
	private short[] shortData;
	private int sampleRate;
	private int sampleCount;
	private boolean loop;
	private AudioTrack track;

	PcmPlayer(short[] pcmData, int sampleRate, boolean loop) {
		shortData = pcmData;
		this.sampleRate = sampleRate;
		this.loop = loop;
	}

	/**
	 * <p>Byte constructor has limited features for older devices.</p>
	 */
	PcmPlayer(byte[] pcmData, int sampleRate, boolean loop) {
		byteData = pcmData;
		this.sampleRate = sampleRate;
		this.loop = loop;
	}

	void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
		stop();
	}

	void stop() {
		if (track != null) {
			track.pause();
			track.flush();
			track.release();
			track = null;
		}
	}

	int play() {
		// Clips of 10 samples or fewer are not played, though a duration is still returned.
		if (sampleCount > 10) {
			if (track == null) {
				Activity.instance.recorder.stopRecording();

				track = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				byteData == null ? sampleCount * 2 : sampleCount,
				AudioTrack.MODE_STATIC);

				if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
					if (byteData == null) {
						if (loop) {
							// With loop set, the last sampleCount samples are written instead of
							// the first.
							track.write(shortData, shortData.length - sampleCount, sampleCount);
						} else {
							track.write(shortData, 0, sampleCount);
						}
					} else {
						if (loop) {
							track.write(byteData, byteData.length - sampleCount, sampleCount);
						} else {
							track.write(byteData, 0, sampleCount);
						}
					}

					track.play();
				} else {
					track.release();
					track = null;
					Activity.instance.dialogs.showMessage(Dimens.playbackErrorMessage);
					new ByteCommand((byte) 101);
				}
			} else if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
				pause();

				// On old SDKs pause has already released the track, so this recursive call builds
				// a new one.
				if (Activity.instance.isOldSdk) {
					play();
				} else {
					track.reloadStaticData();
					track.play();
				}
			}
		}

		if (byteData == null) {
			// Both branches give milliseconds. 22050 shorts at 44100 Hz give 500; for byte data
			// the count is in bytes, two per sample, so 44100 bytes also give 500.
			return (sampleCount * 1000 / sampleRate);
		} else {
			return (sampleCount * 500 / sampleRate);
		}
	}

	void pause() {
		if (track != null) {
			if (Activity.instance.isOldSdk) {
				stop();
			} else {
				track.pause();
				track.flush();
			}
		}
	}
}
