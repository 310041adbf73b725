/*
 * Callbacks an adapter fires to its caller: the load outcome (cached or error), then the playback
 * events (exposure, click, completion, reward, close) and show errors.
 */
package com.galtedor.adsdk.ext.reward;

import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;

public interface AdapterListener {
    void onReward();

    void onVideoComplete();

    void onADCached();

    void onADClose();

    void onADClicked(AdInfo adInfo);

    void onADExposure(AdPriceInfo pinfo, AdInfo ainfo);

    void onADShowError(int errorCode);

    void onADError(int errorCode);
}
