package cn.evvitra.ad.inland.base.bid;

/**
 * 原生/Draw 视频广告的播放事件回调
 */
public interface EvvitraNativesAdVideoListener {
    void onVideoStart();

    void onVideoComplete();

    /**
     * Carries a numeric code as well, unlike VideoPlayCallback.onVideoError.
     */
    void onVideoError(int code, String msg);
}
