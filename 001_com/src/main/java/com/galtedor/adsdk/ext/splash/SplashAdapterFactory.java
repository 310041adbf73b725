/*
 * Static factory that returns a new splash adapter on each call, one method per ad source.
 * createAdapterWithFlag passes its flag to the constructor, and no method keeps or reuses an
 * instance.
 */
package com.galtedor.adsdk.ext.splash;

public class SplashAdapterFactory {

    public static SplashAdapter createAdapter() {
        return new BaiduSplashAdapter();
    }

    public static SplashAdapter createAdapterWithFlag(boolean useJd) {
        return new JdNativeSplashAd(useJd);
    }

    public static SplashAdapter createAdapterB() {
        return new CsjSplashAdapter();
    }

    public static SplashAdapter createAdapterC() {
        return new GdtSplashAdapter();
    }

    public static SplashAdapter createAdapterD() {
        return new JdSplashAdapter();
    }

    public static SplashAdapter createKsAdapter() {
        return new KsSplashAdapter();
    }

    public static SplashAdapter createAdapterF() {
        return new TanxSplashAdapter();
    }
}
