package com.miui.zeus.mimo.sdk.view.card;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A carousel: a linear list (0 horizontal, 1 vertical) whose items shrink the farther they are
 * from the middle, so the middle one stands out.
 */
public class CardStyle2LayoutManager extends LinearLayoutManager {
    private static final float MIN_SCALE = 0.85f;

    public CardStyle2LayoutManager(RecyclerView recyclerView, int orientation) {
        // Any orientation value other than 1 gives a horizontal list.
        super(recyclerView.getContext(), orientation == 1 ? VERTICAL : HORIZONTAL, false);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Scaling right after layout makes the first frame already show the shrink, before any
        // scroll.
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Each scroll step moves the children, so their scale is recomputed from the new
        // positions.
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float middle = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            float center = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            // Distance from the middle as a fraction of half the width or height, capped at 1.
            // Math.max(1f, middle) keeps it finite when the size is still 0.
            float distance = Math.min(1f, Math.abs(middle - center) / Math.max(1f, middle));
            // Worked example: middle 500 and a child centred at 250 give distance 0.5, so scale 1
            // - 0.15 * 0.5 = 0.925. A child at an edge or beyond it gets 0.85.
            float scale = 1f - (1f - MIN_SCALE) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
