package cn.evvitra.ad.inland.ad.view.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomAdData;
import cn.evvitra.ad.inland.base.VideoStateListener;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * 下载类视频广告的播放区：按倒计时推进播放位置，每秒告知进度，到时告知播放完成。
 * 跳过按钮（closeView）在 showSkipBtn 时一开始就显示，否则播放完成后显示。
 */
public class EvvitraDownloadVideoLayout extends FrameLayout {
    /**
     * One countdown step, and also the factor that turns the countdown's seconds into
     * milliseconds.
     */
    private static final int TICK_MS = 1000;

    /**
     * Bound to the main looper, so each tick, and the listener and closeView calls it makes, runs
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Set once the countdown has run out. */
    public volatile boolean playFinished;
    private int currentMs;
    private int durationMs;
    private View closeView;
    private VideoStateListener stateListener;
    /** Whether a tap anywhere on the video counts as an ad click. */
    public boolean isFullClick;
    public boolean isFullClickValue;
    public String defaultValue;
    public List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> macroValues;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            try {
                // Clamped so the last report is exactly durationMs. For example, 5 s reports 1000,
                // 2000 … 5000 and never more.
                currentMs = Math.min(durationMs, currentMs + TICK_MS);
                VideoStateListener l = stateListener;
                if (l != null) {
                    l.onVideoProgress(currentMs, durationMs);
                }
                // The tick is not reposted after finish(), so finish() runs once per initVideo.
                if (currentMs >= durationMs) {
                    finish();
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        }
    };

    public EvvitraDownloadVideoLayout(Context context) {
        super(context);
    }

    public EvvitraDownloadVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** countdown is in seconds. */
    public void initVideo(View closeView, boolean showSkipBtn, boolean isEndCard, int countdown,
                          boolean isFullClick, boolean isFullClickValue, String defaultValue,
                          List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> macroValues,
                          VideoStateListener listener) {
        // Drops a tick left pending by an earlier initVideo, so two countdowns never run at once.
        handler.removeCallbacks(tick);
        this.closeView = closeView;
        this.isFullClick = isFullClick;
        this.isFullClickValue = isFullClickValue;
        this.defaultValue = defaultValue;
        this.macroValues = macroValues;
        this.stateListener = listener;
        this.playFinished = false;
        this.currentMs = 0;
        // A negative countdown counts as 0, which completes at once below.
        this.durationMs = Math.max(0, countdown) * TICK_MS;
        if (closeView != null) {
            closeView.setVisibility(showSkipBtn ? View.VISIBLE : View.GONE);
        }
        if (listener != null) {
            listener.onVideoStart();
        }
        // With zero length the video completes synchronously inside initVideo, right after
        // onVideoStart.
        if (durationMs == 0) {
            finish();
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /**
     * Shows closeView whatever showSkipBtn was, so a finished ad can always be closed.
     */
    private void finish() {
        playFinished = true;
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        VideoStateListener l = stateListener;
        if (l != null) {
            l.onVideoComplete(currentMs);
        }
    }

    /** The play position in milliseconds. */
    public int getCurrent() {
        return currentMs;
    }

    public void destroy() {
        // Only stops the countdown. playFinished and the position keep their last values.
        handler.removeCallbacks(tick);
        stateListener = null;
        closeView = null;
    }
}
