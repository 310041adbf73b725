package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dots under the shelf banner, one child view per page; the dot of the current page is the
 * selected one.
 */
public class BannerIndicatorView extends LinearLayout {

    public BannerIndicatorView(Context context) {
        super(context);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentIndex(int index) {
        // Exactly one dot is selected when index is below the child count; an index outside that
        // range leaves none selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
