package com.miui.zeus.mimo.sdk.ad.splash;

/** The aspect of a splash ad's image or video: 3:2 or 16:9. */
public enum SplashResType {
    /**
     * Only these two aspects exist; code that switches on this enum handles 3:2 and 16:9 and
     * nothing else.
     */
    TYPE_3X2,
    TYPE_16X9
}
