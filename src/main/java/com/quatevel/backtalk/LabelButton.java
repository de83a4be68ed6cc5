/*
 * A rounded text panel anchored to the left or right screen edge that slides sideways with the
 * scroller. When pressed, it plays a click and runs its callback, unless it has no callback or is
 * highlighted, in which case it plays a denied sound.
 */
package com.quatevel.backtalk;

import android.graphics.Paint;
import android.graphics.Path;

class LabelButton extends LimitedTextItem {
  private boolean highlighted = false;
  private Callback onClick;
  
  LabelButton(Callback onClick, float offsetY, float labelSize, String text, boolean left) {
    
    view = new DrawableView(this);
    
    this.onClick = onClick;
    this.value = offsetY;
    this.defaultText = text;
    
    maxLength = 10;
    
    float top = offsetY * Dimens.screenHeight;
    float width = labelSize * Dimens.screenWidth;
    
    outline = new Path();
    float textX;
    
    if (left) {
      // The text is centred in the panel, half the panel's width in from the screen edge it is
      // anchored to.
      textX = width / 2;
      
      PathShapes.addLeftRoundedRect(outline, top, width, Dimens.rowHeight, Dimens.smallInset);
    }
    else {
      textX = Dimens.screenWidth - (width / 2);
      
      PathShapes.addRightRoundedRect(outline, top, width, Dimens.rowHeight, Dimens.smallInset);
    }
    
    // Without a callback, the label is drawn in navy, centred at scale 1.
    if (onClick == null) {
      label = new TextBlock(text, textX, top, width - (Dimens.smallInset * 2), PaintSet.NAVY, 1, Paint.Align.CENTER);
    }
    else {
      label = new TextBlock(text, textX, top,width - (Dimens.smallInset * 2));
    }
    
    // Left-anchored buttons get a negative range and right-anchored ones a positive range, and
    // onPosition uses the position as the view's X.
    if (left) {
      scroller.setRange(-Dimens.screenWidth, -Dimens.screenWidth, Dimens.animSpeed);
    }
    else {
      scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
    }
    
    // onscreen bounds
    
    outline.computeBounds(bounds, true);
  }

  void setColor(int color) {
    if (label.setColor(color)) {
      // highlighted is true only for navy, and it changes only when label.setColor reports a
      // change.
      highlighted = color == PaintSet.NAVY;
      
      view.invalidate();
    }
  }
  
  @Override
  void onPosition(int position) {
    view.setX(position);
  }
  
  @Override
  public void onDown(float x, float y) {
    if (onClick != null && !highlighted) {
      Activity.instance.sounds.clickSound.play();
      
      onClick.onTick();
    }
    else {
      Activity.instance.sounds.deniedSound.play();
    }
  }
}
