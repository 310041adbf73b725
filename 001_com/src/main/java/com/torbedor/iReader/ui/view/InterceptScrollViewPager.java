package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.View.box.IreaderViewPager;

/**
 * The pager of the channel and shelf pages. Pages that are kept alive are detached and attached
 * again instead of being rebuilt, so the detach/attach calls are open to the adapters; touches
 * the pager cannot take (a finger lifted during a layout change) are dropped, as in IreaderViewPager.
 */
public class InterceptScrollViewPager extends IreaderViewPager {

    public InterceptScrollViewPager(Context context) {
        super(context);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden only to make the call public (it is protected in ViewGroup), so a kept page can
     * be taken out without being removed.
     */
    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    /**
     * Public counterpart that puts a detached page back at this index with these params.
     */
    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }
}
