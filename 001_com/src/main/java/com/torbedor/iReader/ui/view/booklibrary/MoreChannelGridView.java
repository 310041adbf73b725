package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "more channels" grid of the channel manager: tapping a cell adds the channel.
 */
public class MoreChannelGridView extends ChannelGridView {

    /**
     * This adds no behaviour to the base grid. It differs only by type.
     */
    public MoreChannelGridView(Context context) {
        super(context);
    }

    public MoreChannelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreChannelGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
