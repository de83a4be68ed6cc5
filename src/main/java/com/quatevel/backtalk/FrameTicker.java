/*
 * Drives per-frame animation. Tweens are FloatPredicates that are fed the elapsed seconds and
 * dropped once they return true. One FrameLoop runnable is re-posted on the activity's
 * delayHandler while any tween remains. When all tweens finish, an optional idle listener runs
 * once. addTweenDelayed posts a DelayedStart that calls addTween later on the same handler.
 */
package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.List;

class FrameTicker {
	private boolean running = false;
	private List<FloatPredicate> tweens = new ArrayList<FloatPredicate>();
	private Callback idleListener;
	/**
	 * Static, so constructing another FrameTicker replaces the loop and timestamp shared by every
	 * instance.
	 */
	private static FrameLoop frameLoop;
	private static long lastFrameNanos;

	FrameTicker() {
		frameLoop = new FrameLoop();
	}

	void setIdleListener(Callback listener) {
		idleListener = listener;
	}

	void addTween(FloatPredicate predicate) {
		// A tween already queued is ignored, so it is never stepped twice in one frame.
		if (!tweens.contains(predicate)) {
			tweens.add(predicate);
			schedule();
		}
	}

	void addTweenDelayed(FloatPredicate predicate, int delay) {
		Activity.instance.delayHandler.postDelayed(new DelayedStart(predicate), delay);
	}

	/**
	 * running keeps a second loop from being posted. Resetting the timestamp makes the first dt
	 * count from scheduling, not from the last animation.
	 */
	private void schedule() {
		if (!running) {
			running = true;
			lastFrameNanos = System.nanoTime();
			Activity.instance.delayHandler.post(frameLoop);
		}
	}

	private class FrameLoop implements Runnable {

		@Override
		public void run() {
			long nowNanos = System.nanoTime();
			float dt = (float) ((double) (nowNanos - lastFrameNanos) / 1000000000);
			// Steps the tweens at most about 60 times a second; earlier runs are postponed
			if (dt > 0.016) {
				lastFrameNanos = nowNanos;
				boolean live = false;
				// Walking backward lets finished tweens be removed by index without skipping the
				// next one.
				for (int i = tweens.size() - 1; i > -1; --i) {
					if (tweens.get(i).accept(dt)) {
						tweens.remove(i);
					} else {
						live = true;
					}
				}
				if (live) {
					Activity.instance.delayHandler.post(frameLoop);
				} else {
					running = false;
					if (idleListener != null) {
						// The idle listener fires once and is dropped before it runs, so it may
						// set the listener for the next idle.
						Callback listener = idleListener;
						idleListener = null;
						listener.onTick();
					}
				}
			} else {
				// Waits for the rest of a 1/60 s frame; e.g. dt 0.006 gives (0.01667 - 0.006) *
				// 1000, truncated to 10 ms.
				Activity.instance.delayHandler.postDelayed(frameLoop, (int) ((0.01667 - dt) * 1000));
			}
		}
	}

	private class DelayedStart implements Runnable {
		FloatPredicate tween;

		DelayedStart(FloatPredicate tween) {
			this.tween = tween;
		}

		@Override
		public void run() {
			addTween(tween);
		}
	}
}
