/*
 * Draws a panel with a round end and a numbered inner circle that counts down once per second,
 * playing sounds through the shared activity. setup must run before startTimers, since it sets the
 * finish callback and the starting count that the ticks read. startTimers schedules one metronome
 * sound and, a second later, the first countdown tick. Each tick reposts itself until the count
 * reaches zero and then calls the finish callback. stop cancels both pending ticks and pauses the
 * music.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class CountdownCircle extends Widget {
  private Path      circlePath;
  private Path      innerPath;
  private TextBlock countLabel;
  
  private Callback  onFinish;
  
  private int startCount;
  private int count;

  CountdownCircle(float offsetY, float labelSize, boolean left) {
    
    view = new DrawableView(this);
    
    circlePath = new Path();
    
    float top = offsetY * Dimens.screenHeight;
    float width = labelSize * Dimens.screenWidth;
    
    Bounds b = new Bounds(0, top - (Dimens.rowHeight / 2f), width, top + (Dimens.rowHeight / 2f));
    if (!left) {
      b.left = Dimens.screenWidth - width;
      b.right = Dimens.screenWidth;
    }
    
    // The circle sits on the panel's inner edge, the right end for a left-hand panel and the left
    // end otherwise, so it faces the middle of the screen.
    float textX = left ? b.right : b.left;
    
    // circle and panel
    
    circlePath.addCircle(textX, top, Dimens.iconSize, Path.Direction.CW);
    PathShapes.addRect(circlePath, b);
    
    // inner filled circle
    
    innerPath = new Path();
    innerPath.addCircle(textX, top, Dimens.labelWidth, Path.Direction.CW);
    
    // count label
    
    countLabel = new TextBlock("0", textX, top, b.width() * 1.33f, 0xff000000, 1f, Paint.Align.CENTER);
    
    // Left-hand circles get a negative range and right-hand ones a positive range, and onPosition
    // uses the position directly as the view's X.
    if (left) {
      scroller.setRange(-Dimens.screenWidth, -Dimens.screenWidth, Dimens.animSpeed);
    }
    else {
      scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
    }
    
    // onscreen bounds
    
    circlePath.computeBounds(bounds, true);
  }
  
  void setup(int count, Callback onFinish) {
    this.onFinish = onFinish;
    startCount = count;
    this.count = count;
    
    countLabel.setText(Integer.toString(count));
  }
  
  void startTimers(int delay) {
    Activity.instance.uiHandler.postDelayed(metronomeTick, delay);
    Activity.instance.uiHandler.postDelayed(countdownTick, delay + 1000);
  }
  
  void stop() {
    Activity.instance.uiHandler.removeCallbacks(metronomeTick);
    Activity.instance.uiHandler.removeCallbacks(countdownTick);
    
    Activity.instance.sounds.pauseMusic();
  }
  
  void playTick() {
    // No tick is played once the count has reached zero.
    if (count > 0 && Activity.instance.soundEnabled) {
      Activity.instance.sounds.playNamed("sfx_metronome", (30 - count + 1) * 1000);
    }
  }
  
  @Override
  void onPosition(int position) {
    view.setX(position);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    
    canvas.save();
    canvas.translate(Dimens.shadowOffsetX, Dimens.shadowOffsetY);
    canvas.drawPath(circlePath, Activity.instance.paints.shadowPaint);
    canvas.restore();
    
    canvas.drawPath(circlePath, Activity.instance.paints.panelPaint);
    
    canvas.drawPath(innerPath, Activity.instance.paints.innerPaint);
    
    countLabel.drawText(canvas);
  }
  
  private Runnable metronomeTick = new Runnable() {
    @Override
    public void run() {
      if (Activity.instance.soundEnabled) {
        Activity.instance.sounds.playNamed("sfx_metronome", (30 - startCount + 1) * 1000);
      }
    }
  };
  
  private Runnable countdownTick = new Runnable() {
    @Override
    public void run() {
      // Worked example: after setup(3), ticks run at delay+1000, +2000 and +3000 ms and show 2, 1
      // and 0. Only the third tick reaches zero, so it calls onFinish and posts nothing further.
      count--;
      
      countLabel.setText(Integer.toString(count));
      
      view.invalidate();
      
      if (count == 0) {
        // The finish sound is skipped while recording, but onFinish still runs.
        if (!Activity.instance.recorder.isRecording()) {
          Activity.instance.sounds.finishSound.play();
        }
        
        onFinish.onTick();
      }
      else {
        Activity.instance.uiHandler.postDelayed(countdownTick, 1000);
      }
    }
  };
}
