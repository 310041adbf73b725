package com.ap.android.trunk.sdk.ad.base.banner;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerSize;

/**
 * What the banner view asks of a platform banner: the size the slot is requested in, and the
 * image size the app accepts (0 when the app set none).
 */
@Keep
public class BannerHelper {
    public final APAdBannerSize bannerSize;
    public final int acceptedImageWidth;
    public final int acceptedImageHeight;

    public BannerHelper(APAdBannerSize bannerSize, int acceptedImageWidth, int acceptedImageHeight) {
        this.bannerSize = bannerSize;
        this.acceptedImageWidth = acceptedImageWidth;
        this.acceptedImageHeight = acceptedImageHeight;
    }
}
