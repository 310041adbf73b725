package com.galtedor.adsdk.ext.feed;

/**
 * What a feed ad tells the app after registerInteraction: shown, clicked, closed, the video's
 * progress and the app download's progress (0..100).
 */
public interface AdInteractionCallback {
    void onADExposed();

    void onADClicked();

    void onADClosed();

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(int errorCode);

    void onProgressUpdate(int progress);

    void onStop();

    void onCancel();

    void onDownloadFinished();

    void onDownloadFailed();

    void onInstalled();
}
