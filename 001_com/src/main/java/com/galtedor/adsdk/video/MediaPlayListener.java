/*
 * Callbacks for a video's prepared, started and finished moments, and for its playback progress.
 */
package com.galtedor.adsdk.video;

public interface MediaPlayListener {

    /**
     * 视频准备完成
     */
    void onVideoPrepared();

    /**
     * 播放开始
     */
    void onVideoStart();

    /**
     * 视频播放完成回调
     */
    void onVideoEnd();

    /**
     * 播放进度回调
     */
    void onProgress(long current, long total);
}
