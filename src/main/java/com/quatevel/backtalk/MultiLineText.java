/*
 * Draws a list of left-aligned navy text lines stacked at a fixed spacing, fading out as the
 * scroller position grows. setLines replaces all lines at once and redraws.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;

class MultiLineText extends TextLabel {
  private TextBlock[] lines;
  
  private float originX;
  private float originY;
  private float lineSpacing;
  private float textSize;
  
  MultiLineText(float x, float y, String[] text, float spacingScale, float textScale) {
    
    // The view is created before setLines, which invalidates it.
    view = new DrawableView(this);
    
    originX = x * Dimens.screenWidth;
    originY = y * Dimens.screenHeight;
    lineSpacing = spacingScale * Dimens.screenHeight;
    textSize = textScale;
    
    setLines(text);
    
    scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
  }
  
  void setLines(String[] text) {
    lines = new TextBlock[text.length];
    
    // Line i sits at originY plus i spacings: with y 0.2, spacing 0.05 and a 2000-pixel screen
    // height, lines land at 400, 500 and 600. An empty array draws nothing.
    for (int i = 0; i < lines.length; i++) {
      lines[i] = new TextBlock(text[i],
                               originX,
                               originY + (lineSpacing * i),
                               Dimens.screenWidth,
                               PaintSet.NAVY,
                               textSize,
                               Paint.Align.LEFT);
    }
    
    view.invalidate();
  }
  
  @Override
  void onPosition(int position) {
    view.setAlpha(1f - (float)position / Dimens.screenWidth);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    for (int i = 0; i < lines.length; i++) {
      lines[i].drawText(canvas);
    }
  }
}
