package com.ap.android.trunk.sdk.ad.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

/**
 * The container the app lays a native ad out in; the ad binds its exposure and click tracking to
 * it.
 */
@Keep
public class APAdNativeAdContainer extends FrameLayout {
    /**
     * For views made in code. The two-argument constructor lets a layout file declare the
     * container.
     */
    public APAdNativeAdContainer(Context context) {
        super(context);
    }

    public APAdNativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
