/*
 * Shows the upgrade offer: a heading, a feature list, a list of included categories, a price from
 * analyticsTracker and a BUY card. BUY's listener is set on each show to previousScreen's
 * openAction, so it opens whatever previousScreen refers to at that moment.
 */
package com.quatevel.backtalk;

class UpgradeScreen extends Screen {
    private TextLabel title2, priceLabel;
    private MultiLineText addEditList, includedList;
    private SlideCard buyButton;

    UpgradeScreen() {
        screenId = 22;
        title = "UPGRADE";
    }

    @Override
    void createButtons() {
        title2 = new TextLabel(0.5f, 0.15f, "CATEGORIES", 1f, 1f);

        addEditList = new MultiLineText(0.06f, 0.23f,
                new String[] {
                    " ADD / EDIT / IMPORT",
                    " NO ADS",
                    " UNLOCK 36 CATEGORIES"
                }, 0.05f, 0.5f);

        includedList = new MultiLineText(0.12f, 0.38f, new String[] {
            "INCLUDING:",

                "  COMICS",
                "  FOOD",
                "  GAMES",
                "  INTERNET",
                "  LITERATURE",
                "  MOVIES",
                "  MUSIC",
                "  POLITICS",
                "  SCIENCE",
                "  TV"
        }, 0.036f, 0.4f);

        priceLabel = new TextLabel(0.78f, 0.895f, "", 0.333f, 0.66f);
        buyButton = new SlideCard(null, 0.9f, 0.4f, "BUY", true);
    }

    @Override
    void show() {
        super.show();

        buyButton.setListener(Activity.instance.previousScreen.openAction);
        // The price is read on each show, not when the labels are built.
        priceLabel.setText(Activity.instance.analyticsTracker.getPrice(0));

        int delay;

        Activity.instance.sounds.openSound.play(delay=400);

        title2.animateIn(delay=0);
        addEditList.animateIn(delay=100);
        includedList.animateIn(delay=200);
        priceLabel.animateIn(delay=300);
        buyButton.animateIn(delay=300);
    }

    @Override
    void onLeave(boolean forward) {
        Activity.instance.sounds.closeSound.play(0);

        priceLabel.animateOut(0);
        buyButton.animateOut(0);

        title2.animateOut(0);
        addEditList.animateOut(100);
        includedList.animateOutLast(200, true);

        // When the flag is false the screen stack is popped and pendingScreen is reset to 0.
        if (!forward) {
            Activity.instance.screenStack.pop();
            Activity.instance.pendingScreen = 0;
        }
    }
}
