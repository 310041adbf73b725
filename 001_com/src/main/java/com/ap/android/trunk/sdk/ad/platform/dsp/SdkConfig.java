/*
 * Registers a DSP ad platform with the ad SDK. It lists the five DSP ad classes the platform
 * supplies, reports a fixed version and platform name, and returns a dynamic config that reuses
 * this object's platform name and names this class as its config class.
 */
package com.ap.android.trunk.sdk.ad.platform.dsp;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.base.AdSDK;
import com.ap.android.trunk.sdk.core.config.BaseDynamicConfig;
import com.ap.android.trunk.sdk.core.config.DynamicConfig;

@Keep
public class SdkConfig extends AdSDK {

    @Override
    public Class<?>[] getClasses() {
        return new Class[]{
                DspSplashAd.class,
                DspBannerAd.class,
                DspInterstitialAd.class,
                DspNativeAd.class,
                DspRewardVideoAd.class,
        };
    }

    @Override
    public String getVersionName() {
        return "1.0";
    }

    @Override
    public String getPlatformName() {
        return "c2s-appicdsp";
    }

    @Override
    public DynamicConfig getDynamicConfig() {
        // The anonymous config reads the platform name from the enclosing instance, so both names
        // stay in step if getPlatformName changes.
        return new BaseDynamicConfig() {
            @Override
            public final String platformName() {
                return SdkConfig.this.getPlatformName();
            }

            @Override
            public final String configClassName() {
                // This string must match this class's package and simple name, so moving or
                // renaming the class means updating it here too.
                return "com.ap.android.trunk.sdk.ad.platform.dsp.SdkConfig";
            }
        };
    }
}
