package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;

/**
 * A splash layout whose image fits the height of its content block: its parts, the rounding of
 * that block, and the resize for the image's aspect (3:2 or 16:9).
 */
public interface SplashSizeAdjustable {
    /**
     * The resource type picks the image aspect, 3:2 or 16:9, for the given width and height.
     */
    void adjustSize(int width, int height, SplashResType splashResType);

    ViewGroup getContentInfoView();

    float getContentInfoRoundingRadius();

    ImageView getImageView();

    ViewGroup getImageContainer();
}
