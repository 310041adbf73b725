package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/** The aspect of an interstitial's image or video: 3:2 or 16:9 (the default). */
public enum InterstitialResType {
    TYPE_3X2,
    TYPE_16X9;

    /** 3:2 when the ad's cached image is closer to 3:2 than to 16:9. */
    public static InterstitialResType typeOf(BaseAdInfo adInfo) {
        String path = adInfo == null ? null : adInfo.getImgLocalPath();
        if (TextUtils.isEmpty(path)) {
            return TYPE_16X9;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, so no pixel memory is taken for this check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file gives no positive size; fall back to 16:9.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return TYPE_16X9;
        }
        float ratio = (float) options.outWidth / options.outHeight;
        // Ties go to 16:9. E.g. 1200x800 is 1.5, so 3:2; 1920x1080 is 1.78, so 16:9. The split
        // lies near 1.64.
        return Math.abs(ratio - 1.5f) < Math.abs(ratio - 16f / 9f) ? TYPE_3X2 : TYPE_16X9;
    }
}
