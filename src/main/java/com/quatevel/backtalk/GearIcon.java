/*
 * Draws a six-toothed gear icon near the bottom-left corner that fades with the scroller position.
 * On press it plays a click and calls the done callback. The square box path is never drawn; it
 * only sets the touch bounds.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

class GearIcon extends Widget {
  private Callback onDone;
  
  private Path     boxPath;
  private Path     gearPath;
  
  GearIcon(Callback onDone) {
    
    view = new DrawableView(this);
    
    this.onDone = onDone;
    
    float left = Dimens.screenWidth * 0.075f;
    float top = Dimens.screenHeight - Dimens.screenWidth * 0.075f;
    
    float boxWidth = Dimens.screenWidth * 0.1f;
    float boxHeight = boxWidth;
    
    boxPath = new Path();
    boxPath.addRect(left - boxWidth / 2,
                   top - boxHeight / 2,
                   left + boxWidth / 2,
                   top + boxHeight / 2,
                   Path.Direction.CW);
    
    float radius = Dimens.screenWidth * 0.045f;
    float innerRadius = radius * 0.715f;
    float outerRadius = radius;
    
    // Each of the 12 steps covers 30 degrees and adds two points, the second one 7.5 degrees
    // later. Even steps go outer then inner and odd steps inner then outer. The outline therefore
    // alternates 22.5-degree outer teeth and inner gaps joined by 7.5-degree flanks, giving six
    // teeth.
    float angleIncr = (float)Math.PI / 6f;
    float innerRadiusAngleOffset = (float)Math.PI / 24f;
    
    gearPath = new Path();
    gearPath.moveTo(left + outerRadius, top);
    
    for (int i = 0; i < 12; i++) {
      float angle = angleIncr * i;
      
      if (i % 2 == 0) {
        lineToAngle(left, top, angle, outerRadius);
      }
      else {
        lineToAngle(left, top, angle, innerRadius);
      }
      
      angle += innerRadiusAngleOffset;
      
      if (i % 2 == 0) {
        lineToAngle(left, top, angle, innerRadius);
      }
      else {
        lineToAngle(left, top, angle, outerRadius);
      }
    }
    
    // Wound opposite to the outline, the circle cuts a hole in the gear under the default non-zero
    // fill rule. On a 1080-pixel-wide screen the radii are 48.6 outer, about 34.7 inner and 17.4
    // for the hole.
    gearPath.addCircle(left, top, radius * 0.357143f, Path.Direction.CCW);
    
    scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
    
    // onscreen bounds
    
    boxPath.computeBounds(bounds, true);
  }
  
  private void lineToAngle(float left, float top, float angle, float radius) {
    float x = left + (float)Math.cos(angle) * radius;
    float y = top + (float)Math.sin(angle) * radius;
    
    gearPath.lineTo(x, y);
  }
  
  @Override
  void onPosition(int position) {
    view.setAlpha(1f - (float)position / Dimens.screenWidth);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    canvas.drawPath(gearPath, Activity.instance.paints.iconPaint);
  }
  
  @Override
  public void onDown(float x, float y) {
    Activity.instance.sounds.clickSound.play();
    
    onDone.onTick();
  }
}
