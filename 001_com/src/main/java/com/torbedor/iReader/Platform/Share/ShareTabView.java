package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of card styles above the share card pager, one tab per style. A tap tells the listeners
 * the tab's index; the pager keeps the row in step through setCurrentTab / setSelectedTab.
 */
public class ShareTabView extends LinearLayout {

    /** Told of the tab the user tapped (ShareCardDialog). */
    public interface OnTabChangeListener {
        void onTabChange(int current);
    }

    /** Told of the tab the user tapped (UIShareCard). */
    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    private static final int TAB_COUNT = 4;
    private static final int COLOR_SELECTED = 0xFF3CB371;
    private static final int COLOR_NORMAL = Color.GRAY;

    private OnTabChangeListener changeListener;
    private TabSelectListener selectListener;
    private int current;

    public ShareTabView(Context context) {
        this(context, null);
    }

    public ShareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TAB_COUNT; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(String.valueOf(i + 1));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (changeListener != null) {
                        changeListener.onTabChange(index);
                    }
                    if (selectListener != null) {
                        selectListener.onTabSelected(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(0);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        changeListener = listener;
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        selectListener = listener;
    }

    /** Marks the tab of a pager position (taken modulo the tab count); listeners are not told. */
    public void setCurrentTab(int position) {
        select(position);
    }

    public void setSelectedTab(int position) {
        select(position);
    }

    public int getCurrentTab() {
        return current;
    }

    private void select(int position) {
        current = ((position % TAB_COUNT) + TAB_COUNT) % TAB_COUNT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == current);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }
}
