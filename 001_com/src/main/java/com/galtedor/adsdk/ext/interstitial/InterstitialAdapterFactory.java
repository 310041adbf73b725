/*
 * Static factories, each returning a new adapter instance for one ad network, typed as
 * InterstitialAdapter so callers can drive load, show and bidding notifications the same way
 * whatever the network.
 */
package com.galtedor.adsdk.ext.interstitial;

public class InterstitialAdapterFactory {

    
    public static InterstitialAdapter newGenericAdapter(){
        return new BaiduInterstitialAdapter();
    }
    
    public static InterstitialAdapter newKsAdapter(){
        return new KsInterstitialAdapter();
    }

    public static InterstitialAdapter newCsjAdapter(){
        return new CsjInterstitialAd();
    }

    public static InterstitialAdapter newTanxAdapter(){
        return new TanxInterstitialAd();
    }

    public static InterstitialAdapter newGdtAdapter(){
        return new GdtInterstitialAdapter();
    }
    
}
