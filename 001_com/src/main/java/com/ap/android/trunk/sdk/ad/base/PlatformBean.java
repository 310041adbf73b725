package com.ap.android.trunk.sdk.ad.base;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.config.DynamicConfig;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * One ad platform found by {@link AdManager}: its SDK config and the ad class it offers for each
 * ad type and slot. A slot with no class stays null.
 */
@Keep
public class PlatformBean {
    private static final String TAG = "PlatformBean";

    private final AdSDK sdk;
    public String platformName;
    public String versionName;
    public DynamicConfig dynamicConfig;
    public Class<?> splashPrimary;
    public Class<?> splashSecondary;
    public Class<?> nativeClass;
    public Class<?> bannerPrimary;
    public Class<?> bannerSecondary;
    public Class<?> interstitialPrimary;
    public Class<?> interstitialSecondary;
    public Class<?> interstitialVariant;
    public Class<?> videoPrimary;
    public Class<?> videoSecondary;

    /**
     * Builds the platform's SDK config with its no-argument constructor.
     */
    public PlatformBean(Class<?> sdkClass) {
        AdSDK built = null;
        try {
            built = (AdSDK) sdkClass.newInstance();
        } catch (Exception e) {
            LogUtils.w(TAG, "create sdk config exception!", e);
        }
        this.sdk = built;
    }

    public AdSDK getSdk() {
        return sdk;
    }

    /**
     * A new ad of the given class, tagged with the platform it belongs to; null when the class is
     * null or cannot be built.
     */
    public static Ad<?> createAd(Class<?> adClass, String platformName, DynamicConfig dynamicConfig) {
        if (adClass == null) {
            return null;
        }
        try {
            Ad<?> ad = (Ad<?>) adClass.newInstance();
            ad.setPlatform(platformName, dynamicConfig);
            return ad;
        } catch (Exception e) {
            LogUtils.w(TAG, "create ad exception!", e);
            return null;
        }
    }
}
