package com.dorbetor.store;

import android.content.Context;
import android.widget.FrameLayout;

/** The outer frame around an ad's container. */
public class OuterContainerView extends FrameLayout {
    /**
     * Only the context constructor exists, so this view is made in code, not inflated from XML.
     */
    public OuterContainerView(Context context) {
        super(context);
    }
}
