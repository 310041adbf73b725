package com.ap.android.trunk.sdk.ad.nativ;

import android.text.TextUtils;

/**
 * Picks the info layout an ad's material can fill, once {@link #checkStyle()} has run: rich
 * (title, description and icon), simple (title and icon or image), basic (some text only), or
 * none of them.
 */
public class AdTypeChecker {
    private enum Style {NONE, BASIC, SIMPLE, RICH}

    private final NativeAd ad;
    private Style style = Style.NONE;

    public AdTypeChecker(NativeAd ad) {
        this.ad = ad;
    }

    public void checkStyle() {
        boolean title = !TextUtils.isEmpty(ad.title);
        boolean desc = !TextUtils.isEmpty(ad.description);
        if (title && desc && ad.icon != null) {
            style = Style.RICH;
        } else if (title && (ad.icon != null || ad.image != null)) {
            style = Style.SIMPLE;
        } else if (title || desc || !TextUtils.isEmpty(ad.buttonText)) {
            style = Style.BASIC;
        } else {
            style = Style.NONE;
        }
    }

    public boolean isRichStyle() {
        return style == Style.RICH;
    }

    public boolean isSimpleStyle() {
        return style == Style.SIMPLE;
    }

    public boolean isBasicStyle() {
        return style == Style.BASIC;
    }
}
