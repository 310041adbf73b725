package com.galtedor.adsdk.ext.reward;

import android.content.Context;

import com.galtedor.adsdk.base.AdEventListener;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.base.AdapterBaseInterface;

/**
 * Contract for a reward video network adapter: load, then show, then destroy.
 */
public interface RewardAdapter extends AdapterBaseInterface, AdEventListener {
    void load(AdConfig config, AdapterListener listener);
    void destroy();
    void show(Context context);

    int getPrice();
    String getRequestId();
}
