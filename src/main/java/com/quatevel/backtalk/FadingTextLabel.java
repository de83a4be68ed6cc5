/*
 * Text label that, as it scrolls a full screen width, fades only to about 34% opacity instead of
 * vanishing.
 */
package com.quatevel.backtalk;

import android.graphics.Paint;

class FadingTextLabel extends TextLabel {
  FadingTextLabel(float x, float y, String text, float widthScale, float textScale, int color, Paint.Align align) {
    super(x, y, text, widthScale, textScale, color, align);
  }
  
  @Override
  void onPosition(int position) {
    view.setAlpha(1f - (float)position / Dimens.screenWidth * 0.66f);
  }
}
