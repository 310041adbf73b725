package com.galtedor.adsdk.base.callback;

import com.galtedor.adsdk.bean.ClickEvent;

/** What the reward video screen tells the app that showed the ad. */
public interface RewardAdListener {
    void onVideoPrepared();

    void onVideoStart();

    void onVideo25Per();

    void onVideo50Per();

    void onVideo75Per();

    void onVideoComplete();

    /** The user earned the reward. */
    void onReward();

    void onAdClick(ClickEvent clickEvent);

    void onVideoClose();

    void onDownloadStart();

    void onDownloadFinished();
}
