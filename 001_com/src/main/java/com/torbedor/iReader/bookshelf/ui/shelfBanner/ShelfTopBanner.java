package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner at the top of the shelf head (ViewHeadLayout).
 */
public class ShelfTopBanner extends FrameLayout {

    public ShelfTopBanner(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the banner is inflated from a layout.
     */
    public ShelfTopBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
