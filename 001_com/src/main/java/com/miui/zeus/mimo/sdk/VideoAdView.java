/*
 * Shows an ad's video, or a timed still picture when no playable video is available, and turns
 * playback into listener callbacks and tracking events. Subclasses supply the video view, the
 * cover image and the player setup, and the constructor wires that view to four player callbacks.
 * setAdInfo then picks picture or video mode: it either starts the picture countdown or hands the
 * video URI to the player. Once the player is prepared, playback starts along with a progress task
 * that polls every 500 ms and reports the 25/50/75/95 percent marks once each. Completion, errors
 * and render success share the same flags and listener list, and tracking reads adInfo, so
 * setAdInfo must run before any tracked event.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.miui.zeus.xiaomivideo.ZeusPlayer;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses decide the layout by returning the two child views and preparing the player, while
 * this class owns the playback state and the listener list.
 */
public abstract class VideoAdView extends FrameLayout {
    /**
     * Every method below first consults this static hook, and if the proxy call reports the call
     * as supported, the method returns without running its own body, so the behavior described
     * here applies only when no redirect handles the call.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = VideoAdView.class.getSimpleName();
    /**
     * Null until setAdInfo runs; trackAdEvent dereferences it unchecked, while sendVideoReport and
     * the loop listener check for null.
     */
    public BaseAdInfo adInfo;
    /**
     * Notified in insertion order; releaseVideo empties it, so callbacks must be registered again
     * after a release.
     */
    private final List<VideoAdListener> listeners = new ArrayList<>();
    /**
     * 是否为静音模式
     */
    public boolean muted = true;
    /**
     * Assigned from getTextureVideoView during construction; setAdInfo, setMute and releaseVideo
     * use it without a null check.
     */
    private TextureVideoView videoView;
    private ImageView coverImage;
    /**
     * 视频是否使用的小米播放器
     */
    private boolean useXiaomiPlayer;
    /**
     * 视频进度是否有效
     */
    private boolean progressEnabled;
    /**
     * 是否为图片模式（指代非视频模式）
     */
    private boolean picMode = false;
    /**
     * Counts picture-mode time: it grows by 1000 on each one-second tick, so it and picDuration
     * are compared in milliseconds.
     */
    private int progress;//计时进度
    /**
     * Taken from the ad's picture looper duration, cast to int, which drops any fraction.
     */
    private int picDuration;//时长
    /**
     * Set on the first prepare only, so VIDEO_START is sent once, and pause/resume events are
     * tracked only after playback has really begun.
     */
    private boolean started;
    /**
     * One-shot flags so each quartile event goes out at most once per view; finishReported is
     * shared with the completion listener, which also sends VIDEO_FINISH.
     */
    private boolean q1Reported;
    private boolean q2Reported;
    private boolean q3Reported;
    private boolean finishReported;
    private File videoFile;
    /**
     * Starts as portrait, so a first setScreenOrientation(portrait) returns early and leaves the
     * subclass's own layout params untouched.
     */
    private int layoutMode = Configuration.ORIENTATION_PORTRAIT;

    public VideoAdView(Context context) {
        this(context, null);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * This class's listener fields are initialized before its constructor body runs, so the
     * listeners registered here are non-null; subclass fields are not yet initialized when these
     * abstract methods are called from the constructor.
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2938, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        setupPlayer(context);
        videoView = getTextureVideoView();
        coverImage = getBackgroundImageView();
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnRenderListener(renderListener);
        videoView.setOnLooperListener(looperListener);
        // Only notifies onMuteChanged with the current flag (true by default); the player volume
        // itself is applied later, in onPrepared or setMute.
        applyMute();
    }

    /**
     * May return null; every use of coverImage is null-checked.
     */
    public abstract ImageView getBackgroundImageView();

    /**
     * Must return a non-null view, because initView registers listeners on it immediately.
     */
    public abstract TextureVideoView getTextureVideoView();

    public abstract void setupPlayer(Context context);

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2953, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2954, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Landscape makes the video fill the parent's height and wrap its width; any other value, not
     * only portrait, takes the portrait branch. The cast expects the video view's params to be
     * FrameLayout.LayoutParams.
     */
    public void setScreenOrientation(int mode) {
        if (PatchProxy.proxy(new Object[]{mode}, this, changeQuickRedirect, false, 2939, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (layoutMode == mode) {
            return;
        }
        layoutMode = mode;
        TextureVideoView view = videoView;
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            // 左右两边适配，上下填满
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;   //否则竖屏左右填满
            layoutParams.height = LayoutParams.WRAP_CONTENT;  //上下自适应
        }
        view.setLayoutParams(layoutParams);
    }

    public void setAdInfo(BaseAdInfo adInfo) {
        if (PatchProxy.proxy(new Object[]{adInfo}, this, changeQuickRedirect, false, 2940, new Class[]{BaseAdInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        MimoLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The player choice is made per ad, and the same flag later selects which URI getVideoUri
        // returns.
        useXiaomiPlayer = VideoLibManager.getInstance().isVideoPlayerAvailable(adInfo);
        this.adInfo = adInfo;
        adInfo.setVideoPlayerType(useXiaomiPlayer ? String.valueOf(1) : String.valueOf(0));
        videoView.setUseXiaomiVideoPlayer(useXiaomiPlayer);
        // Kept for sendVideoReport, which for non-fast-mode ads reports only when this file
        // exists.
        videoFile = adInfo.getVideoLocalFile();
        // Picture mode is chosen only for an ad that is not fast-mode and has no local video file;
        // a fast-mode ad goes to the video branch even without a file.
        if (!adInfo.isFastModeVideo() && videoFile == null) {
            picMode = true;
        }
        String path = adInfo.getImgLocalPath();
        if (TextUtils.isEmpty(path)) {
            path = adInfo.getAssetImageUrl();
        }
        // The cover is loaded for picture mode and also for fast-mode video without a local file,
        // where it stays visible until onPrepared hides it.
        if (picMode || videoFile == null) {
            loadCoverImage(path);
        }
        if (picMode) {  //显示图片
            if (coverImage != null) {
                coverImage.setVisibility(VISIBLE);
            }
            videoView.setVisibility(GONE);
            picDuration = (int) adInfo.getAdPictureLooperDuration();
            for (VideoAdListener listener : listeners) {
                listener.onPicMode();
            }
            trackAdEvent(AdEvent.PIC_START);
            // Removing before posting keeps a repeated setAdInfo from running two countdown chains
            // at once.
            removeCallbacks(progressRunnable);
            post(progressRunnable);
        } else {
            videoView.setShouldRequestAudioFocus(false);
            // Playback does not start here; the player starts in onPrepared once the data is
            // ready.
            videoView.setData(adInfo.getVideoUri(useXiaomiPlayer));
        }
    }

    public boolean isPicMode() {
        return picMode;
    }

    public BaseAdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isPlaying() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2944, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    public void setLooping(boolean looping) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(looping ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2955, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (videoView != null) {
            videoView.setLooping(looping);
        }

    }

    /**
     * Polling is removed even when the player was not playing. In picture mode this also freezes
     * the countdown, because the same runnable drives it.
     */
    public void pauseVideo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2945, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                for (VideoAdListener listener : listeners) {
                    listener.onVideoPause();
                }
                if (started) {
                    trackAdEvent(AdEvent.VIDEO_PAUSE);
                }
            }
        }
        // After this, only resumeVideo or another onPrepared restarts progress updates.
        removeCallbacks(progressRunnable);
    }

    public void releaseVideo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2952, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Any exception aborts the remaining steps without notice, so a failed release can leave
        // listeners attached.
        try {
            videoView.release();
            removeCallbacks(progressRunnable);
            listeners.clear();
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnRenderListener(null);
        } catch (Exception ignore) {}
    }

    public void resumeVideo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2946, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (videoView != null) {
            // In picture mode the video view is not playing, so resume reposts the countdown,
            // which continues from the saved progress value.
            if (!videoView.isPlaying()) {
                videoView.resume();
                for (VideoAdListener listener : listeners) {
                    listener.onVideoResume();
                }
                if (started) {
                    trackAdEvent(AdEvent.VIDEO_RESUME);
                }
                removeCallbacks(progressRunnable);
                post(progressRunnable);
            }
        }
    }

    /**
     * Unlike applyMute, this changes the player volume (0 or 1) before telling the subclass.
     */
    public void setMute(boolean mute) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(mute ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2948, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        muted = mute;
        videoView.setVolume(mute ? 0.0F : 1.0F);
        onMuteChanged(muted);
    }

    /**
     * 设置静音或者非静音
     */
    public void applyMute() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2947, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        boolean isMute = muted;
        onMuteChanged(isMute);
    }

    /**
     * 静音模式切换
     *
     * @param isMute 是否是静音模式
     */
    public abstract void onMuteChanged(boolean isMute);

    /**
     * Adds to the list rather than replacing earlier listeners; a listener already present (by
     * equals) is not added twice.
     */
    public void setOnVideoAdListener(VideoAdListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 2951, new Class[]{VideoAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void loadCoverImage(final String path) {
        if (PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, 2941, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null path loads nothing and leaves the cover's visibility unchanged.
        if (path != null) {
            if (coverImage != null) {
                coverImage.setVisibility(VISIBLE);
                // The load runs on the main thread, and the context is checked inside the task
                // because the Activity may finish between posting and running.
                ThreadUtils.runOnMainThread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2962, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        if (!isContextAlive(getContext())) {
                            return;
                        }
                        Glide.with(getContext()).load(path).into(coverImage);
                    }
                });
            }
        }
    }

    /**
     * The else-if chain sends at most one event per call, always the lowest unsent mark. For
     * example, if the first poll reads 80, Q1, Q2 and Q3 go out on three consecutive polls 500 ms
     * apart, and FINISH waits until 95 or completion.
     */
    private void reportQuartile(int progress) {
        if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 2949, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (progress >= 25 && !q1Reported) {
            q1Reported = true;
            trackAdEvent(AdEvent.VIDEO_Q1);
        } else if (progress >= 50 && !q2Reported) {
            q2Reported = true;
            trackAdEvent(AdEvent.VIDEO_Q2);
        } else if (progress >= 75 && !q3Reported) {
            q3Reported = true;
            trackAdEvent(AdEvent.VIDEO_Q3);
        } else if (progress >= 95 && !finishReported) {
            finishReported = true;
            trackAdEvent(AdEvent.VIDEO_FINISH);
        }
    }

    /**
     * The token is the string "true" or "false", depending on whether the ad is fast-mode.
     */
    private void trackAdEvent(AdEvent event) {
        if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 2950, new Class[]{AdEvent.class}, Void.TYPE).isSupported) {
            return;
        }
        if (adInfo.isFastModeVideo()) {
            AdEventReporter.sendAdEvent(event, adInfo, ReportParams.ofToken(String.valueOf(true)));
        } else {
            AdEventReporter.sendAdEvent(event, adInfo, ReportParams.ofToken(String.valueOf(false)));
        }
    }

    /**
     * Looping is done by replaying the same URI; nothing happens if there is no ad or no URI.
     */
    private final TextureVideoView.OnLooperListener looperListener = new TextureVideoView.OnLooperListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onLoop(ZeusPlayer player) {
            if (PatchProxy.proxy(new Object[]{player}, this, changeQuickRedirect, false, 2963, new Class[]{ZeusPlayer.class}, Void.TYPE).isSupported) {
                return;
            }
            Uri uri = null;
            if (adInfo != null) {
                uri = adInfo.getVideoUri(useXiaomiPlayer);
            }
            if (videoView != null && uri != null) {
                videoView.replay(uri);
            }
        }
    };
    private final TextureVideoView.OnCompletionListener completionListener = new TextureVideoView.OnCompletionListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onCompletion(ZeusPlayer iMediaPlayer) {
            if (PatchProxy.proxy(new Object[]{iMediaPlayer}, this, changeQuickRedirect, false, 2964, new Class[]{ZeusPlayer.class}, Void.TYPE).isSupported) {
                return;
            }
            // Disabling progress makes the next poll return without rescheduling, which ends the
            // loop.
            progressEnabled = false;
            for (VideoAdListener listener : listeners) {
                listener.onVideoEnd();
            }
            // Skipped when the 95 percent poll already sent FINISH, so the event goes out once
            // either way.
            if (!finishReported) {
                finishReported = true;
                trackAdEvent(AdEvent.VIDEO_FINISH);
            }
        }
    };
    private final TextureVideoView.OnPreparedListener preparedListener = new TextureVideoView.OnPreparedListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onPrepared(ZeusPlayer player) {
            if (PatchProxy.proxy(new Object[]{player}, this, changeQuickRedirect, false, 2965, new Class[]{ZeusPlayer.class}, Void.TYPE).isSupported) {
                return;
            }
            progressEnabled = true;
            // The volume is set before start so playback never begins briefly at the wrong level.
            videoView.setVolume(muted ? 0.0F : 1.0F);
            applyMute();
            videoView.start();
            // The poll chain is restarted cleanly on every prepare, including after a replay.
            removeCallbacks(progressRunnable);
            post(progressRunnable);
            for (VideoAdListener listener : listeners) {
                listener.onVideoStart();
            }
            hideCoverImage();
            // A later prepare, such as after a loop replay, starts playback and notifies listeners
            // again but does not resend VIDEO_START.
            if (!started) {
                started = true;
                trackAdEvent(AdEvent.VIDEO_START);
            }
        }
    };
    private final TextureVideoView.OnRenderListener renderListener = new TextureVideoView.OnRenderListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onRender(ZeusPlayer iMediaPlayer) {
            if (PatchProxy.proxy(new Object[]{iMediaPlayer}, this, changeQuickRedirect, false, 2966, new Class[]{ZeusPlayer.class}, Void.TYPE).isSupported) {
                return;
            }
            for (VideoAdListener listener : listeners) {
                listener.onCreateViewSuccess(iMediaPlayer);
            }
            // Each render callback sends a success report with code "0".
            sendVideoReport(false, String.valueOf(0), StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onError(ZeusPlayer iMediaPlayer, int what, int extra, Throwable error) {
            Object[] args = {iMediaPlayer, Integer.valueOf(what), Integer.valueOf(extra), error};
            ChangeQuickRedirect redirect = changeQuickRedirect;
            Class intType = Integer.TYPE;
            if (PatchProxy.proxy(args, this, redirect, false, 2967, new Class[]{ZeusPlayer.class, intType, intType, Throwable.class}, Void.TYPE).isSupported) {
                return;
            }
            MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + what + StringDecoder.decode(new byte[]{}, "") + extra);
            // This stops the progress loop at its next tick, as completion does.
            progressEnabled = false;
            for (VideoAdListener listener : listeners) {
                listener.onVideoError();
            }
            String msg;
            if (error != null && error.getMessage() != null) {
                msg = StringDecoder.decode(new byte[]{}, "") + what + StringDecoder.decode(new byte[]{}, "") + extra
                        + StringDecoder.decode(new byte[]{}, "") + error.getMessage();
            } else {
                msg = StringDecoder.decode(new byte[]{}, "") + what + StringDecoder.decode(new byte[]{}, "") + extra;
            }
            // The player's extra value is used as the reported error code, and the message
            // includes the throwable's text when it has one.
            sendVideoReport(true, String.valueOf(extra), msg);
        }
    };
    private final Runnable progressRunnable = new Runnable() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2968, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            // The video branch is taken outside picture mode, or once the picture time has run
            // past picDuration.
            if (!picMode || progress > picDuration) {//非图片模式，或图片时长已播完时，走视频进度分支
                // These early returns sit outside the try, so they skip the finally and end the
                // polling chain.
                if (!progressEnabled) {
                    return;
                }
                if (videoView == null) {
                    return;
                }

                // Early returns inside the try still reach the finally, so a negative position or
                // a zero duration simply retries after 500 ms, as does a paused player.
                try {
                    if (videoView.isPlaying()) {
                        int position = videoView.getCurrentPosition();
                        if (position < 0) {
                            return;
                        }
                        int duration = videoView.getDuration();//时长
                        if (duration <= 0) {
                            return;
                        }
                        // For example, position 7500 of duration 30000 gives 25, which sends Q1.
                        int checked = (int) (100f * position / duration);//播放进度百分比
                        MimoLogger.info(TAG, StringDecoder.decode(new byte[]{}, "") + checked + StringDecoder.decode(new byte[]{}, ""));//log
                        reportQuartile(checked);//上报q1-q3
                        for (VideoAdListener listener : listeners) {
                            listener.onVideoProgressUpdate(position, duration);
                        }
                    }
                } catch (Exception e) {
                    MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
                } finally {
                    postDelayed(this, 500);
                }
            } else {
                // Trace with picDuration 3000: the ticks report 0, 1000, 2000 and 3000. After the
                // fourth, progress becomes 4000, which is greater than 3000, so the end is
                // signaled about three seconds after the first tick.
                try {
                    for (VideoAdListener listener : listeners) {
                        listener.onVideoProgressUpdate(progress, picDuration);
                    }
                    progress += 1000;
                } catch (Exception e) {
                    MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
                } finally {
                    // Once the time is exceeded the task is not reposted, so PIC_FINISH and
                    // onPicEnd fire once per countdown.
                    if (progress > picDuration) {
                        for (VideoAdListener listener : listeners) {
                            listener.onPicEnd();
                        }
                        trackAdEvent(AdEvent.PIC_FINISH);
                    } else {
                        postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * 上报
     */
    private void sendVideoReport(boolean playVideoFailed, String errCode, String msg) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(playVideoFailed ? (byte) 1 : (byte) 0), errCode, msg}, this, changeQuickRedirect, false, 2956, new Class[]{Boolean.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Reports are dropped when no ad is set. A fast-mode ad always reports, and any other ad
        // reports only when its local video file exists.
        if (adInfo == null) {
            return;
        }
        if (adInfo.isFastModeVideo()) {
            AdEventReporter.reportAdEvent(adInfo.getUpId(), adInfo.getAdConfig(), StringDecoder.decode(new byte[]{}, "")
                    , playVideoFailed ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")
                    , System.currentTimeMillis()// 事件实际发生时间，单位毫秒
                    , errCode // 本地播放错误时为错误码
                    , msg // 本地播放错误信息
            );
        } else {
            if (videoFile != null && videoFile.exists()) {
                AdEventReporter.reportAdEvent(adInfo.getUpId(), adInfo.getAdConfig(), StringDecoder.decode(new byte[]{}, "")
                        , playVideoFailed ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")
                        , System.currentTimeMillis()// 事件实际发生时间，单位毫秒
                        , errCode // 本地播放错误时为错误码
                        , msg // 本地播放错误信息
                );
            }
        }
    }

    /**
     * Any context other than an Activity counts as alive, and null does not.
     */
    private boolean isContextAlive(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2943, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !ActivityUtils.isActivityFinished(activity);
        }
        return true;
    }

    private void hideCoverImage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2942, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (coverImage != null) {
            coverImage.setVisibility(GONE);
        }
    }

    /**
     * 视频播放监听
     */
    public interface VideoAdListener {
        /**
         * 视频开始播放
         */
        void onVideoStart();

        /**
         * 视频暂停
         */
        void onVideoPause();

        /**
         * 视频恢复
         */
        void onVideoResume();

        /**
         * 视频结束
         */
        void onVideoEnd();

        /**
         * 创建view成功
         */
        void onCreateViewSuccess(ZeusPlayer mediaPlayer);

        /**
         * 播放进度更新
         *
         * @param currentTime 当前播放时间
         * @param totalTime   总时间
         */
        void onVideoProgressUpdate(int currentTime, int totalTime);

        /**
         * 视频播放出错
         */
        void onVideoError();

        /**
         * 静音模式切换
         */
        void onVolumeChanged(boolean mute);

        /**
         * Called from setAdInfo when picture mode is chosen, just before PIC_START is tracked and
         * the countdown starts.
         */
        void onPicMode();

        /**
         * Called once the picture countdown passes its duration, just before PIC_FINISH is
         * tracked.
         */
        void onPicEnd();
    }
}
