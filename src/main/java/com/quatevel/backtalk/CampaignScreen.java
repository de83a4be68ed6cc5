/*
 * Shows one progress bar per campaign and opens the play screen for the one tapped. createButtons
 * builds the bars once from the level data's titles and colors, and show refreshes each bar's
 * solved count and staggers its entrance by 100 per index. A bar's callback records its index and
 * selects that level, and onLeave uses the recorded index to order the exit outward from that bar.
 * Forward leaves push this screen on the screen stack.
 */
package com.quatevel.backtalk;

class CampaignScreen extends Screen {
    
    private ProgressBar[] campaignButtons;
    private int selectedIndex;
    
    CampaignScreen() {
        screenId = 6;
        title = "CAMPAIGNS";
    }
    
    @Override
    void createButtons() {
        
        // store values
        String[] campaignNames = Activity.instance.levelData.getTitles();
        // Read with the same index as the titles, so it needs at least as many entries.
        int[] campaignStates = Activity.instance.levelData.getColors();
        
        // parameters for item buttons
        int count = campaignNames.length;
        // Spacing shrinks as the count grows; with 4 campaigns space is 0.175 and px is 0.225,
        // giving positions 0.225, 0.4, 0.575 and 0.75.
        float space = 0.6f / count + 0.025f;
        float px = 0.3f / count + 0.15f;
       
        // create buttons
        campaignButtons = new ProgressBar[campaignNames.length];
           for (int i = 0; i < campaignNames.length; i ++) {
            campaignButtons[i] = new ProgressBar(new CampaignAction(i), i * space + px,
                    campaignNames[i], campaignStates[i]);
        }
    }
    
    // store selection and open the campaign ----------------------------------
    private class CampaignAction extends Callback {
        private int campaignIndex;

        CampaignAction(int i) {
            campaignIndex = i;
        }

        @Override
        public void onTick() {
            
            // store selection
            selectedIndex = campaignIndex;
            // selectedIndex is stored before the play screen opens because onLeave reads it to
            // choose which bar leaves first.
            Activity.instance.levelData.setLevel(campaignIndex);

            // open campaign play screen
            Activity.instance.playScreen.open();
        }
    }
    
    @Override
    void show() {
         super.show();
         
         Activity.instance.sounds.openSound.play(200);
         
         // Reset so that a leave without any tap orders the exit from the first bar.
         selectedIndex = 0;
         
         Activity.instance.music.fadeTo(0.667f, 1, true);
         
         // animate buttons
         for (int i = 0; i < campaignButtons.length; i ++) {
             campaignButtons[i].setProgress(Activity.instance.levelData.countSolved(i));
             campaignButtons[i].setDelay(100 * i);
         }
    }
    
    @Override
    void onLeave(boolean back) {
        
        Activity.instance.sounds.fadeSound.play(200);
        
        // offset selected button
        campaignButtons[selectedIndex].setDelay2(0);
        
        // configure list to leave
        boolean leaveLeft = selectedIndex < (campaignButtons.length + 0.5) / 2.0;
        // leaveLeft holds when the selection is below (count + 0.5) / 2. With 4 bars that is 2.25,
        // so indices 0 to 2 make the last bar call animateOutLast and index 3 makes bar 0 do so.
        // The other bars get delays of 100, 200 and so on by distance, counted separately above
        // and below the selection.
        int step = 100;
        int delay = step;
        
        // leave upper buttons
        for (int i = selectedIndex - 1; i > -1; i--) {
            if (i == 0 && !leaveLeft) {
                campaignButtons[i].animateOutLast(delay, true);
            } else {
                campaignButtons[i].setDelay2(delay);
            }
            delay += step;
        }
               
        // leave lower buttons
        delay = step;
        for (int i = selectedIndex + 1; i < campaignButtons.length; i++) {
            if (i == campaignButtons.length - 1 && leaveLeft) {
                campaignButtons[i].animateOutLast(delay, true);
            } else {
                campaignButtons[i].setDelay2(delay);
            }
            delay += step;
        }

        // store previous screen
        if (!back) Activity.instance.screenStack.push(this); 
    }
}
