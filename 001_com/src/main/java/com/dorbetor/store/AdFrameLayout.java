/*
 * FrameLayout subclass that adds no behaviour; its three constructors hand their arguments
 * straight to FrameLayout, and the AttributeSet forms let it be inflated from XML layouts.
 */
package com.dorbetor.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdFrameLayout extends FrameLayout {
    public AdFrameLayout(Context context) {
        super(context);
    }

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
