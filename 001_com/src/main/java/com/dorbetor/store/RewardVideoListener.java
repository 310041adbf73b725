/*
 * Callback contract for reward video ads. It covers show, show error, dismiss and click, plus
 * video start, completion, skip and reward verification. Every callback except onShowError
 * receives the AdData of the ad concerned, and onShowError receives an ErrorInfo.
 */
package com.dorbetor.store;

import com.ubixnow.core.utils.error.ErrorInfo;

public interface RewardVideoListener extends InitMarker {
    /**
     * 广告播放/显示成功
     */
    void onAdShow(AdData adObject);

    /**
     * 广告播放/显示错误
     */
    void onShowError(ErrorInfo error);

    /**
     * 广告关闭
     */
    void onAdDismiss(AdData adObject);

    /**
     * 广告点击
     */
    void onAdClick(AdData adObject);

    /**
     * 视频播放完成
     */
    void onVideoPlayComplete(AdData adObject);

    /**
     * 视频跳过
     */
    void onVideoSkip(AdData adObject);

    /**
     * 视频开始播放
     */
    void onVideoPlayStart(AdData adObject);

    /**
     * 达到激励条件
     */
    void onRewardVerify(AdData adObject);

}
