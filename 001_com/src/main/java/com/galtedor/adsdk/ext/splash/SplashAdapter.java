/*
 * Contract for each splash ad source: load from a config with a listener, show into a container,
 * give its price and request id, and release on destroy.
 */
package com.galtedor.adsdk.ext.splash;

import android.view.View;
import android.view.ViewGroup;

import com.galtedor.adsdk.base.AdEventListener;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.base.AdapterBaseInterface;

public interface SplashAdapter extends AdEventListener, AdapterBaseInterface {
    void loadAd(AdConfig config, SplashAdListener listener);

    void show(ViewGroup container, View view);

    void destroy();

    int getPrice();

    String getRequestId();

}
