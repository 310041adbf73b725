package cn.evvitra.ad.inland.base;

import android.view.View;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * 全屏下载视频的播放状态：更新视图的倒计时与关闭按钮，播放完成时显示尾帧，并把事件交给宿主回调
 */
public final class VideoStateListener {
    public final FullScreenVideoDownloadView view;
    public final VideoPlayCallback callback;
    public final EvvitraCustomParseAdData data;
    public final boolean isAppAd;
    /** Seconds before the ad may be closed. */
    public final int countdown;

    public VideoStateListener(FullScreenVideoDownloadView view, VideoPlayCallback callback,
                              EvvitraCustomParseAdData data, boolean isAppAd, int countdown) {
        this.view = view;
        this.callback = callback;
        this.data = data;
        this.isAppAd = isAppAd;
        this.countdown = countdown;
    }

    public void onVideoStart() {
        // If updating the view fails, the error is reported and the host callback is skipped.
        try {
            // Shows the full countdown at start, before any progress tick.
            view.updateCountdown(countdown);
            if (callback != null) {
                callback.onVideoStart();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public void onVideoProgress(int current, int duration) {
        try {
            // Integer division counts whole elapsed seconds. For example, countdown 15 and current
            // 3000 gives 12; past countdown seconds it goes below 0.
            int remain = countdown - current / 1000;
            view.updateCountdown(remain);
            view.updateCloseState(remain);
            if (callback != null) {
                callback.onVideoProgress(current, duration);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public void onVideoComplete(int current) {
        try {
            // Sets the close state as if the time had run out, whatever remained.
            view.updateCloseState(0);
            if (view.isEndCard && view.endCardView != null) {
                view.endCardView.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onVideoComplete(current);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public void onVideoError(String msg) {
        // Not wrapped like the other events, so an exception from the host callback reaches the
        // caller.
        if (callback != null) {
            callback.onVideoError(msg);
        }
    }
}
