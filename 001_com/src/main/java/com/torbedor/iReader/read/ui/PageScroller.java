package com.torbedor.iReader.read.ui;

import android.view.View;

/**
 * Scrolls the reading page; refresh redraws the page it scrolls.
 */
public class PageScroller {

    private final View pageView;

    public PageScroller(View pageView) {
        this.pageView = pageView;
    }

    public void refresh() {
        // With no page view, refresh does nothing.
        if (pageView != null) {
            pageView.invalidate();
        }
    }
}
