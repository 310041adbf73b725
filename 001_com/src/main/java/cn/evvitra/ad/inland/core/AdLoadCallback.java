package cn.evvitra.ad.inland.core;

import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;

/**
 * 广告加载结果回调（按广告ID）
 */
public interface AdLoadCallback {
    /**
     * AdLoader2 calls these through its bridge, with the id given to loadAd.
     */
    void onAdLoaded(String adId, double price);

    void onAdFailed(String adId, EvvitraAdBaseError error);

    void onAdShow(String adId);

    void onAdClick(String adId);

    void onAdClose(String adId);
}
