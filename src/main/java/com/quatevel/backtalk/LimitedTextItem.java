package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Widget with a text label with a limit on the text entered.
 */
abstract class LimitedTextItem extends Widget {
	// true while the default text is shown, false after it has been cleared
    private boolean enabled = true;	
    
    // the outline of the widget
    Path outline;
    
    // the text of the widget
    TextBlock label;
    
    // current value of the widget
    float value;
    
    // default text for this widget
    String defaultText;
    
    // how many characters allowed
    int maxLength = 40;
    
    // whether the default text is shown
    boolean isEnabled() {
    	return this.enabled;
    }
    
    // clears the text from the item
    void clear() {
        // Acts only while the default text is shown. Further calls do nothing until restore()
        // runs.
        if (enabled) {
            enabled = false;
            label.setText("");
            view.invalidate();
        }
    }
    
    // restores the text to the default text
    void restore(boolean force) {
        // Without force, only an empty label is restored, so typed text is kept.
        if (force || label.getText().equals("")) {
            enabled = true;
            label.setText(defaultText);
            view.invalidate();
        }
    }
    
    // sets the text for the item normalized and within the limits for this item
    void setText(String s) {
        // The text is normalized before it is cut, so the limit counts normalized characters: 45
        // become the first 40. The enabled flag is not touched.
        s = WordBank.normalize(s);
        if (s.length() > maxLength)
            s = s.substring(0, maxLength);
        
        label.setText(s);
        view.invalidate();
    }

	// draws the outline and text, shifted by the input offset on old devices
    @Override
    public void onDraw(Canvas canvas) {
        // On old SDKs the input scroll offset is applied by shifting the canvas.
        if (Activity.instance.isOldSdk && Activity.instance.inputHandler.offset != 0)
            canvas.translate(0, Activity.instance.inputHandler.offset);
        
        Widget.drawShadowedWithText(canvas, outline, label);
    }
}
