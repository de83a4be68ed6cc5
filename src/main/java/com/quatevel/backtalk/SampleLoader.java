/*
 * Decodes a named raw Vorbis resource into a fixed 441000-byte array, written back to front, and
 * plays it through a PcmPlayer; forward play goes to SoundBank by name instead. load stops the
 * player and starts DecodeTask, which reads and writes loader state through
 * Activity.instance.sampleLoader. When decoding ends the task sets the player's count, and errors
 * are reported on the UI thread.
 */
package com.quatevel.backtalk;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.AsyncTask;

import java.io.IOException;
import java.nio.ByteBuffer;

class SampleLoader {
	private String resourceName;
	/**
	 * 441000 bytes hold 220500 16-bit samples.
	 */
	private byte[] samples = new byte[441000];
	private PcmPlayer buffer =  new PcmPlayer(samples, 44100, true);
	/**
	 * Each dequeue waits up to 100 ms.
	 */
	private int timeoutUs = 100000;
	
	/**
	 * Pauses the recorder's tracks and SoundBank's player first, so only this buffer plays.
	 */
	int playReversed() {
		Activity.instance.recorder.stopPlayback();
		Activity.instance.sounds.pauseMusic();
		return buffer.play();
	}

	int playForward() {
		return Activity.instance.sounds.playNamed(resourceName, 0);
	}

	void stop() {
		buffer.pause();
	}

	void load(String name){
		// Stopped before the decode starts overwriting samples.
		buffer.stop();
		resourceName=name;
		
		new DecodeTask().execute();
	}

	
	/**
	 * Runs the decode off the UI thread. It returns 1 on success, -1 if the source can't be opened
	 * and -2 if no decoder is available. It reads loader state through
	 * Activity.instance.sampleLoader, not through an outer instance.
	 */
	private static class DecodeTask extends AsyncTask<Boolean, Void, Integer>{
		@Override
		protected Integer doInBackground(Boolean... arg0) {
			return decode(arg0);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}
		
		protected Integer decode(Boolean... arg0) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            
            AssetFileDescriptor file = Activity.instance.getResources().openRawResourceFd(
                        Activity.instance.getResources().getIdentifier(
                        Activity.instance.sampleLoader.resourceName,
                        "raw", "backtalk.backtalk.com.backtalk"));
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } catch (Exception ex) {
            	extractor.release();
            	return -1;
            } finally {
                // The descriptor is closed whether or not setDataSource succeeded.
                try { file.close(); } catch (IOException e) { }
            }
            MediaCodec codec;
            try {
            	codec = MediaCodec.createDecoderByType("audio/vorbis");
            } catch (Exception ex) {
            	extractor.release();
            	return -2;
            }
            // Track 0 is taken as the audio track.
            codec.configure(extractor.getTrackFormat(0), null, null, 0);
            codec.start();
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            extractor.selectTrack(0);
            
            boolean done = false;
            boolean outputDone = false;
            // Write position, starting at the last byte and moving down by each chunk's size.
            int index = Activity.instance.sampleLoader.samples.length - 1;
            // Each pass feeds at most one input buffer and drains at most one output buffer. Each
            // dequeue waits up to timeoutUs. The loop ends when the end of stream comes out.
            while(!outputDone){
                int inputIndex = done ? -1 : codec.dequeueInputBuffer(Activity.instance.sampleLoader.timeoutUs);
                if (inputIndex >= 0) {
                    int sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
                    long presentationTimeUs = 0;
                    // A negative size means the input has ended: an empty buffer is queued with
                    // the end-of-stream flag, and later passes skip input.
                    if (sampleSize < 0) {
                        done = true;
                        sampleSize = 0;
                    } else {
                        presentationTimeUs = extractor.getSampleTime();
                    }
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, done ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (!done) {
                        extractor.advance();
                    }
                }

                int outputIndex = codec.dequeueOutputBuffer(info, Activity.instance.sampleLoader.timeoutUs);
                if (outputIndex >= 0) {
                    int size = info.size;
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    byte[] chunk = new byte[size];
                    outputBuffers[outputIndex].get(chunk); // Read the buffer all at once
                    outputBuffers[outputIndex].clear();
                    
                    // store the decoded data back to front, keeping the byte order of each sample
                    for (int i = 0; i < size; i++) {
                    	if (i%2 == 0) {
                    		Activity.instance.sampleLoader.samples[index - i - 1] = chunk[i];
                    	} else {
                    		Activity.instance.sampleLoader.samples[index - i + 1] = chunk[i];
                    	}
                    }
                    index -= size;
                    
                    codec.releaseOutputBuffer(outputIndex, false);
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                	outputBuffers = codec.getOutputBuffers();
                }
            }
            codec.stop();
            codec.release();
            extractor.release();
            // Count of bytes written, e.g. 1000 bytes moves index from 440999 to 439999, giving
            // 1000.
            Activity.instance.sampleLoader.buffer.setSampleCount((Activity.instance.sampleLoader.samples.length - 1 - index));

            return 1;
        }
		
		protected void handleResult(Integer result) {
			// A result of 1 shows nothing.
			if (result == -1) {
				Activity.instance.dialogs.showMessage(Dimens.audioExtractErrorMessage);
				new ByteCommand((byte) 104);
			} else if (result == -2) {
				Activity.instance.dialogs.showMessage(Dimens.audioCodecErrorMessage);
				new ByteCommand((byte) 105);
			}
		}
    }
}
