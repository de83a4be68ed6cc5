/*
 * Static helpers for strings and arrays, a calendar check, window setup, and finding a microphone
 * sample rate the device accepts.
 */
package com.quatevel.backtalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.Window;

import java.util.Calendar;

class Utils {

	/**
	 * <p>Detect April Fool's Day</p>
	 */
	static boolean isAprilFools() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.MONTH) == Calendar.APRIL && cal.get(Calendar.DAY_OF_MONTH) == 1;
	}

	/**
	 * <p>Reverse a string.</p>
	 */
	static String reverse2(String s) {
		return (new StringBuilder(s)).reverse().toString();
	}

	/**
	 * <p>Count occurrences of a given char.</p>
	 */
	public static int countChar(String str, char c) {
		int count = 0;

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c){
				count++;
			}
		}

		return count;
	}

	static boolean containsString(String[] strings, String candidate) {
		for (int i = 0; i < strings.length; ++i) {
			if (strings[i].equals(candidate)) return true;
		}

		return false;
	}

	static boolean containsChar(char[] chars, char candidate) {
		for (int i = 0; i < chars.length; ++i) {
			if (chars[i] == candidate) return true;
		}

		return false;
	}

	/**
	 * <p>Decode int data into a string.</p>
	 */
	static String intsToString(int[] values) {
		StringBuilder out = new StringBuilder();

		for (int i = 0; i < values.length; ++i) {
			// Each value is halved by a right shift and lowered by 5 to give a character code, so
			// 140 becomes 65.
			out.append((char)((values[i] >> 1) - 5));
		}

		return out.toString();
	}

	static String swapPairs(String dirty) {
		StringBuilder out = new StringBuilder();
		int length = dirty.length();

		// Swaps each pair, then reverses the whole result: "abcd" becomes "badc", then "cdab". The
		// length must be even, or charAt(i + 1) runs past the end.
		for (int i = 0; i < length; i += 2) {
			out.append(dirty.charAt(i + 1));
			out.append(dirty.charAt(i));
		}

		out.reverse();

		return out.toString();
	}

	static void requestNoTitle(Activity a) {
		// Android accepts this only before the activity's content view is set.
		a.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * <p>Find recording params supported by device.</p>
	 */
	static AudioConfig findAudioRate() {
		int audioRate = -1;
		int bufferSize = -1;
		// Rates are tried in this order; the first one that initializes wins.
		int[] rates = {44100, 22050, 11025, 48000, 32000, 16000, 8000, 96000};

		// Each probe recorder is released at once, and a rate that fails to initialize or throws
		// is skipped. At 44100 Hz the probe uses 8820 and the returned bufferSize is 4410. If no
		// rate works, both values stay -1.
		for (int i = 0; i < rates.length; ++i) {
			try {
				int recBufSize = (int)(rates[i] * 0.2); // 5th second
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recBufSize);
				boolean initialized = record.getState() == AudioRecord.STATE_INITIALIZED;
				record.release();
				if (!initialized) continue;
				audioRate = rates[i];
				bufferSize = (int)(rates[i] * 0.1);  // 10th second
				return new AudioConfig(audioRate, bufferSize);
			} catch (Exception e) {
				continue;
			}
		}

		return new AudioConfig(audioRate, bufferSize);
	}

	/**
	 * Pairs the chosen sample rate with its buffer size; both are -1 when probing failed.
	 */
	static class AudioConfig {
		int sampleRate;
		int bufferSize;

		AudioConfig(int s, int b) {
			sampleRate = s;
			bufferSize = b;
		}
	}
}
