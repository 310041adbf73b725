/*
 * Wraps an AacPlayer engine for audio playback and turns its callbacks into PlayerCallback events:
 * prepared, buffering percent, progress, state changes, completion and typed exceptions. Every
 * play request goes through playSource, which on the main thread either stops the current engine
 * or, when a pause delay is set, parks it in mOldPlayers, then builds a fresh engine, sets the
 * source, seeks and starts. Play mode 2, used by playUrl, is a side track: its errors, progress
 * and buffering are not reported, and setState reports every state as 0 while it is active. When a
 * normal track ends and a gold task config exists, that config's voice URL plays in mode 2, and
 * the current chapter is replayed after it.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TingMediaPlayer implements IFocusPlayer {

    private static final String TAG = "TingMediaPlayer";
    private PlayerCallback mPlayerCallback;
    /**
     * 流媒体url
     */
    private String mRemoteUrl;
    /**
     * 本地文件路径
     */
    private String mLocalPath;
    private int mPlayMode;// 播放模式
    private Handler mainHandler;
    private float mProgress;
    private AudioFocusManager mAudioFocusManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Last reported state: 0 stopped, 1 loading, 3 playing, 4 paused.
     */
    private int mState = 0;
    private float mSpeed = 1f;
    private AacPlayer mPlayer;
    /**
     * Zero makes playSource stop the current engine outright; any other value keeps it in
     * mOldPlayers so it can finish with stopDelay.
     */
    private int mPauseDelay = 0;
    /**
     * Set when a normal track's completion starts the gold task voice, and cleared by the next
     * mode 2 completion, which then replays the current chapter.
     */
    private boolean mGoldTaskPlay = false;
    /**
     * 旧引擎播放器，要销毁
     */
    private ArrayList<AacPlayer> mOldPlayers = new ArrayList<>();
    /**
     * prepare 回调
     */
    private AacPlayer.OnPreparedListener preparedListener = new AacPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(AacPlayer mp) {
            // Posted so mOldPlayers is only changed on the main thread, where playSource also
            // edits it; passing true stops parked mode 2 engines as well.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseOldPlayers(true);
                }
            });
            mPlayerCallback.onPrepared(mp.getDuration());
            setState(3);
        }
    };
    private AacPlayer.OnErrorListener errorListener = new AacPlayer.OnErrorListener() {
        @Override
        public void onError(AacPlayer player, AacError error) {
            // Tests mPlayMode, the mode of the latest request, which playSource sets before the
            // engine is rebuilt; mode 2 errors are dropped.
            if (mPlayMode != 2) {
                // Written directly rather than through setState, so onStateChanged is not fired;
                // the listener hears of the failure through onError below.
                mState = 0;// 停止播放

                Exception e = null;
                switch (error.mErrorType) {
                    case DATA_BAD:
                        e = new DrmException("音频文件已损坏", error);
                        break;
                    case FILE_NOT_FOUND:
                        e = new MediaException(APP.getString(R.string.online_net_error_tip), error);
                        break;
                    // A failed connection and a dropped connection both become a
                    // NetworkErrorException with the same message.
                    case NET_CONNECT_FAIL:
                        e = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
                        break;
                    case NET_INTERRUPTION:
                        e = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
                        break;
                    case DRM_INVALID:
                        e = new DrmException("token内容有问题", error);
                        break;
                    case READ_AT_CANCEL:
                        e = new MediaException(APP.getString(R.string.online_net_error_tip), error);
                        break;
                    case PLAYER_INIT_FAIL:
                        e = new MediaException("初始化播放器失败", error);
                        break;
                    default:
                        e = new DrmException("未知错误", error);
                        break;
                }
                mPlayerCallback.onError(e);
            }
        }
    };
    private AacPlayer.OnCompletionListener completionListener = new AacPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(AacPlayer mp) {
            if (mPlayMode != 2) {
                // A non-null config takes over the end of the track: the engine is paused, the
                // guide timer is rescheduled and the config's URL plays in mode 2, so onCompletion
                // is not reported yet.
                ConfigItem item1 = AudioRecoverUtils.getPlayGoldTaskConfig();
                if (item1 != null) {
                    mGoldTaskPlay = true;
                    pause();
                    scheduleGuideTimer();
                    playUrl(item1.getVoiceUrl(), false);
                    return;
                }
                // 播放结束
                mIsStop = true;
                mState = 0;
                boolean complete = true;
                // The completion counts as not complete when it comes from a mode 2 engine while
                // the current engine is in another mode.
                if (mp != null && mp.getPlayMode() == 2
                        && mPlayer.getPlayMode() != 2) {
                    LOG.D("lyy", "onCompletion_" + mp.getPlayMode() + "__isGuideComplete:true");
                    complete = false;
                }
                final boolean isGuideComplete = complete;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any parked mode 2 engine is stopped before the listener hears of the
                        // end.
                        AacPlayer guidePlayer = findGuidePlayer();
                        if (guidePlayer != null) {
                            guidePlayer.stopDelay();
                        }

                        mPlayerCallback.onCompletion(isGuideComplete);
                    }
                });
            } else if (mGoldTaskPlay) {
                mGoldTaskPlay = false;
                // Mode 2 completion after the gold task voice: the current chapter is replayed
                // from VoicePlayer.
                VoicePlayer.getInstance().playChapterBean(VoicePlayer.getInstance().getCurrentChapter());
            }
        }
    };
    private AacPlayer.NetworkListener networkListener = new AacPlayer.NetworkListener() {

        @Override
        public void onPlayerStopWaitDownloadData(AacPlayer player) {
        }

        @Override
        public void onPlayerStartWaitDownloadData(AacPlayer player) {
        }

        @Override
        public void onPlayerDownloadingData(AacPlayer player, int currentSize, int totalSize) {
            if (mPlayMode != 2) {
                // Multiplies before dividing so integer division keeps the percent, e.g. 512 of
                // 2048 bytes gives 51200 / 2048 = 25.
                int progress = 100 * currentSize / totalSize;
                mPlayerCallback.onBufferingUpdate(progress);
            }
        }

        @Override
        public void onPlayerDownloadSpeedChange(AacPlayer player, int byteRate) {
        }
    };
    private AacPlayer.OnProgressListener progressListener = new AacPlayer.OnProgressListener() {

        @Override
        public void onPlayPositionChange(AacPlayer mp, int usedTime) {
            LOG.I(TAG, "onPlayPositionChange:+" + usedTime);
            if (mPlayMode != 2) {
                int duration = mp.getDuration();
                // A zero duration gives 0 instead of dividing; e.g. 30000 of 120000 ms gives 0.25,
                // reported as 25 percent.
                mProgress = (duration == 0) ? 0 : (float) usedTime / (float) duration;
                mPlayerCallback.onProgressChanged((int) (mProgress * 100), usedTime, duration);
            }
        }
    };
    private AacPlayer.OnloadingListener loadingListener = new AacPlayer.OnloadingListener() {
        @Override
        public void onloading() {
        }
    };
    private boolean mIsStop = true;

    public TingMediaPlayer(PlayerCallback observer) {
        this.mPlayerCallback = observer;
        // 默认在主线程工作
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mAudioFocusManager = new AudioFocusManager(this);
        // mPlayMode is still 0 here, so the first engine plays in mode 0 at speed 1.
        initPlayer(mPlayMode);
    }

    /**
     * Builds a new engine and wires all listeners; speed follows mPlayMode, with mode 2 always at
     * 1, and the current pause delay is carried over.
     */
    private void initPlayer(int playMode) {
        mPlayer = new AacPlayer();
        mPlayer.setContext(IreaderApplication.getInstance());
        mPlayer.setOnPreparedListener(preparedListener);
        mPlayer.setNetWorkListener(networkListener);
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnProgressListener(progressListener);
        mPlayer.setOnErrorListener(errorListener);
        mPlayer.setPlayMode(playMode);
        mPlayer.setSpeed(mPlayMode != 2 ? mSpeed : 1);
        mPlayer.setPauseDelay(mPauseDelay);
        mPlayer.setOnLoadingListener(loadingListener);
    }

    public void reset() {
        setState(0);
    }

    public void play(String path, String key, final float progress) {
        playSource(path, key, progress, 0, true);
    }

    /**
     * mPlayMode changes at once, but the engine swap runs later on the main thread, so listeners
     * can see the new mode while the old engine still reports.
     */
    public void playSource(final String path, final String key, final float progress, final int playMode, final boolean clearMode) {
        this.mPlayMode = playMode;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null path does nothing further, though mPlayMode has already been set.
                if (path == null) {
                    return;
                }
                if (path.contains("http://")) {
                    mRemoteUrl = path;
                    mLocalPath = null;
                } else {
                    mRemoteUrl = null;
                    mLocalPath = path;
                }

                if (0 == mPauseDelay) {
                    mPlayer.setNextPlayMode(playMode);
                    mPlayer.stop();
                } else {
                    releaseOldPlayers(false);
                    mOldPlayers.add(mPlayer);
                    // clearMode false lets the parked engine play on, as the gold task path uses
                    // it.
                    if (clearMode)
                        mPlayer.stopDelay();
                    clearListeners();
                    initPlayer(mPlayMode);
                }
                initPlayer(mPlayMode);
                mPlayer.setDataSource(path, BASE64.decode(key));
                mPlayer.seekTo(progress);
                // start may stop here when VoicePlayer reports that a fee is required.
                start(); // 开始播放
            }
        });
    }

    public void playWithDelay(final String path, final String key, final float progress, boolean mode) {
        this.playSource(path, key, progress, 0, mode);
    }

    public void playUrl(String path, boolean clearMode) {
        if (!TextUtils.isEmpty(path) && path.startsWith("asset://")) {
            String file = path.substring(8);
            Util.copy(IreaderApplication.getInstance(), file, PATH.getWorkDir(), file);
            path = PATH.getWorkDir() + file;
        }
        playSource(path, null, 0, 2, clearMode);
    }

    /**
     * 从指定进度播放
     *
     * @param path    播放路径
     * @param process 起始进度
     */
    public void playAtPosition(final String path, final float process) {

        playSource(path, null, process, 1, true);
    }

    /**
     * 清除所有的监听器
     */
    public void clearListeners() {
        mPlayer.setOnPreparedListener(null);
        mPlayer.setNetWorkListener(null);
        mPlayer.setOnProgressListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
    }

    /**
     * 快进，后退
     *
     * @param process 快进后退的进度
     */
    public void seekBy(int process) {
        mPlayer.seekBy(process);
    }

    /**
     * mIsStop becomes false only when clearMode is set, the engine is in mode 2 and its play state
     * is neither 4 nor 5; all other cases set it true.
     */
    public void updateStopFlag(boolean clearMode) {
        boolean pass = true;
        if (clearMode) {
            if (getPlayMode() == 2
                    && mPlayer.getPlayState() != 4 && mPlayer.getPlayState() != 5) {
                pass = false;
            }
        }
        mIsStop = pass;
    }

    public void setPauseDelay(int delay) {
        mPauseDelay = delay;
        mPlayer.setPauseDelay(delay);
    }

    public void setSpeed(float speed) {
        // Keeps the speed in mSpeed so engines built later by initPlayer start at it.
        mPlayer.setSpeed(mSpeed = speed);
    }

    public void seekTo(float currentTimeProcess) {
        // When VoicePlayer reports a required fee, nothing seeks, starts or changes state.
        if (VoicePlayer.getInstance().handleFeeRequired()) {
            return;
        }
        if (mRemoteUrl != null) {
            // Stream sources show loading first; both paths end in state 3 after starting and
            // taking audio focus.
            setState(1);
        }
        long time = System.currentTimeMillis();
        mPlayer.seekTo(currentTimeProcess);
        mPlayer.start();
        mAudioFocusManager.requestFocus();
        long used = System.currentTimeMillis() - time;
        recordElapsed("seekTo", used);
        setState(3);
    }

    /**
     * 释放旧播放器
     *
     * @param release 为 true 时引导语播放器也一并停止
     */
    public void releaseOldPlayers(boolean release) {
        // Iterates backwards so remove(i) does not shift engines not yet visited; with release
        // false, mode 2 engines are kept.
        for (int i = mOldPlayers.size() - 1; i >= 0; i--) {
            AacPlayer oldPlayer = mOldPlayers.get(i);
            if (release || oldPlayer.getPlayMode() != 2) {
                oldPlayer.stopDelay();
                mOldPlayers.remove(i);
            }
        }
    }

    public void stopWithDelay() {
        mIsStop = true;
        mPlayer.stopDelay();
    }

    @Override
    public boolean isPlaying() {
        return getState() == 3;
    }

    @Override
    public void pause() {
        // If the engine's play state is then neither 3 nor 7, stop follows, turning the reported
        // pause into state 0.
        mPlayer.pauseDelay();
        setState(4);
        if (mPlayer.getPlayState() != 3 && mPlayer.getPlayState() != 7) {
            stop();
        }
    }

    public void scheduleGuideTimer() {
        if (mainHandler == null)
            return;
        // The 10 ms delay lets the playSource runnable posted straight after this call, without
        // delay, build the mode 2 engine before restartGuideTimer checks the mode.
        mainHandler.postDelayed(() -> {
            restartGuideTimer();
        }, 10);
    }

    /**
     * Reads AacPlayer's private handler and guide completion runnable by reflection, then reposts
     * the runnable 15000 ms from now; any failure, including a missing field, is only logged.
     */
    private void restartGuideTimer() {
        try {
            if (getPlayMode() == 2) {
                Field mHandlerField = AacPlayer.class.getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);
                Object mHandler = mHandlerField.get(mPlayer);
                if (mHandler instanceof Handler) {
                    Handler handler = (Handler) mHandler;
                    Field f = AacPlayer.class.getDeclaredField("mPlayGuideCompletRunnable");
                    f.setAccessible(true);
                    Object obj = f.get(mPlayer);
                    if (obj instanceof Runnable) {
                        Runnable runnable = (Runnable) obj;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 15000);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    public int getDataSourceType() {
        return mPlayer.getDataSourceType();
    }

    @Override
    public void start() {
        try {
            LOG.D("play_net_fast", "start");
            if (VoicePlayer.getInstance().handleFeeRequired()) {
                return;
            }
            long time = System.currentTimeMillis();
            mPlayer.start();
            mAudioFocusManager.requestFocus();
            recordElapsed("start", System.currentTimeMillis() - time);
            // A prepare state of 2 means the source is ready, so the state becomes playing (3).
            // While preparing it is loading (1) until onPrepared sets 3. Back at idle the start
            // failed at once and the error listener has already reported it with state 0.
            if (mPlayer.getPrepareSate() == 2) {
                setState(3);
            } else if (mPlayer.getPrepareSate() == 1) {
                setState(1);
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_听书播放失败", e);
        }
    }

    @Override
    public void stop() {
        mIsStop = true;
        mPlayer.stopDelay();
        setState(0);
    }

    public int getPlayMode() {
        return mPlayer.getPlayMode();
    }

    private void setState(int state) {
        // In mode 2 every state is reported as 0, so isPlaying stays false while the side track
        // plays.
        if (mPlayer.getPlayMode() == 2) {
            state = 0;
        }
        mState = state;
        if (mPlayerCallback != null) {
            mPlayerCallback.onStateChanged(state);
        }
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * 当前状态
     */
    public int getState() {
        return mState;
    }

    /**
     * 是否停止状态
     */
    public boolean isStopped() {
        // With no engine, or with an engine play state of 4, the player counts as stopped.
        return mPlayer == null
                || 4 == mPlayer.getPlayState();

    }

    /**
     * Only in mode 2 reads AacPlayer's private MediaPlayer field by reflection; other modes, a
     * missing field or any failure give false.
     */
    public boolean isMediaPlaying() {
        try {
            if (getPlayMode() == 2) {
                Field f = AacPlayer.class.getDeclaredField("mediaPlayer");
                f.setAccessible(true);
                Object obj = f.get(mPlayer);
                if (obj instanceof MediaPlayer) {
                    return ((MediaPlayer) obj).isPlaying();
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return false;
    }

    /**
     * Returns the most recently parked mode 2 engine, or null when none is parked.
     */
    private AacPlayer findGuidePlayer() {
        for (int i = mOldPlayers.size() - 1; i >= 0; i--) {
            AacPlayer oldPlayer = mOldPlayers.get(i);
            if (oldPlayer.getPlayMode() == 2) {
                return oldPlayer;
            }
        }
        return null;
    }

    private void recordElapsed(String name, long used) {
    }
}
