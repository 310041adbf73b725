package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A 4-column grid that is as tall as all its rows, for use inside a ScrollView.
 */
public class ChannelGridView extends GridView {

    public ChannelGridView(Context context) {
        this(context, null);
    }

    public ChannelGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNumColumns(ChannelGridConfig.numColumns);
        setHorizontalSpacing(ChannelGridConfig.horizontalSpacing);
        setVerticalSpacing(ChannelGridConfig.verticalSpacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setSelector(android.R.color.transparent);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside a ScrollView the grid is measured UNSPECIFIED and would report one row. AT_MOST
        // with a huge size makes it measure every row. The size is shifted by 2 because the top
        // two bits of a MeasureSpec hold the mode.
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
