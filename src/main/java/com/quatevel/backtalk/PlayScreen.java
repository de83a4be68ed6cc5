package com.quatevel.backtalk;

class PlayScreen extends Screen {

    /**
     * Rebuilt only when the title changes or a refresh is forced; otherwise the existing list is
     * reused.
     */
    ScrollableNumberGrid wordList;
    private String lastTitle = "";
    boolean forceRefresh = false;

    PlayScreen() {
        screenId = 9;
    }
    
    @Override
    void createButtons() {

    }
    
    @Override
    void show() {
        
        // create list when the title changed or a refresh is forced
        String currentTitle = Activity.instance.levelData.getTitle();
        // forceRefresh is not cleared here, so once set it rebuilds the list on every show.
        if (!lastTitle.equals(currentTitle) || forceRefresh) {
            wordList = new ScrollableNumberGrid(selectCategoryAction, pickAction,
                    Activity.instance.levelData.getCellStates());
            lastTitle = currentTitle;
            // title is set before super.show(), the same order RecordScreen and ResultScreen use.
            title = currentTitle;
            
        }
        
        Activity.instance.inputHandler.footer.setTextColor(Activity.instance.levelData.
        getColor());
        
        super.show();
        
        Activity.instance.music.fadeTo(1.0f / 4.0f, 1, true);
        
        // animate UI 
        wordList.setDelay(0);

        // Makes the next RecordScreen show re-activate its answer field.
        Activity.instance.recordScreen.entered = true;

    }
    
    @Override
    void onLeave(boolean back) {
        
        // remove menu options
        wordList.animateOutLast(0, true);
        
        // reference stored state
        if (!back) {
        	Activity.instance.screenStack.push(this);
        } else {
            
        	Activity.instance.inputHandler.footer.useNormalPaint();
            
        }
    }

    // select a word and go to the record screen
    private Callback selectCategoryAction = new Callback() {

        @Override
        public void onProgress(int index) {
            
            // The index reported by the list is passed straight to revealWord.
            Activity.instance.levelData.revealWord(index);
            Activity.instance.recordScreen.open();
        }
    };
    
    // pick function --------------------------------------------------
    private Callback pickAction = new Callback() {

        @Override
        public void onTick() {	
        	
        	// determine if user can access this category
        	if (Activity.instance.analyticsTracker.isOwned(PurchaseManager.tierIds[Activity.instance.levelData.getLevel() / 2])) {
        		
        		// block access to category
        		Activity.instance.dialogs.showMessage(Dimens.purchaseVerifyMessage);
        		new ByteCommand((byte) 111);
        		
        	} else {
        		
        		// allow access to category        		
        		Activity.instance.upgradeScreens[Activity.instance.levelData.getLevel() / 2].openAction.onTick();
        		
        	}
        }
    };
}
