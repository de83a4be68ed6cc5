/*
 * Static helpers that add outlines to an android.graphics.Path in screen coordinates, several
 * scaled by Dimens. None of them resets the path, so calls can build up one combined path, and
 * callers must clear it themselves. The shapes are arrow pointers, a triangle, plain, inset and
 * rounded rectangles, and a five-pointed star.
 */
package com.quatevel.backtalk;

import android.graphics.Path;

class PathShapes {
	static void drawPointer(Path path, Bounds bounds, boolean toggleDir, float live) {
		drawPointerAt(path, bounds.left, bounds.top, bounds.bottom, bounds.right, toggleDir, live);
	}

	/**
	 * toggleDir true points right from the right edge, false points left from the left edge; live
	 * scales width and overhang, so live 0 collapses to a line, and live 1 on a 1000-wide screen
	 * sticks 50 out above and below.
	 */
	static void drawPointerAt(Path arrowFill, float bLeft, float bTop, float bBottom, float bRight, boolean toggleDir, float live) {
		float center = (bTop + bBottom) / 2;
		float arrowWidth = Dimens.screenWidth * 0.19230402f * live;
		float arrowHeadTop = bTop - (Dimens.screenWidth * 0.05f * live);
		float arrowHeadBottom = bBottom + (Dimens.screenWidth * 0.05f * live);
		if(toggleDir) {
			arrowFill.moveTo(bRight, arrowHeadBottom);
			arrowFill.lineTo(bRight, arrowHeadTop);
			arrowFill.lineTo(bRight + arrowWidth, center);
			arrowFill.close();
		} else {
			arrowFill.moveTo(bLeft, arrowHeadTop);
			arrowFill.lineTo(bLeft, arrowHeadBottom);
			arrowFill.lineTo(bLeft - arrowWidth, center);
			arrowFill.close();			
		}
	}

	static void drawTriangle(Path path, float cx, float cy, float r, boolean facingRight) {	
		// 0.866 is sqrt(3)/2; starting a third of the width behind cx puts the centroid at cx, and
		// the contour is left unclosed.
		float arrowWidth = 0.866f * r;
		if (!facingRight) {
			arrowWidth *= -1;
		}		
		path.moveTo(cx - (arrowWidth/3), cy - (r/2));
		path.rLineTo(0, r);
		path.rLineTo(arrowWidth, -r/2);
	}

	static void addInsetRect(Path playState, Bounds bounds, boolean toggleDir) {
		// toggleDir widens the left edge by gapSmall, otherwise the right edge.
		if(toggleDir) {
			playState.addRect(bounds.left - Dimens.gapSmall, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
		} else {
			playState.addRect(bounds.left, bounds.top, bounds.right + Dimens.gapSmall, bounds.bottom, Path.Direction.CW);
		}		
	}

	static void addRect(Path playState, Bounds bounds) {
		playState.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);		
	}

	static void addRoundedRect(Path mask, float s, float r, float maskCenterX, float maskCenterY) {
		float l = maskCenterX - s / 2;
		float t = maskCenterY - s / 2;
		
		// Capping at s/2 leaves no straight sides, so the quad corners meet.
		if(r>s / 2) {
			r = s/2;
		}
		
		float lineLength = s - 2*r;
		// Starts on the right edge r below the top and runs counter-clockwise through the top,
		// left and bottom sides.
		mask.moveTo(l + s, t + r);
		mask.rQuadTo(0, -r, -r, -r);
		mask.rLineTo(-lineLength, 0);
		mask.rQuadTo(-r, 0, -r, r);
		mask.rLineTo(0, lineLength);
		mask.rQuadTo(0, r, r, r);
		mask.rLineTo(lineLength, 0);
		mask.rQuadTo(r, 0, r, -r);
		mask.rLineTo(0, -lineLength);
		mask.close();
	}

	/**
	 * Anchored to x = 0 and rounded only on the right; e.g. w 100, h 40, r 30 caps r at 20,
	 * leaving a top line of 80.
	 */
	static void addLeftRoundedRect(Path compress, float cy, float w, float h, float r) {
		float maxRadius = Math.min(h, w) / 2;
		if (r > maxRadius) {
			r = maxRadius;
		}
		compress.moveTo(0, cy - h/2);
		float lineLength = w - r;
		compress.rLineTo(lineLength, 0);
		compress.rQuadTo(r, 0, r, r);
		compress.rLineTo(0, h - 2*r);
		compress.rQuadTo(0, r, -r, r);
		compress.rLineTo(-lineLength, 0);
		compress.close();
	}

	static void addRightRoundedRect(Path compress, float cy, float w, float h, float r) {
		float maxRadius = Math.min(h, w) / 2;
		if (r > maxRadius) {
			r = maxRadius;
		}
		// Mirror of addLeftRoundedRect: anchored to the right screen edge, starting at the bottom
		// and rounded only on the left.
		compress.moveTo(Dimens.screenWidth, cy + h/2);
		float lineLength = w - r;
		compress.rLineTo(-lineLength, 0);
		compress.rQuadTo(-r, 0, -r, -r);
		compress.rLineTo(0, -(h - 2*r));
		compress.rQuadTo(0, -r, r, -r);
		compress.rLineTo(lineLength, 0);
		compress.close();
	}

	static void addRoundedRectWithRadius(Path recBGPath, float cx, float cy, float w, float h, float r) {
		if(r>Math.min(h, w)/2) {
			r = Math.min(h, w)/2;
		}		
		// The corners are added outside the h-tall sides, so the shape is w wide and h + 2r tall,
		// starting at cy - h/2 - r.
		recBGPath.moveTo(cx - (w / 2) + r, cy - (h / 2) - r);
		recBGPath.rLineTo(w - 2*r, 0);
		recBGPath.rQuadTo(r, 0, r, r);
		recBGPath.rLineTo(0, h);
		recBGPath.rQuadTo(0, r, -r, r);
		recBGPath.rLineTo(-w + 2*r, 0);
		recBGPath.rQuadTo(-r, 0, -r, -r);
		recBGPath.rLineTo(0, -h);
		recBGPath.rQuadTo(0, -r, r, -r);
		recBGPath.close();
	}

	static void addStar(Path star, float cx, float cy, float r) {
		float x;
		float y;
		// Ten vertices alternate between radius r and 0.55r; a is 2π/10, so ten steps go once
		// around, with outer points at even steps and inner points at odd steps.
		float dx1 = 0.55f*r; // radius of star's inside cutouts
		
		float a = 0.62831855f;  // angle between neighbouring corners
		star.moveTo(cx + r, cy);
		x = (float) Math.cos(a)*dx1 + cx;
		y = (float) Math.sin(a)*dx1 + cy;
		star.lineTo(x, y);
		for (int i = 2; i < 10; i += 2) {
			x = (float) Math.cos(i*a)*r + cx;
			y = (float) Math.sin(i*a)*r + cy;
			star.lineTo(x, y);
			x = (float) Math.cos((i + 1)*a)*dx1 + cx;
			y = (float) Math.sin((i + 1)*a)*dx1 + cy;
			star.lineTo(x, y);
		}
		star.close();
	}
}
