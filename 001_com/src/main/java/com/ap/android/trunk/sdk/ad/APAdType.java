package com.ap.android.trunk.sdk.ad;

/**
 * The kinds of ad the SDK serves.
 */
public enum APAdType {
    SPLASH,
    BANNER,
    INTERSTITIAL,
    NATIVE,
    REWARD_VIDEO
}
