package cn.evvitra.ad.inland.base.bid;

import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;

/**
 * 竞价广告的加载与展示事件回调
 */
public interface EvvitraBiddingActionListener {
    /** The ad is loaded; price is its bid (0 when the platform gives none). */
    void onAdLoaded(double price);

    void onAdFailed(EvvitraAdBaseError error);

    void onAdShow();

    /**
     * Carries no click details, unlike VideoPlayCallback.onAdClick.
     */
    void onAdClick();

    void onAdClose();
}
