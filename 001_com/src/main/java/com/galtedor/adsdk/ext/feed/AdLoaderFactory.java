/*
 * Static factory where each method builds a new NativeAdLoader implementation, for example
 * KsNativeAdLoader from createKsNativeAdLoader. Nothing is cached or configured here, so every
 * call returns a fresh, unloaded instance.
 */
package com.galtedor.adsdk.ext.feed;

public class AdLoaderFactory {

    public static NativeAdLoader createFeedAdLoader(){
        return new BaiduFeedAdLoader();
    }
    public static NativeAdLoader createDrawAdLoader(){
        return new CsjFeedLoader();
    }
    public static NativeAdLoader createSplashAdLoader(){
        return new GdtNativeAdLoader();
    }
    public static NativeAdLoader createInterstitialAdLoader(){
        return new JdNativeAd();
    }
    public static NativeAdLoader createKsNativeAdLoader(){
        return new KsNativeAdLoader();
    }

    public static NativeAdLoader createRewardAdLoader() {
        return new TanxFeedAdLoader();
    }
}
