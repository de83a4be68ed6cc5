/*
 * Star shape with a shadow that shrinks and spins as the scroller position grows, using half the
 * usual animation speed.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

class SpinDot extends Widget {
  private Path dotPath;
  
  SpinDot(float x, float y, float scale) {
    view = new DrawableView(this);
    
    dotPath = new Path();
    PathShapes.addStar(dotPath,
                  x * Dimens.screenWidth,
                  y * Dimens.screenHeight,
                  Dimens.screenWidth * 0.175f * scale);
    
    scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, (int)(Dimens.animSpeed * 0.5));
    
    // onscreen bounds
    
    dotPath.computeBounds(bounds, true);
  }
  
  @Override
  void onPosition(int position) {
    // At position 0 it is full size and unrotated. At half the screen width it is half size and
    // turned 180 degrees, and at the full width it has shrunk to nothing after one full turn.
    view.setScaleX(1f - (float)position / Dimens.screenWidth);
    view.setScaleY(1f - (float)position / Dimens.screenWidth);
    view.setRotation((float)position / Dimens.screenWidth * 360f);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    Widget.drawShadowed(canvas, dotPath);
    
    canvas.drawPath(dotPath, Activity.instance.paints.starPaint);
  }
}
