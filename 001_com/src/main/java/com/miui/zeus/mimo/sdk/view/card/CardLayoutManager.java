package com.miui.zeus.mimo.sdk.view.card;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the cards out as a stack: the first item on top, at most showItemCount cards, each one
 * behind a little smaller and lower. Only the top card can be swiped (through the touch helper).
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {
    private final RecyclerView recyclerView;
    private final ItemTouchHelper touchHelper;
    private final CardConfig config;

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper touchHelper, CardConfig config) {
        this.recyclerView = recyclerView;
        this.touchHelper = touchHelper;
        this.config = config;
    }

    /**
     * 0 the cards are swiped up or down, 1 sideways.
     */
    public int getOrientationType() {
        return config.orientationType;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every layout pass scraps all views and rebuilds the stack from position 0.
        detachAndScrapAttachedViews(recycler);
        // At most showItemCount cards are laid out, fewer when there are fewer items, and none
        // when empty.
        int count = Math.min(getItemCount(), config.showItemCount);
        // Views are added from the deepest card up. Position 0 is added last, so it draws on top
        // and is the last child the touch callback treats as the top card.
        for (int position = count - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            // marginRight is counted as used width, so the card is measured narrower by that much.
            measureChildWithMargins(view, config.marginRight, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            // The card is centered in the width minus marginRight. For example, a width of 1080, a
            // card of 900 and a margin of 40 give left = 70.
            int left = (getWidth() - width - config.marginRight) / 2;
            int top = config.marginTop;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            // Each card behind is smaller and lower by one gap per position. With the defaults,
            // positions 1 and 2 get scale 0.9 and 0.8 and shift down 14 and 28 px.
            float scale = 1 - position * config.scaleGap;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationY(position * config.translateGap);
        }
    }
}
