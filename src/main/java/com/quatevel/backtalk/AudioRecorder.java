/*
 * Records mono 16-bit PCM from the microphone on a background thread into recordBuffer, copying
 * each chunk back to front into reversedBuffer so two PcmPlayer instances can play the take
 * forward or reversed. startRecording opens the AudioRecord and starts the thread. stopRecording
 * interrupts the thread and sorts the take into too short, too quiet or usable, and only a usable
 * take sets the players' sample counts and hasRecording. The thread and the UI share writeIndex,
 * peakLevel, quietCount and level through volatile fields, and level reaches the dial through
 * levelUpdater posted to the main handler.
 */
package com.quatevel.backtalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

class AudioRecorder {
	private AudioRecord recorder;
	private int sampleRate;
	private int bufferSize;
	private short[] recordBuffer;
	private short[] reversedBuffer;
	private PcmPlayer forwardTrack;
	private PcmPlayer reverseTrack;
	/**
	 * Next free slot in recordBuffer, which is also the length of the take in samples.
	 */
	private volatile int writeIndex;
	/**
	 * Largest absolute amplitude seen in the take so far; it picks the boost and decides the
	 * too-quiet case.
	 */
	private volatile int peakLevel;
	/**
	 * Number of chunks dropped as silence; getSilentDuration turns it into seconds.
	 */
	private volatile int quietCount;
	private Thread recordThread;
	private DialKnob listener;
	/**
	 * Latest meter value for the dial; -1 is posted when the take ends.
	 */
	private volatile int level;
	/**
	 * 0 after reset, 1 when the take was too short, 2 when it was too quiet; getErrorCode returns
	 * it.
	 */
	private int state;
	boolean hasRecording = false;
	/**
	 * Lets stopRecording act only once for each started session.
	 */
	private boolean idle = true;
	/**
	 * True from thread start until its loop exits; playback is refused while it is set.
	 */
	private volatile boolean recording;
	private Runnable levelUpdater = new Runnable() {
		public void run() {
			listener.setLevel(level);	
		}
	};

	AudioRecorder(int sampleRate, int bufferSize) {
		this.sampleRate = sampleRate;
		this.bufferSize = bufferSize;
		
		// A sample rate of -1 leaves the buffers and tracks null. reset and stopPlayback check for
		// this before touching the tracks.
		if(this.sampleRate != -1) {
			// Room for 15 seconds of samples, e.g. 44100 * 15 = 661500 shorts per buffer.
			recordBuffer =  new short[sampleRate * 15];
			reversedBuffer =  new short[sampleRate * 15];
			forwardTrack = new PcmPlayer(recordBuffer, sampleRate, false);
			reverseTrack = new PcmPlayer(reversedBuffer, sampleRate, true);
		}
	}

	void resizeBuffers() {
		// Room for 1.5 seconds, e.g. 44100 / 2 * 3 = 66150 samples.
		recordBuffer =  new short[(sampleRate / 2) * 3];
		reversedBuffer =  new short[(sampleRate / 2) * 3];
	}
	
	void reset() {
		state = 0;
		hasRecording = false;
		if(sampleRate!=-1) {
			forwardTrack.stop();
			reverseTrack.stop();
			writeIndex = 0;
		}	
	}

	void startRecording(DialKnob dial) {
		// A non-null recorder means a session is running, so a second call does nothing.
		if(recorder == null) {
			stopPlayback();
			
			Activity.instance.sounds.pauseMusic();
			listener = dial;
			reset();

			try {
				// bufferSize * 2 bytes, because each 16-bit sample takes two bytes, so this is one
				// chunk of bufferSize samples.
				recorder = new AudioRecord(
					MediaRecorder.AudioSource.MIC,
					sampleRate, 
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize * 2);
			} catch(Exception _ex) {
				idle = true;
				Activity.instance.dialogs.showMessage(Dimens.recordStartErrorMessage);
				new ByteCommand((byte)100);	
				return;
			}
	
			// Construction can return without an exception yet leave the recorder uninitialized;
			// the else branch releases it and reports the same error.
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				idle = false;
				listener.setLevel(0);
				Activity.instance.sounds.duckMusic();
				Activity.instance.sounds.startCue.play();
				recording = true;
				recordThread = new Thread(new Runnable() {
					public void run() {
						recorder.startRecording();
						// revIndex starts at the last slot and drops one chunk for each kept
						// chunk, so sample i lands at length - 1 - i.
						int revIndex = reversedBuffer.length - 1;
						int quietCountdown = 0;
						peakLevel = 0;
						quietCount = 0;
						while (true) {
							// Ends on an interrupt from stopRecording(), or when the next chunk would reach
							// the end of recordBuffer.
							if(Thread.currentThread().isInterrupted() || writeIndex + bufferSize >= recordBuffer.length) {
								// Only a full buffer sends a touch at 0,0 to the current drag
								// target on the UI thread and clears it.
								if(writeIndex+bufferSize>= recordBuffer.length) {
									Activity.instance.uiHandler.post(new Runnable() {
										public void run() {
											if(Activity.instance.dragTarget != null) {
												Activity.instance.inputHandler.sendTouch(0, 0, Activity.instance.dragTarget);
												Activity.instance.dragTarget = null;
											}
										}
									});
								}
								recorder.stop();
								recorder.release();
								recorder = null;
								level = -1;
								Activity.instance.mainHandler.post(levelUpdater);
								// Boost applies only to takes longer than half a second, the same
								// limit stopRecording uses.
								if(writeIndex > sampleRate / 2) {
									int boost = 0;
									// Each factor keeps the measured peak below 32767: a peak of
									// 3000 gets 8 (24000), 1999 gets 16 (31984); under 1000 or
									// from 16000 up gets none.
									if(peakLevel >= 1000) {
										if(peakLevel < 2000) {
											boost = 16;
										} else if(peakLevel < 4000) {
											boost = 8;
										} else if(peakLevel < 8000) {
											boost = 4;
										} else if(peakLevel < 16000) {
											boost = 2;
										}
									}
									if(boost > 0) {
										int lastIndex = reversedBuffer.length - 1;
										for (int i = 0; i < writeIndex; i++) {
											// The clamp is needed because peakLevel looks at only
											// every tenth sample, so an unmeasured sample times
											// boost can leave the short range; the mirror is
											// rebuilt from the boosted value.
											recordBuffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, recordBuffer[i] * boost)); // amplify the samples...
											reversedBuffer[lastIndex - i] = recordBuffer[i];
										}
									}
								}
								break;
							}
							// The exit check above guarantees writeIndex + bufferSize is inside
							// recordBuffer.
							recorder.read(recordBuffer, writeIndex, bufferSize); 
							for (int i = 0; i < bufferSize; i++) {
						    	reversedBuffer[revIndex - i] = recordBuffer[writeIndex + i]; 
							}
							// update VU meter
							int amplitude = 0;
							// Checks every tenth sample as a cheap peak; the int negation keeps
							// -32768 as 32768.
							for (int i = 0; i < bufferSize; i+=10) {
								amplitude = Math.max(amplitude, (recordBuffer[writeIndex + i] < 0 ? -recordBuffer[writeIndex + i] : recordBuffer[writeIndex + i]));
							}
							// Squashes the amplitude: full scale 32767 gives about 64 / 16 = 4,
							// while 1000 gives 0.
							level = (int)(Math.pow(amplitude, 0.4) / 16);
							Activity.instance.mainHandler.post(levelUpdater);
							peakLevel = Math.max(peakLevel, amplitude);
							// keep a few quiet chunks, then overwrite further silence
							if(Activity.instance.removeSilence && amplitude <= 500) {
								// Up to five quiet chunks in a row are kept; after that writeIndex
								// stays put, so the next read overwrites the chunk, and any loud
								// chunk resets the countdown.
								if(quietCountdown<5) {
									writeIndex += bufferSize;
									revIndex -= bufferSize;
									quietCountdown++;
								} else {
									quietCount++;
								}
							} else {
								writeIndex += bufferSize;
								revIndex -= bufferSize;
								quietCountdown = 0;
							}
						}
						recording = false;
					}
				}, "AudioRecorder Thread");
				recordThread.start();
			} else {
				recorder.release();
				recorder = null;
				Activity.instance.dialogs.showMessage(Dimens.recordStartErrorMessage);
				new ByteCommand((byte)100);
			}
		}
	}

	boolean stopRecording() {
		if(!idle) {
			idle = true;
			Activity.instance.sounds.restoreMusicVolume();
			if(recorder!=null) {
				// With a null recorder the thread has already stopped on a full buffer, so there
				// is nothing to interrupt.
				recordThread.interrupt();
			}
			Activity.instance.sounds.stopCue.play();
			// Under half a second of samples gives state 1, a peak below 1000 gives state 2,
			// otherwise the take is usable.
			if(writeIndex < (sampleRate / 2)) {
				state = 1;
				Activity.instance.dialogs.showMessage(Dimens.nothingRecordedMessage);
			} else if(peakLevel < 1000) {
				state = 2;
				Activity.instance.dialogs.showMessage(Dimens.quietRecordingMessage);
			} else {
				forwardTrack.setSampleCount(writeIndex);
				reverseTrack.setSampleCount(writeIndex);
				hasRecording = true;
			}
			return true;
		}
		return false;
	}

	boolean isRecording() {
		return recording; 
	}

	int getSilentDuration() {
		// E.g. 20 dropped chunks of 2205 samples at 44100 Hz give 44100 / 44100 = 1 second.
		return quietCount*bufferSize/sampleRate;
	}

	int getRecordedMillis() {
		// Whole seconds come first, e.g. 66150 samples at 44100 Hz give 1 * 1000 = 1000.
		return (writeIndex / sampleRate) * 1000;
	}

	int getErrorCode() {
		return state;
	}

	int playForward() {
		// Pauses both tracks first, then returns -1 when there is no usable take or a recording is
		// running.
		stopPlayback();		
		if(hasRecording && !recording) {
			Activity.instance.sampleLoader.stop();
			return forwardTrack.play();
		}
		return -1;
	}

	// Plays the take reversed, which makes a backward-spoken word sound forward.
	int playReversed() {
		stopPlayback();		
		if(hasRecording&&!recording) {
			Activity.instance.sampleLoader.stop();
			return reverseTrack.play();
		}
		return -1;
	}

	void stopPlayback() {
		if(sampleRate!=-1) {
			forwardTrack.pause();
			reverseTrack.pause();
		}
	}
}
