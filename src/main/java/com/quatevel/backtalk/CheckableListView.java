/*
 * A vertically scrolling checklist that reuses a small pool of row views. Touch moves change
 * scrollOffset, and layoutPages reassigns and repositions the pooled rows for that offset. On
 * release, a tap toggles one selectable item in the selected array and reports it to
 * checkListener. A tap past selectableCount fires actionListener, and a double tap on the same row
 * sets every selectable item at once. A fast or out-of-range release starts the flinger tween,
 * which damps velocity and springs the offset back into [minOffset, 0].
 */
package com.quatevel.backtalk;

import android.graphics.Rect;
import android.widget.FrameLayout;

class CheckableListView extends Widget {
    private BandView shadowView;
    private PanelView headerView;

    private float itemHeight;

    private float lastTouchY;
    private float totalMovement;
    private boolean touching;
    private float scrollOffset = 0;
    private float velocity = 0;

    private long lastMoveTime = 0;

    /**
     * This is the caller's own array, written in place. Indices at or above selectableCount are
     * never changed.
     */
    boolean[] selected;
    String[] items;
    private int visibleCount;
    private int selectableCount;
    private Callback checkListener;
    private Callback actionListener;
    private ToggleView[] pages;
    /**
     * This is the lowest resting offset, at most -2. For example, with screenHeight 2000, topInset
     * 100, 20 items of height 150 and no top band, 1900 - 21*150 gives -1250. A list that fits on
     * screen gives a positive value, which is clamped to -2.
     */
    private int minOffset;
    private boolean doubleTapEnabled;

    private long lastTapTime;
    private int lastIndex;

    CheckableListView(float heightScale, float topScale, boolean[] selected, int selectableCount, Callback checkListener, Callback actionListener, boolean doubleTapEnabled, String[] items, ToggleView poolObject) {
        view = new FrameLayout(Activity.instance);
        itemHeight = heightScale * Dimens.screenWidth;

        this.selected = selected;
        this.items = items;
        this.selectableCount = selectableCount;
        this.checkListener = checkListener;
        this.actionListener = actionListener;
        this.doubleTapEnabled = doubleTapEnabled;
        // Two extra rows cover the rows that are only partly visible at the top and bottom edges.
        // The count is capped at the number of items, so an empty list creates no rows.
        this.visibleCount = Math.min((int) (Dimens.screenHeight / itemHeight) + 2, items.length);
        this.minOffset = Math.min(-2, (int) ((Dimens.screenHeight - Dimens.topInset) - (items.length + 1) * itemHeight - Dimens.screenWidth * topScale));

        pages = new ToggleView[visibleCount];
        if (visibleCount > 0) {
            pages[0] = poolObject;
            ((FrameLayout) this.view).addView(pages[0].view);
            for (int i = 1; i < visibleCount; i++) {
                pages[i] = poolObject.duplicate();
                ((FrameLayout) this.view).addView(pages[i].view);
            }
        }

        bounds.left = 0;
        bounds.right = Dimens.screenWidth;
        bounds.top = Dimens.topInset;
        bounds.bottom = Dimens.screenHeight;

        if (topScale > 0.01f) {
            bounds.bottom -= Dimens.screenWidth * topScale;
            if (Activity.instance.isOldSdk) {
                headerView = new PanelView(Dimens.screenHeight - Dimens.screenWidth * topScale);
                ((FrameLayout) this.view).addView(headerView);
            } else {
                this.view.setClipBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            }
            shadowView = new BandView(Dimens.screenHeight - topScale * Dimens.screenWidth);
            ((FrameLayout) this.view).addView(shadowView);
        }

        // The lower bound follows minOffset but never drops below four screen heights up.
        scroller.setRange(Math.max(-(Dimens.screenHeight * 4), minOffset - Dimens.screenHeight), Dimens.screenHeight, Dimens.animSpeed * 2);
    }

    // Recycles the pooled rows: each row shows the item whose slot matches it modulo visibleCount.
    private void layoutPages(float itemPivot) {
        for (int i = 0; i < visibleCount; i++) {
            // Slot i only ever shows items i, i+visibleCount, i+2*visibleCount and so on, and the
            // truncated quotient picks which one. For example, with visibleCount 5, itemHeight
            // 100, topInset 0, pivot -750 and i 2: (750-200+500)/500 = 2.1 truncates to 2, which
            // gives item 12.
            int index = (int) ((-itemPivot - Dimens.topInset * 9f / 8f - i * itemHeight + visibleCount * itemHeight) / (visibleCount * itemHeight)) * visibleCount + i;
            // A row is set up again only when its item changes. Items past selectableCount are
            // shown without a check toggle.
            if (index < items.length && index > -1 && index != pages[i].selectedIndex) {
                boolean doToggle = index < selectableCount;
                pages[i].setup(index, selected[index] && doToggle, doToggle, items[index]);
            }
            // The position comes from the row's current item, so a row whose computed index is out
            // of range keeps its old item and still moves with the pivot. In the example above,
            // item 12 lands at -750 + 1200 = 450.
            pages[i].view.setY(itemPivot + Dimens.topInset * 9f / 8f + pages[i].selectedIndex * itemHeight);
        }
    }

    @Override
    void onPosition(int position) {
        if (shadowView != null) {
            // The band fades out over 256 px once the offset passes three quarters of the screen
            // height. For example, with screenHeight 2000 and position -1628, the alpha is 1 -
            // 128/256 = 0.5.
            shadowView.setAlpha(1 - Math.min(1, Math.max(0, Math.abs(position) - Dimens.screenHeight * 0.75f) / 256f));
        }
        // Setting touching keeps a running flinger from moving the offset while the position is
        // driven from outside.
        touching = true;
        scrollOffset = position;
        layoutPages(position);
    }

    @Override
    void onDown(float x, float y) {
        touching = true;
        totalMovement = 0;
        lastTouchY = y;
    }

    @Override
    void onMove(float x, float y) {
        // The velocity is in pixels per move event. The flinger later reuses this last delta as
        // its per-frame step.
        velocity = y - lastTouchY;
        totalMovement += Math.abs(velocity);
        if (Math.abs(velocity) > 0) {
            scrollOffset += velocity;
            layoutPages(scrollOffset);
            lastMoveTime = System.nanoTime();
        }
        lastTouchY = y;
    }

    @Override
    void onUp(float x, float y) {
        // A release counts as a tap only if the finger travelled less than 20 px in total.
        if (totalMovement < 20) {
            // For example, with topInset 0, scrollOffset -250, itemHeight 100 and y 130,
            // (130+250)/100 = 3.8 truncates to row 3.
            int index = (int) ((y - Dimens.topInset * 9f / 8f - scrollOffset) / itemHeight);
            boolean doubleTapped = false;

            if (doubleTapEnabled) {
                long tapTime = System.nanoTime();
                // The two taps must land on the same row within 333 ms. lastTapTime is updated on
                // every tap, so a third quick tap counts as another double tap.
                if (tapTime - lastTapTime < 333000000 && lastIndex == index) {
                    doubleTapped = true;
                }
                lastTapTime = tapTime;
            }

            if (doubleTapped) {
                boolean selectVal = true;
                // The first tap of the pair has already flipped the tapped row, so for item 0 the
                // state is read from pages[1]. selectVal is the opposite of that state. With one row
                // there is no other state, and everything is selected.
                if (index == 0 ? pages.length > 1 && pages[1].toggled : pages[0].toggled) {
                    selectVal = false;
                }
                for (int i = 0; i < Math.min(selectableCount, pages.length); i++) {
                    if (pages[i].toggled != selectVal) {
                        pages[i].toggled = selectVal;
                        pages[i].view.invalidate();
                    }
                }
                for (int i = 0; i < Math.min(selectableCount, selected.length); i++) {
                    selected[i] = selectVal;
                }
                if (checkListener != null) {
                    // An index of -1 tells the listener that every selectable item changed to
                    // selectVal.
                    checkListener.onChange(-1, selectVal);
                }
            } else if (index < selected.length && index > -1) {
                if (index < selectableCount) {
                    // The visible row for item n is slot n modulo visibleCount, the same mapping
                    // that layoutPages uses.
                    pages[index % visibleCount].toggle();
                    selected[index] = !selected[index];
                    if (checkListener != null) {
                        checkListener.onChange(index, selected[index]);
                    }
                } else if (actionListener != null) {
                    actionListener.onTick();
                }
            }
            lastIndex = index;
        }
        // A fling starts if the last move happened within 36 ms, or if the list was released
        // outside [minOffset, 0] and must spring back.
        if (System.nanoTime() - lastMoveTime < 36000000
                || scrollOffset < minOffset || scrollOffset > 0) {
            touching = false;
            Activity.instance.inputHandler.animator.addTween(flinger);
        }
    }

    // Per-frame fling with damping and a spring back into [minOffset, 0].
    private FloatPredicate flinger = new FloatPredicate() {
        @Override
        public boolean accept(float dt) {
            if (CheckableListView.this.scrollOffset > 0) {
                // The spring pull is proportional to the overshoot, at a rate of 0.5 per unit of
                // dt.
                CheckableListView.this.velocity -= CheckableListView.this.scrollOffset * dt * 0.5f;
            } else if (CheckableListView.this.scrollOffset < CheckableListView.this.minOffset) {
                CheckableListView.this.velocity -= (CheckableListView.this.scrollOffset - CheckableListView.this.minOffset) * dt * 0.5f;
            }

            // While touching, the spring still builds up velocity, but the offset is left alone.
            if (CheckableListView.this.touching) {
                return true;
            }

            // Damping depends on dt. For example, dt 1/60 keeps about 90% of the velocity, while
            // dt 0.5 keeps only 5%.
            CheckableListView.this.velocity *= Math.pow(0.0025, dt);
            CheckableListView.this.scrollOffset += CheckableListView.this.velocity;
            CheckableListView.this.layoutPages(CheckableListView.this.scrollOffset);
            // The fling settles once the speed is under 1 px per frame and the offset is inside
            // [minOffset, 0].
            if (CheckableListView.this.velocity > -1 && CheckableListView.this.velocity < 1
                    && CheckableListView.this.scrollOffset <= 0 && CheckableListView.this.scrollOffset >= CheckableListView.this.minOffset) {
                CheckableListView.this.velocity = 0;
                return true;
            }
            return false;
        }
    };
}
