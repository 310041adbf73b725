/*
 * Declares the ADX ad platform to the SDK: it reports a platform name and version, lists the five
 * ad classes the platform supplies, and builds a dynamic config that reuses getPlatformName and
 * names this class as its config class.
 */
package com.ap.android.trunk.sdk.ad.platform.adx;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.base.AdSDK;
import com.ap.android.trunk.sdk.core.config.BaseDynamicConfig;
import com.ap.android.trunk.sdk.core.config.DynamicConfig;

@Keep
public class SdkConfig extends AdSDK {
    @Override
    public String getPlatformName() {
        return "c2s-appicadx";
    }

    @Override
    public String getVersionName() {
        return "3.0";
    }

    @Override
    public Class<?>[] getClasses() {
        return new Class<?>[]{AdxSplashAd.class, AdxRewardVideoAd.class, AdxInterstitialAd.class, AdxBannerAd.class, AdxFeedAd.class};
    }

    @Override
    public DynamicConfig getDynamicConfig() {
        return new BaseDynamicConfig() {
            @Override
            public final String platformName() {
                return getPlatformName();
            }

            @Override
            public final int platformType() {
                return 3;
            }

            @Override
            public final String configClassName() {
                // This is a literal string, so it has to be changed by hand if this class is
                // renamed or moved.
                return "com.ap.android.trunk.sdk.ad.platform.adx.SdkConfig";
            }
        };
    }
}
