package com.torbedor.iReader.ad.video;

/**
 * The events of one reward video played through VideoAdManager.playVideoAd, each with the book id
 * the play was asked for. play is the progress in percent: 100 when the video earned its reward.
 */
public interface VideoAdCallback {

    void onADShow(String bookId);

    /**
     * From VideoAdManager, haveAward is true exactly when play is 100.
     */
    void onADClose(String bookId, int play, boolean haveAward);

    /**
     * From VideoAdManager, play is 0 and errorDesc is the no-video type.
     */
    void onADError(String bookId, int play, String errorDesc);

    void onADClick(String bookId);
}
