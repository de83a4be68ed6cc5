package com.quatevel.backtalk;

import android.graphics.RectF;

/**
 * A widget's bar or box in pixels, with left, top, right and bottom edges.
 */
class Bounds extends RectF {
	Bounds(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}
}
