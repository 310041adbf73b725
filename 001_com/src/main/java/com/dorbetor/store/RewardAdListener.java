/*
 * Callback contract for a reward ad's show, show error, dismiss and click events.
 */
package com.dorbetor.store;

import com.ubixnow.core.utils.error.ErrorInfo;

public interface RewardAdListener extends InitMarker {
    /**
     * 广告播放/显示成功
     */
    void onAdShow(AdResult result);

    /**
     * This is the only callback that takes an ErrorInfo instead of an AdResult.
     */
    void onShowError(ErrorInfo error);

    void onAdDismiss(AdResult result);

    void onAdClick(AdResult result);
}
