/*
 * Common contract for interstitial ad adapters: load with an AdConfig and listener, then read the
 * price or request id, show, or clear; the remaining event and bidding hooks come from the two
 * parent interfaces.
 */
package com.galtedor.adsdk.ext.interstitial;

import com.galtedor.adsdk.base.AdEventListener;
import com.galtedor.adsdk.ext.base.AdapterBaseInterface;
import com.galtedor.adsdk.ext.base.AdConfig;

public interface InterstitialAdapter extends AdapterBaseInterface , AdEventListener {

    void clear();
    
    void load(AdConfig config, InterstitialListener listener);

    int getPrice();

    String getRequestId();

    void show();
}
