/*
 * Draws an on/off switch on a panel from the left screen edge. A press flips the state and calls
 * the matching callback, playing a sound only when turning off. turnOffDelayed schedules a silent
 * switch-off that calls neither callback, and any later state change through setOn cancels it.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

class ToggleSwitch extends Widget {
  private TextBlock label;
  private Path     circlePath;
  private Path     trackPath;
  private Path     thumbPath;
  
  private boolean on = false;

  private Callback onTurnOn;
  private Callback onTurnOff;
  
  ToggleSwitch(Callback onTurnOn, Callback onTurnOff, float offsetX, float offsetY, String text) {
    
    view = new DrawableView(this);
    
    this.onTurnOn = onTurnOn;
    this.onTurnOff = onTurnOff;
    
    float top = offsetY * Dimens.screenHeight;
    float right = offsetX * Dimens.screenWidth;
    
    Bounds b = new Bounds(0, top - (Dimens.rowHeight / 2f), right, top + (Dimens.rowHeight / 2f));
    
    // panel from the left edge with a round end
    
    circlePath = new Path();
    circlePath.addCircle(right, top, Dimens.iconSize, Path.Direction.CW);
    PathShapes.addRect(circlePath, b);
    
    // shown when off
    
    trackPath = new Path();
    PathShapes.drawTriangle(trackPath, b.right, top, Dimens.gridUnit, true);
    
    // shown when on
    
    thumbPath = new Path();
    // A square with sides twice strokeScale long, centred on the round end's centre.
    thumbPath.addRect(b.right - Dimens.strokeScale, top - Dimens.strokeScale, b.right + Dimens.strokeScale, top + Dimens.strokeScale, Path.Direction.CW);
    
    label = new TextBlock(text, b.centerX(), b.centerY(), b.width() * 0.8f);
    
    // The negative range matches the panel's left-edge anchoring, and onPosition uses the position
    // as the view's X.
    scroller.setRange(-Dimens.screenWidth, -Dimens.screenWidth, Dimens.animSpeed);
    
    // onscreen bounds
    
    circlePath.computeBounds(bounds, true);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    
    Widget.drawShadowedWithText(canvas, circlePath, label);
    
    if (on) {
      canvas.drawPath(thumbPath, Activity.instance.paints.highlightPaint);
    }
    else {
      canvas.drawPath(trackPath, Activity.instance.paints.iconPaint);
    }
  }
  
  @Override
  void onPosition(int position) {
    view.setX(position);
  }
  
  @Override
  void onDown(float x, float y) {
    
    if (on) {
      setOn(false);
      onTurnOff.onTick();
      
      Activity.instance.sounds.offSound.play();
    }
    else {
      setOn(true);
      onTurnOn.onTick();
    }
  }
  
  private void setOn(boolean isOn) {
    // Cancelling first means a manual toggle or a repeated call always drops a pending delayed
    // switch-off, even when the state does not change.
    Activity.instance.delayHandler.removeCallbacks(offRunnable);
    
    if (on != isOn) {
      on = isOn;
      view.invalidate();
    }
  }
  
  private Runnable offRunnable = new Runnable() {
    @Override
    public void run() {
      setOn(false);
    }
  };
  
  void turnOffDelayed(int delay) {
    // Calling this twice before it fires posts the runnable twice, but the first run's setOn call
    // removes the remaining copy.
    Activity.instance.delayHandler.postDelayed(offRunnable, delay);
  }
}
