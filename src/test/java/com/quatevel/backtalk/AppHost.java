package com.quatevel.backtalk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android would under Robolectric, and touches and photographs its screen.
 * The media player and microphone are Robolectric's: the run gives them what a device would.
 */
final class AppHost
{
	static ActivityController<Activity> controller;

	static Activity start()
	{
		// Every clip "plays" for one second on Robolectric's media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		controller = Robolectric.buildActivity(Activity.class).setup();
		// The title card leaves after 3 s; the menu then slides in.
		idle(5000);
		return controller.get();
	}

	/**
	 * Starts the app for a long run. Robolectric's media player schedules a looping track's next
	 * pass twice at every pass, so the music's messages double each second and flood the looper
	 * after some 25 s; here the track ends and the next fade starts it again.
	 */
	static Activity startLong()
	{
		Activity activity = start();
		((MediaPlayer) get(activity.music, "player")).setLooping(false);
		return activity;
	}

	/**
	 * The microphone hears a square tone of the given amplitude (0 is silence), delivered as the
	 * host's clock advances, so a take lasts as long as the test holds the record button.
	 */
	static void microphone(short amplitude)
	{
		microphone(amplitude, amplitude);
	}

	/** As above, with every tenth sample, the ones the recorder's meter reads, at `metered`. */
	static void microphone(short metered, short amplitude)
	{
		// Robolectric asks for the source at every read: each take keeps one.
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new HashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource()
		{
			final long start = SystemClock.uptimeMillis();
			long delivered;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				// Blocks, as a device does, until the clock has moved past this chunk.
				while ((delivered + size) * 1000L / record.getSampleRate() > SystemClock.uptimeMillis() - start)
				{
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						// A device's read still completes; the take sees the interrupt after it.
						Thread.currentThread().interrupt();
						break;
					}
				}
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (((delivered + i) % 10 == 0 ? metered : amplitude) * ((delivered + i) % 100 < 50 ? 1 : -1));
				delivered += size;
				return size;
			}
		}));
	}

	/** Holds a screen's REC knob until the recorder has taken in a second of the microphone's sound. */
	static void holdRecord(Object screen) throws InterruptedException
	{
		Widget rec = (Widget) get(screen, "recordButton");
		touch(MotionEvent.ACTION_DOWN, rec.bounds.centerX(), rec.bounds.centerY());
		// The record thread reads in real time what the host's clock has delivered.
		for (int i = 0; i < 100 && Activity.instance.recorder.getRecordedMillis() < 1000; i++)
		{
			idle(50);
			Thread.sleep(20);
		}
		touch(MotionEvent.ACTION_UP, rec.bounds.centerX(), rec.bounds.centerY());
	}

	/**
	 * Types with the keyboard open: the window shrinks (the root view is measured shorter, as the
	 * app's ResizeLayout sees it), the text is typed, and the window grows back as it closes.
	 */
	static void type(String text)
	{
		Activity activity = Activity.instance;
		View root = (View) get(activity.inputHandler, "container");
		int width = View.MeasureSpec.makeMeasureSpec(Dimens.screenWidth, View.MeasureSpec.EXACTLY);
		root.measure(width, View.MeasureSpec.makeMeasureSpec(Dimens.screenHeight / 2, View.MeasureSpec.EXACTLY));
		activity.textInput.setText(text);
		root.measure(width, View.MeasureSpec.makeMeasureSpec(Dimens.screenHeight, View.MeasureSpec.EXACTLY));
	}

	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A touch at layout coordinates (the status bar is added as the window would). */
	static void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(1500);
	}

	static void touch(int action, float x, float y)
	{
		Activity activity = Activity.instance;
		int top = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		float shift = top > 0 ? activity.getResources().getDimensionPixelSize(top) : 0;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y + shift, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the middle of a widget held in a screen's field. */
	static void tap(Object screen, String field)
	{
		Widget widget = (Widget) get(screen, field);
		tap(widget.bounds.centerX(), widget.bounds.centerY());
	}

	static Object get(Object owner, String name)
	{
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	static File screenshot(String name) throws IOException
	{
		View root = Activity.instance.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
