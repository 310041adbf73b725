package cn.evvitra.ad.inland.base;

/**
 * 视频广告播放事件回调（交给宿主）
 */
public interface VideoPlayCallback {
    void onVideoStart();

    /** current and duration in milliseconds. */
    void onVideoProgress(int current, int duration);

    /**
     * current is the final position in milliseconds.
     */
    void onVideoComplete(int current);

    void onVideoError(String msg);

    /** The ad was clicked; clickContent is the touch record (see ClickInfo.getContent). */
    void onAdClick(String clickContent, boolean isAppAd);
}
