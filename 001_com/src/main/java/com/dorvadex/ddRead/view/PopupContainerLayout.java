package com.dorvadex.ddRead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root that a popup window's card is built into.
 */
public class PopupContainerLayout extends FrameLayout {

    public PopupContainerLayout(Context context) {
        super(context);
    }

    public PopupContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
