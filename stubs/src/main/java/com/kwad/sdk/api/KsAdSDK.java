// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): the SDK entry. The loader never fills.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class KsAdSDK {
    static final int NO_FILL = 40003;
    static final String NO_FILL_MSG = "no ad";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile SdkConfig config;

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager() {
        @Override
        public void loadNativeAd(KsScene scene, NativeAdListener listener) {
            if (listener != null) {
                MAIN.post(() -> listener.onError(NO_FILL, NO_FILL_MSG));
            }
        }

        @Override
        public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
            if (listener != null) {
                MAIN.post(() -> listener.onError(NO_FILL, NO_FILL_MSG));
            }
        }

        @Override
        public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
            if (listener != null) {
                MAIN.post(() -> listener.onError(NO_FILL, NO_FILL_MSG));
            }
        }

        @Override
        public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
            if (listener != null) {
                MAIN.post(() -> listener.onError(NO_FILL, NO_FILL_MSG));
            }
        }
    };

    public static boolean init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        return true;
    }

    public static void start() {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    /**
     * Empty here; the SDK itself returns its version name.
     */
    public static String getSDKVersion() {
        return "";
    }
}
