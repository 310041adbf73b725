package com.ap.android.trunk.sdk.ad.banner;

import androidx.annotation.Keep;

/**
 * The banner sizes a slot can be requested in, in pixels of the ad's design.
 */
@Keep
public enum APAdBannerSize {
    /**
     * The only size; its width and height also go into the load config of every banner request.
     */
    APAdBannerSize728x90(728, 90);

    private final int width;
    private final int height;

    APAdBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
