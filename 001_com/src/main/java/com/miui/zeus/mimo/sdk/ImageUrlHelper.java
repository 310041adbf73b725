package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * The picture an ad page shows behind its video (blurred) or as its end frame: the ad's cached
 * image when there is one, else the image's address. The ad is looked up by the key it was
 * kept under in AdInfoCache.
 */
public final class ImageUrlHelper {
    /**
     * The one shared instance. It keeps no state between calls.
     */
    private static final ImageUrlHelper INSTANCE = new ImageUrlHelper();

    private ImageUrlHelper() {
    }

    public static ImageUrlHelper getInstance() {
        return INSTANCE;
    }

    public String getUrl(String adKey) {
        // An empty or null key is never looked up. Like a key with no cached ad, it gives null.
        BaseAdInfo adInfo = TextUtils.isEmpty(adKey) ? null : AdInfoCache.get(adKey);
        if (adInfo == null) {
            return null;
        }
        String local = adInfo.getImgLocalPath();
        // The cached file comes first. An empty local path falls back to the image's address.
        return TextUtils.isEmpty(local) ? adInfo.getAssetImageUrl() : local;
    }
}
