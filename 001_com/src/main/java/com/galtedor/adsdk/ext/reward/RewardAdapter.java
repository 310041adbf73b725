package com.galtedor.adsdk.ext.reward;

import android.content.Context;

import com.galtedor.adsdk.base.AdEventListener;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.base.AdapterBaseInterface;

/**
 * Contract for a reward video network adapter: loadAd, then showAd, then release.
 */
public interface RewardAdapter extends AdapterBaseInterface, AdEventListener {
    void loadAd(AdConfig config, AdapterListener listener);
    void release();
    void showAd(Context context);

    int getPrice();
    String getRequestId();
}
