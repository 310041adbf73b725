package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reader's root layout, shaded at night like every NightShadowFrameLayout.
 */
public class NightShadowBookBrowserFrameLayout extends NightShadowFrameLayout {

    /**
     * Only constructors are added here; all night shading comes from NightShadowFrameLayout.
     */
    public NightShadowBookBrowserFrameLayout(Context context) {
        super(context);
    }

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
