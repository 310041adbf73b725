package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of a fixed number of item views made by {@link #createItemView}. With equal
 * width every item gets the same share of the row; items are separated by the item spacing.
 */
public abstract class BaseItemRowLayout extends LinearLayout {

    private int itemCount;
    private int itemSpacing;
    private boolean equalWidth;

    public BaseItemRowLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Called once per item by setItemCount, with the row's orientation.
     */
    abstract View createItemView(Context context, int orientation);

    public int getItemCount() {
        return itemCount;
    }

    /** Rebuilds the row with count item views. */
    public void setItemCount(int count) {
        // A negative count leaves the row empty.
        itemCount = Math.max(0, count);
        removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            addView(createItemView(getContext(), getOrientation()));
        }
        // Each setter reapplies the params to every child, so the setters can be called in any
        // order.
        applyLayout();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        applyLayout();
    }

    public void setEqualWidth(boolean equal) {
        equalWidth = equal;
        applyLayout();
    }

    private void applyLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width 0 with weight 1 splits the room left after margins evenly. Only items after
            // the first get spacing, so n items have n − 1 gaps.
            LayoutParams lp = equalWidth
                    ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = i == 0 ? 0 : itemSpacing;
            child.setLayoutParams(lp);
        }
    }
}
