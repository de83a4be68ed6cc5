/*
 * Shows an upgrade offer made of fixed lines, two caller-given lines, a price and a buy card. The
 * labels are created in createButtons, slid in with staggered delays by show, and animated out by
 * onLeave. Leaving forward pops this screen and sets pendingScreen to the index given at
 * construction.
 */
package com.quatevel.backtalk;

// upgrade offer screen with two configurable lines

class UpgradeScreen2 extends Screen {
    private TextLabel titleLine1;
    private TextLabel titleLine2;
    private TextLabel unlockLabel;
    private TextLabel levelsLabel;
    private TextLabel inLabel;
    private TextLabel rangeStartLabel;
    private TextLabel andLabel;
    private TextLabel rangeEndLabel;
    private TextLabel noAdsLabel;
    private TextLabel priceLabel;
    private SlideCard buyButton;

    // lines shown in the offer
    private String rangeStart;
    private String rangeEnd;
    
    /**
     * Copied into Activity.instance.pendingScreen only when the screen is left forward, not back.
     */
    private int returnIndex;

    UpgradeScreen2(String strStart, String strEnd, int doneIndex) {
        screenId = 23;
        
        rangeStart= strStart;
        rangeEnd = strEnd;
        returnIndex = doneIndex;
        
        title = "UPGRADE";
    }

    @Override
    void createButtons() {
        // screen message
        titleLine1 = new TextLabel(0.5f, 0.18f, "Need something", 1f, 0.5f);
        titleLine2 = new TextLabel(0.5f, 0.21f, "more challenging?", 1f, 0.5f);

        unlockLabel = new TextLabel(0.5f, 0.3f, "UNLOCK", 1f, 0.75f);
        levelsLabel = new TextLabel(0.5f, 0.35f, "LEVELS 25-100", 1f, 0.75f);
        inLabel = new TextLabel(0.5f, 0.4f, "in", 1f, 0.5f);

        // rangeStart and rangeEnd are read here, so they take effect only if set before
        // createButtons runs.
        rangeStartLabel = new TextLabel(0.5f, 0.45f, rangeStart, 1f, 0.75f);
        andLabel = new TextLabel(0.5f, 0.5f, "and", 1f, 0.5f);
        rangeEndLabel = new TextLabel(0.5f, 0.55f, rangeEnd, 1f, 0.75f);

        noAdsLabel = new TextLabel(0.5f, 0.675f, "+ NO ADS", 1f, 0.5f);

        // buy cards
        priceLabel = new TextLabel(0.78f, 0.895f, "", 0.333f, 0.66f);
        buyButton = new SlideCard(null, 0.9f, 0.4f, "BUY", true);
    }

    @Override
    void show() {
        super.show();

        // Resolved at each show, so the card opens whichever screen previousScreen holds at that
        // moment.
        buyButton.setListener(Activity.instance.previousScreen.openAction);
        priceLabel.setText("$0.99");
        
        Activity.instance.sounds.openSound.playDelayed(650);

        titleLine1.slideIn(0);
        titleLine2.slideIn(25);
        // After the title pair, the starts step by 50 ms from 100 to 350, then jump by 100 ms to
        // noAdsLabel and the price and buy card; the sound at 650 follows the last.
        unlockLabel.slideIn(100);
        levelsLabel.slideIn(150);
        inLabel.slideIn(200);
        rangeStartLabel.slideIn(250);
        andLabel.slideIn(300);
        rangeEndLabel.slideIn(350);
        noAdsLabel.slideIn(450);
        priceLabel.slideIn(550);
        buyButton.slideIn(550);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.playDelayed(0);
        buyButton.slideTo(0, true);
        priceLabel.animateOut(0);

        // Label exits run 30 ms apart from 230 to 410, after the title pair, and end with
        // noAdsLabel through animateOutLast.
        titleLine1.animateOut(100);
        titleLine2.animateOut(200);
        unlockLabel.animateOut(230);
        levelsLabel.animateOut(260);
        inLabel.animateOut(290);
        rangeStartLabel.animateOut(320);
        andLabel.animateOut(350);
        rangeEndLabel.animateOut(380);
        noAdsLabel.animateOutLast(410, true);

        if (!back) {
            Activity.instance.screenStack.pop();
            Activity.instance.pendingScreen = returnIndex;
        }
    }
}
