package cn.evvitra.ad.inland.ad.interstitial;

import cn.evvitra.ad.inland.base.VideoPlayCallback;

/**
 * 插屏视频广告宿主的播放回调：在播放事件之外，告知广告被关闭
 */
public interface InterstitialPlayCallback extends VideoPlayCallback {
    /** current is the play position in milliseconds; isAutoLp tells whether the close opens the landing page. */
    void onAdClose(int current, boolean isAutoLp);
}
