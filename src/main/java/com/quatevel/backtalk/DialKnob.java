/*
 * Draws a panel that runs from a round end to the right screen edge, with a centre dot and three
 * arcs above it that light up to show a level shared by every instance. Pressing calls the
 * previous callback and releasing calls the next one. beginDrag pushes the touch bounds right and,
 * when transitions are on, runs a tween that slides the view to 37% of the screen width. slideIn
 * puts the bounds back.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class DialKnob extends Widget {
  /**
   * Static, so setLevel on any knob changes what every knob draws; -1 hides the arcs altogether.
   */
  private static int level = -1;
  private DialKnob self    = this;
  private boolean  animating = false;

  private Path          circlePath;
  private TextBlock     label;
  private Path          dotPath;
  private Path          arc1Path;
  private Path          arc2Path;
  private Path          arc3Path;
  
  private float         startLeft;
  private FloatPredicate  dragHandler;
  
  private Callback        onPrev;
  private Callback        onNext;
  
  DialKnob(Callback onPrev,
           Callback onNext,
           float    offsetX,
           float    offsetY,
           String   text) {
    
    view = new DrawableView(this);
    
    this.onPrev = onPrev;
    this.onNext = onNext;
    
    float top = offsetY * Dimens.screenHeight;
    float left = offsetX * Dimens.screenWidth;
    
    Bounds b = new Bounds(left, top - (Dimens.rowHeight / 2f), Dimens.screenWidth, top + (Dimens.rowHeight / 2f));
    
    // panel to the right edge with a round end
    
    circlePath = new Path();
    circlePath.addCircle(left, top, Dimens.iconSize, Path.Direction.CW);
    PathShapes.addRect(circlePath, b);
    
    // center dot
    
    dotPath = new Path();
    dotPath.addCircle(b.left, top, Dimens.buttonInset, Path.Direction.CW);
    
    // arcs
    
    arc1Path = new Path();
    arc2Path = new Path();
    arc3Path = new Path();
    
    float radius = Dimens.screenWidth * 0.145f;
    addArc(arc1Path, left, top, radius);
    addArc(arc2Path, left, top, radius * 1.3f);
    addArc(arc3Path, left, top, radius * 1.6f);  
    
    label = new TextBlock(text, b.centerX() + Dimens.textInset, b.centerY(), b.width());
    
    scroller.setRange(Dimens.screenWidth, Dimens.screenWidth, Dimens.animSpeed);
    
    // onscreen bounds
    
    circlePath.computeBounds(bounds, true);
    startLeft = bounds.left;
    
    dragHandler = new FloatPredicate() {
      private float distance = 0f;
      // Example: on a 1080-pixel-wide screen the limit is 399.6. Once the summed movement passes
      // it, the view is placed at 399 and the distance resets to zero, so the next drag starts
      // fresh.
      private float limit = (float)Dimens.screenWidth * 0.37f;

      @Override
      public boolean accept(float x) {
        // Each call adds the tween's value scaled by animSpeed, and the running total becomes the
        // view's X offset.
        distance += x * Dimens.animSpeed;

        if (distance > limit) {
          distance = limit;

          self.onPosition((int)distance);
          
          distance = 0f;
          // Keeps the scroller's position in step with the view's final X.
          self.scroller.position = (int)limit;

          return true; // mark handler as done
        }
        else {
          self.onPosition((int)distance);
          
          return false;
        }
      }
    };
  }
  
  @Override
  void slideIn(int millis) {
    super.slideIn(millis);
    
    // Undoes the cardWidth shift from beginDrag. beginDrag adds the shift again on each call, so
    // repeated drags without a slideIn push the bounds further right.
    bounds.left = startLeft;
    
    animating = false;
  }
  
  void beginDrag(int millis) {
    animating = true;
    
    // shift the touch bounds while animating
    
    bounds.left += Dimens.cardWidth;
    
    // Animate only when transitionsEnabled. Otherwise jump to the same 37% end point the drag handler
    // stops at.
    if (Activity.instance.transitionsEnabled) {
      Activity.instance.inputHandler.animator.addTweenDelayed(dragHandler, millis);
    }
    else {
      // no animation, jump to the end position
      self.onPosition((int)((float)Dimens.screenWidth * 0.37f));
    }
  }
  
  /**
   * Only the calling knob's view is redrawn, even though the change affects every knob.
   */
  void setLevel(int level) {
    
    if (DialKnob.level != level) {
      DialKnob.level = level;
      
      view.invalidate();
    }
  }
  
  /**
   * Android measures arc angles clockwise from the positive x-axis with y pointing down, so 250 to
   * 290 degrees is a 40-degree arc centred straight above the knob's centre.
   */
  private void addArc(Path path, float left, float top, float radius) {
    path.arcTo(new RectF(left - radius,
                         top - radius,
                         left + radius,
                         top + radius),
                         250,
                         40);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    
    Widget.drawShadowedWithText(canvas, circlePath, label);
    
    canvas.drawPath(dotPath, Activity.instance.paints.highlightPaint);
    
    // Arc n uses the on paint when the level exceeds n-1. Level 0 shows all three off, 2 shows the
    // inner two on, and 3 or more shows all three on.
    if (level > -1) {
      if (level > 0) {
        canvas.drawPath(arc1Path, Activity.instance.paints.arcOnPaint);
      }
      else {
        canvas.drawPath(arc1Path, Activity.instance.paints.arcOffPaint);
      }
      
      if (level > 1) {
        canvas.drawPath(arc2Path, Activity.instance.paints.arcOnPaint);
      }
      else {
        canvas.drawPath(arc2Path, Activity.instance.paints.arcOffPaint);
      }
      
      if (level > 2) {
        canvas.drawPath(arc3Path, Activity.instance.paints.arcOnPaint);
      }
      else {
        canvas.drawPath(arc3Path, Activity.instance.paints.arcOffPaint);
      }
    }
  }
  
  @Override
  void onPosition(int position) {
    view.setX(position);
  }
  
  @Override
  void onDown(float x, float y) {
    // A full tap therefore fires onPrev on press and onNext on release.
    onPrev.onTick();
  }

  @Override
  void onUp(float x, float y) {
    onNext.onTick();
  }
}
