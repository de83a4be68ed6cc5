package com.quatevel.backtalk;

import android.graphics.Paint;

/**
 * Completion screen: parts appear in sequence and the okay button comes last.
 */
class CongratulationsScreen extends Screen {

    private TextLabel youLabel;
    private TextLabel completedLabel;
    private TextLabel scoreLabel;
    private SlideCard okayButton;
    private SpinDot trophyAnimation;
    
    CongratulationsScreen() {
        screenId = 7;
        title = "CONGRATULATIONS";
    }
  
    @Override
    void createButtons() {
        
        // create buttons
        trophyAnimation = new SpinDot (0.5f, 0.2667f, 1.0f);
        youLabel = new TextLabel(0.5f, 0.45f, "YOU", 1.0f, 1.2f);
        completedLabel = new TextLabel(0.5f, 0.55f, "COMPLETED", 1.0f, 1);
        scoreLabel = new TextLabel(0.5f, 0.65f, "", 1.0f, 1, Activity.instance.levelData.getColor(), Paint.Align.CENTER);
        okayButton = new SlideCard(Activity.instance.campaignScreen.openAction, 0.9f, 0.5f, "OKAY", true);
    }
    
    @Override
    void show() {
        super.show();
        
        // set screen stats
        scoreLabel.setText(Activity.instance.levelData.getTitle());
        scoreLabel.setTextColor(Activity.instance.levelData.getColor());
        
        // adjust sound
        Activity.instance.sounds.openSound.play(4100);
        // With transitions on, the win sound gets 2025 as its delay argument; otherwise the
        // no-argument call is used.
        if (Activity.instance.transitionsEnabled) Activity.instance.sounds.winSound.play(2025);
        else Activity.instance.sounds.winSound.play();

        // animate UI
        youLabel.setDelay(0);
        completedLabel.setDelay(500);
        scoreLabel.setDelay(1000);
        trophyAnimation.setDelay(2000);
        okayButton.setDelay(4000);
        
    }
    
    @Override
    void onLeave(boolean back) {
        
        // dismiss sound
        Activity.instance.sounds.slideSound.play(500);
        okayButton.animateOutLast(0, true);
        
        // animate UI
        youLabel.setDelay2(100);
        completedLabel.setDelay2(200);
        scoreLabel.setDelay2(300);
        // The trophy has the largest leave delay here, so it carries the final delay.
        trophyAnimation.animateOutLast(400, true);
        
        // A forward leave pops the stack rather than pushing this screen.
        if (!back) Activity.instance.screenStack.pop(); 
    }
}
