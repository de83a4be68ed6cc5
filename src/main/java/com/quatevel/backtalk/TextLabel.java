/*
 * Single line of text, positioned by fractions of the screen size, that fades from opaque to
 * invisible as the scroller position goes from zero to the screen width.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;

class TextLabel extends Widget {
  private TextBlock label;
  
  /**
   * Sets up neither view nor label, so subclasses using it must create their own view and drawing.
   */
  TextLabel() {
  }
  
  TextLabel(float x, float y, String text, float widthScale, float textScale) {
    this(x, y, text, widthScale, textScale, PaintSet.NAVY, Paint.Align.CENTER);
  }
  
  TextLabel(float x, float y, String text, float widthScale, float textScale, int color, Paint.Align align) {
    view = new DrawableView(this);
    
    label = new TextBlock(text, x * Dimens.screenWidth, y * Dimens.screenHeight, widthScale * Dimens.screenWidth, color, textScale, align);
    
    scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
  }
  
  void setLabelY(float y) {
    // Takes a fraction of the screen height, like the constructor's y.
    label.setTop(y * Dimens.screenHeight);
  }
  
  @Override
  void onPosition(int position) {
    view.setAlpha(1f - (float)position / Dimens.screenWidth);
  }
  
  void setTextColor(int x) {
    label.setColor(x);
    
    view.invalidate();
  }
  
  void setText(String text) {
    label.setText(text);
    
    view.invalidate();
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    label.drawText(canvas);
  }
}
