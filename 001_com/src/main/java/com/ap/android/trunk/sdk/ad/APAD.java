package com.ap.android.trunk.sdk.ad;

import androidx.annotation.Keep;

/**
 * The ad module's entry; its presence tells the debug screen the module is packaged. It keeps the
 * app's ad settings: the option handed to each platform ad, and whether a download starts without
 * asking when there is no network. Nothing is set by default.
 */
@Keep
public final class APAD {
    private static Object adOption;
    private static boolean skipDownloadConfirm;

    /**
     * Holds only static settings and is never instantiated.
     */
    private APAD() {
    }

    public static Object getAdOption() {
        return adOption;
    }

    public static boolean skipDownloadConfirm() {
        return skipDownloadConfirm;
    }
}
