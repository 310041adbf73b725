package com.ap.android.trunk.sdk.ad.nativ;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * The material of one ad as the SDK's own screens lay it out: texts, image and icon URLs and
 * their loaded bitmaps, the app name and the button text. An ad with an app name is an app ad.
 */
public class NativeAd {
    /**
     * Set once in the constructor. Only rating can change afterwards.
     */
    public final String title;
    public final String description;
    public final String iconUrl;
    public final String imageUrl;
    public final Bitmap image;
    public final Bitmap icon;
    public final String appName;
    public final String buttonText;
    public final boolean isApp;
    /**
     * The app's star rating; the ad material carries none, so it is 0.
     */
    public float rating;

    public NativeAd(String title, String description, String iconUrl, String imageUrl,
                    Bitmap image, Bitmap icon, String appName, String buttonText) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.image = image;
        this.icon = icon;
        this.appName = appName;
        this.buttonText = buttonText;
        // A null app name and an empty one both make a non-app ad. Any other name makes isApp
        // true.
        this.isApp = !TextUtils.isEmpty(appName);
    }
}
