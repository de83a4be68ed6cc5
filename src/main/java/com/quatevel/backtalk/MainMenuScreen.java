/*
 * Presents the main menu: four slide cards leading to the practice, campaign, time options and
 * categories screens, plus a gear strip that opens the options dialog. show marks the game session
 * inactive and brings the cards in 100 apart, with the strip last. onLeave orders the exit by
 * which card is being dragged, and a forward leave resets the screen stack to start from this
 * menu.
 */
package com.quatevel.backtalk;

class MainMenuScreen extends Screen {

    private SlideCard practiceButton;
    private SlideCard soloButton;
    private SlideCard partyButton;
    private SlideCard categoriesButton;
    private GearIcon buttonStrip;
 
    MainMenuScreen() {
        screenId = 10;
        title = "BACK TALK";
    }
    
    @Override
    void createButtons() {

        // define position of slots
        practiceButton = new SlideCard(Activity.instance.practiceScreen.openAction, 0.25f, 0.78f, "PRACTICE", true);
        soloButton = new SlideCard(Activity.instance.campaignScreen.openAction, 0.45f, 0.78f, "SOLO PLAY", false);
        partyButton = new SlideCard(Activity.instance.timeOptionsScreen.openAction, 0.65f, 0.78f, "PARTY PLAY", true);
        categoriesButton = new SlideCard(Activity.instance.categoriesScreen.openAction, 0.85f, 0.78f, "CATEGORIES", false);
        // The gear strip's callback only opens the options dialog.
        buttonStrip = new GearIcon(openAction2);

    }
    
    @Override
    void show() {
        
        // common features for all screens
        super.show();
        
        // play slide-in sound
        Activity.instance.sounds.slideSound.play(200);
        
        Activity.instance.music.fadeTo(1.0f, 1, false);

        // disable replay
        Activity.instance.gameState.sessionActive = false;
        
        // animate contents
        practiceButton.setDelay(0);
        soloButton.setDelay(100);
        partyButton.setDelay(200);
        categoriesButton.setDelay(300);
        buttonStrip.setDelay(500);
    }
    
    @Override
    void onLeave(boolean back) {
        
        Activity.instance.sounds.fadeSound.play(0);
        
        // remove menu options
        buttonStrip.setDelay2(100);

        // specify buttons used to leave specific screen
        if (Activity.instance.dragTarget == soloButton) {
            // The dragged card leaves first at 0 and the others follow at 100 and 200. One card
            // uses animateOutLast at 300: the categories card, unless it was the dragged one, in
            // which case the practice card.
            soloButton.setDelay2(0);
            practiceButton.setDelay2(100);
            partyButton.setDelay2(200);
            categoriesButton.animateOutLast(300, true);
        } else if (Activity.instance.dragTarget == partyButton) {
            partyButton.setDelay2(0);
            soloButton.setDelay2(100);
            practiceButton.setDelay2(200);
            categoriesButton.animateOutLast(300, true);
        } else if (Activity.instance.dragTarget == categoriesButton) {
            categoriesButton.setDelay2(0);
            soloButton.setDelay2(100);
            partyButton.setDelay2(200);
            practiceButton.animateOutLast(300, true);
        } else {
            // Any drag target other than the three checked above, the practice card included,
            // takes the practice-first order.
            practiceButton.setDelay2(0);
            soloButton.setDelay2(100);
            partyButton.setDelay2(200);
            categoriesButton.animateOutLast(300, true);
        }
        
        // optionally store state
        if (!back) {
            // Clearing first discards earlier screens, so the menu becomes the base that later
            // screens push onto.
            Activity.instance.screenStack.clear();
            Activity.instance.screenStack.push(this);
        }        
    }

    // show options dialog ---------------------------------------
    private Callback openAction2 = new Callback() {

        @Override
        public void onTick() {
        	
            Activity.instance.dialogs.showOptions();
        }
    };
}
