/*
 * Wraps an AAC decoder pipeline in a MediaPlayer-like API that must be driven from the main
 * thread. setDataSource picks a file or network source and starts a cache download for http URLs,
 * start runs an asynchronous prepare on an AacPrepareThread, and a prepared player plays through
 * an AacPlayThread into an AudioTrack. Callback results are turned into runnables posted to a
 * main-looper Handler, and pending ones are kept in two lists so stop, pause and cancelPrepare can
 * withdraw them. A one-second tick reports position, buffering and speed. Network stalls are
 * retried up to ten times by restarting the download and re-entering start at the saved position.
 */
package com.torbedor.aac.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.aac.datasource.AacDrmDataSource;
import com.torbedor.aac.datasource.AacFileDataSource;
import com.torbedor.aac.datasource.AacNetDataSource;
import com.torbedor.aac.datasource.IAacDecodeDataSource;
import com.torbedor.aac.net.AacCache;
import com.torbedor.aac.net.AacDownloader;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.log2.FileLogger;

/**
 * The prepare and play callbacks it implements hand state changes and user listeners to mHandler
 * instead of acting where they are called; only the position fields set in onPlayFrame are written
 * directly.
 */
public class AacPlayer implements AacPlayThread.IPlayListener, AacPrepareThread.IPrepareListener {
    public static final int DATASOURCE_TYPE_FILE = 0;
    public static final int DATASOURCE_TYPE_NET = 1;

    // prepare state
    public static final int PREPARE_STATE_IDLE = 0;
    public static final int PREPARE_STATE_PREPARING = 1;
    public static final int PREPARE_STATE_PREPARED = 2;

    // play state
    /**
     * the player is idle.
     */
    public static final int PLAY_STATE_IDLE = 0;
    /**
     * the player is initialized.
     */
    public static final int PLAY_STATE_INITIALIZED = 1;

    /**
     * start and pause accept it like PLAY_STATE_PAUSED; no code here assigns it.
     */
    public static final int PLAY_STATE_PAUSED_2 = 7;

    /**
     * when prepared and play.
     */
    public static final int PLAY_STATE_STARTED = 2;
    /**
     * when paused.
     */
    public static final int PLAY_STATE_PAUSED = 3;
    /**
     * when stoped.
     */
    public static final int PLAY_STATE_STOPED = 4;
    /**
     * when played to the end.
     */
    public static final int PLAY_STATE_COMPLETE = 5;
    /**
     * when error on preparing or playing.
     */
    public static final int PLAY_STATE_ERROR = 6;

    /**
     * Play modes for setPlayMode. PLAY_TRY_READ fires completion once the remaining time is within
     * mPauseDelay, and PLAY_GUIDE plays through MediaPlayer and keeps play() from building an
     * AacPlayThread.
     */
    public static final int PLAY_IDLE = 0;
    public static final int PLAY_TRY_READ = 1;
    public static final int PLAY_GUIDE = 2;

    /**
     * Message codes for mHandler; HandleCallback treats both the same, reloading the source and
     * restarting at the fraction in the message data.
     */
    public static final int MSG_PREPARE = 1;
    public static final int MSG_ERR = 2;

    /**
     * Static, so shared by every player instance: seekTo sets it true and setDataSourceInner
     * resets it to false.
     */
    public static boolean seek;

    /**
     * Track length in ms, set once prepare completes and zeroed by stopInner; while it is zero
     * seekBy returns early.
     */
    private volatile int mDuration;
    /**
     * play position,0-1 float type.
     */
    private volatile float mPercentPosition;
    /**
     * buffered length,byte unit.
     */
    private int mBufferedLength;
    /**
     * buffered speed,byte unit.
     */
    private int mBufferedSpeed;
    /**
     * buffered length need notify flag.
     */
    private boolean mBufferedLengthNeedNotify;
    /**
     * content length,byte unit.
     */
    private int mContentLength;
    /**
     * the url of resource.
     */
    private String mURL;
    /**
     * When non-null, prepare wraps the source in AacDrmDataSource; it is reused on every retry
     * reload and passed with the URL to AacCache.remove after ten retries.
     */
    private byte[] mToken;
    /**
     * datasource type.
     */
    private int mDataSourceType;
    /**
     * AacPlayThread.
     */
    private AacPlayThread mPlayThread;
    /**
     * prepare state.
     */
    private int mPrepareState;
    /**
     * play state.
     */
    private int mPlayState;
    /**
     * buffered duration,unit is ms.
     */
    private int mBufferedDuration;
    /**
     * retry play count.
     */
    private volatile int mRetryCount;
    /**
     * if is loop.
     */
    private boolean mLooping;
    /**
     * Set by stop and cleared by setDataSourceInner; while set, network errors are not retried and
     * pending retry messages are dropped.
     */
    private volatile boolean mIsStoped;
    private Context mContext;
    private int mPlayMode = PLAY_IDLE;
    /**
     * Milliseconds; used both as the fade length and as the end-of-track window for PLAY_TRY_READ.
     */
    private int mPauseDelay = 500;

    /**
     * When it is PLAY_GUIDE, stop leaves the guide MediaPlayer alone.
     */
    private int mNextPlayMode = PLAY_IDLE;

    /**
     * Runnables posted to mHandler that have not run yet, split by prepare and play results; each
     * list is locked on itself because callbacks add to it while the main looper removes from it.
     */
    private ArrayList<Runnable> mPrepareRunnableList = new ArrayList<>();
    private ArrayList<Runnable> mPlayRunnableList = new ArrayList<>();

    /**
     * prepare handle callback.
     */
    private Handler mHandler;
    private HandleCallback mHandleCallback;

    /**
     * Created fresh by prepare and dropped on stop, on cancelled prepare and on prepare error.
     */
    private AacDecoder mDecoder;
    /**
     * mDataSource is what the decoder and play thread read; with a token it is the DRM wrapper
     * around mSource, otherwise the same object.
     */
    private IAacDecodeDataSource mDataSource;
    private IAacDecodeDataSource mSource;
    /**
     * Created in setDataSource only for http URLs when AacCache is initialized; while null,
     * network stalls are not retried.
     */
    private volatile AacDownloader mDownloader;
    private AacNetDataSource mNetDataSource;
    /**
     * Pending retry: the retry runnable in handlePlayeError stores it with the fraction reached,
     * and the first onDownloadData turns it into MSG_ERR.
     */
    private volatile AacError mAacError;
    /**
     * Guards the fields read by NotifyRunnable and the synchronized getters.
     */
    private final Object mLock;

    private OnErrorListener mOnErrorListener;
    private OnloadingListener mOnloadingListener;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnProgressListener mOnProgressListener;
    private NetworkListener mNetWorkListener;
    private AacPrepareThread mPrepareThread;

    /**
     * Fallback posted 5100 ms after the guide starts, so completion is reported even if
     * MediaPlayer never calls back.
     */
    private MediaCompletRunnable mPlayGuideCompletRunnable;

    private AudioTrack mAudioTrack;

    private volatile int mPlayPosition;

    /**
     * Static, so at most one guide runs across all players; both guide completion paths check and
     * clear it, so whichever runs first acts and the other does nothing.
     */
    private static boolean isPlaingGuide;

    /**
     * Non-null while the one-second tick is scheduled; startTimer does nothing while it is set.
     */
    private NotifyRunnable mTimerTask;
    /**
     * Set by each played frame and cleared once reported, so the tick reports only changed
     * positions; seeks also clear it so a pre-seek position is not sent.
     */
    private volatile boolean mPlayPositionNeedNofiy;
    /**
     * True from onReadAtPause until the next notifyPlayerStopWaitDownloadData, so the start and
     * end of a stall are each reported once.
     */
    private boolean mWaitDownload;

    private MediaPlayer mediaPlayer;

    private CountDownTimer mVolumnTimer;

    /**
     * Fades the AudioTrack volume linearly to zero and then pauses or stops the player; the player
     * is held weakly so a pending timer does not keep it reachable.
     */
    private static class VolumnTimer extends CountDownTimer {
        private WeakReference<AacPlayer> mPlayer;

        private boolean mIsPause;

        public VolumnTimer(long millisInFuture, long countDownInterval, AacPlayer player, boolean isPause) {
            super(millisInFuture, countDownInterval);
            mPlayer = new WeakReference<>(player);
            mIsPause = isPause;
        }

        @Override
        public void onFinish() {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                // Cleared first because pause and stop call cancelVolumnTimer, which would
                // otherwise cancel and finish this timer again.
                aacPlayer.mVolumnTimer = null;
                if (mIsPause) {
                    aacPlayer.pause();
                } else {
                    aacPlayer.stop();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                if (aacPlayer.mPauseDelay != 0) {
                    // Volume is the share of the fade still left: with mPauseDelay 500 and 250 ms
                    // remaining, 250 / 500 = 0.5. The zero check above avoids dividing by zero.
                    float volumn = (1.0f * millisUntilFinished) / aacPlayer.mPauseDelay;
                    if (aacPlayer.mAudioTrack != null) {
                        aacPlayer.mAudioTrack.setVolume(volumn);
                    }
                }
            }
        }
    }

    /**
     * Progress tick on mHandler that reschedules itself every 1000 ms. It is stopped by its cancel
     * flag, not removeCallbacks, so one queued run may still happen and then ends the chain.
     */
    private static class NotifyRunnable implements Runnable {
        private WeakReference<AacPlayer> mPlayer;
        private boolean mCanceled;

        public NotifyRunnable(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {
            if (mCanceled) {
                return;
            }
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                // Reposted before the work so the chain continues whatever the listeners do; after
                // cancel, the next run returns above without reposting.
                aacPlayer.mHandler.postDelayed(this, 1000);
                synchronized (aacPlayer.mLock) {
                    // Position is sent only while playing and only if a frame arrived since the
                    // last report.
                    if (aacPlayer.mPlayState == PLAY_STATE_STARTED
                            && aacPlayer.mPlayPositionNeedNofiy) {
                        aacPlayer.mPlayPositionNeedNofiy = false;
                        if (aacPlayer.mOnProgressListener != null) {
                            aacPlayer.mOnProgressListener.onPlayPositionChange(aacPlayer, aacPlayer.mPlayPosition);
                        }
                    }
                    if (aacPlayer.mBufferedLengthNeedNotify) {
                        aacPlayer.mBufferedLengthNeedNotify = false;
                        if (aacPlayer.mNetWorkListener != null) {
                            aacPlayer.mNetWorkListener.onPlayerDownloadingData(aacPlayer, aacPlayer.mBufferedLength,
                                    aacPlayer.mContentLength);
                        }
                    }
                    // Speed is reported on every tick and then zeroed, so it is the sum from
                    // onDownloadData over the last second; three callbacks of 20000 give 60000.
                    if (aacPlayer.mNetWorkListener != null) {
                        aacPlayer.mNetWorkListener.onPlayerDownloadSpeedChange(aacPlayer, aacPlayer.mBufferedSpeed);
                    }
                    aacPlayer.mBufferedSpeed = 0;
                }
            }
        }
    }

    public interface OnPreparedListener {
        /**
         * will be called when prepared.
         *
         */
        void onPrepared(AacPlayer aacPlayer);
    }

    public interface OnCompletionListener {
        /**
         * will be called when played to the end.
         *
         */
        void onCompletion(AacPlayer aacPlayer);
    }

    public interface OnloadingListener {
        /**
         * will be called when an error leads to a retry.
         */
        void onloading();
    }

    public interface OnErrorListener {
        /**
         * will be called on preparing or playing error.
         *
         */
        void onError(AacPlayer aacPlayer, AacError error);
    }

    public interface OnProgressListener {
        /**
         * position,ms unit.
         */
        void onPlayPositionChange(AacPlayer aacPlayer, int position);
    }

    /**
     * Every call to it is made on the main thread: from the tick, from posted runnables or from
     * stopInner.
     */
    public interface NetworkListener {
        void onPlayerStartWaitDownloadData(AacPlayer aacPlayer);

        void onPlayerStopWaitDownloadData(AacPlayer aacPlayer);

        /**
         * @param bufferedLength 已缓存的大小
         * @param contentLength  网络资源的总大小
         */
        void onPlayerDownloadingData(AacPlayer aacPlayer, int bufferedLength, int contentLength);

        void onPlayerDownloadSpeedChange(AacPlayer aacPlayer, int speed);
    }

    /**
     * Must run on the main thread. mHandler is not created here, so setDataSource has to come
     * before prepare, start or any call that posts.
     */
    public AacPlayer() {
        checkMainThread();
        mAudioTrack = new AudioTrack();
        mPlayState = PLAY_STATE_IDLE;
        mPrepareState = PREPARE_STATE_IDLE;
        mLock = new Object();
    }

    /**
     * Only the first call after stopTimer posts a new tick.
     */
    private void startTimer() {
        if (mTimerTask != null) {
            return;
        }
        mTimerTask = new NotifyRunnable(this);
        mHandler.post(mTimerTask);
    }

    /** Fade-out length in ms for stopOrPause (0: stop at once). */
    public void setPauseDelay(int delay) {
        mPauseDelay = delay;
    }

    /**
     * On devices AudioTrack reports as low ROM version the speed is capped, so 3.0 becomes 2.0;
     * elsewhere it passes unchanged.
     */
    public void setSpeed(float speed) {

        if (mAudioTrack.isLowRomVersion()) {
            if (speed > 2.0f) {
                speed = 2;
            }
        }

        PlaybackParameters param = new PlaybackParameters(speed, 1);
        mAudioTrack.setPlaybackParameters(param);
    }

    /**
     * Only flags the tick; its last queued run ends the chain.
     */
    private void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
        mAudioTrack.setContext(mContext);
    }

    /**
     * set resource url to player.
     *
     * @param url resource url:local file path or http Stream Url
     */
    public void setDataSource(String url) {
        this.setDataSource(url, null);
    }

    /**
     * set resource url to player.
     *
     * @param url resource url:local file path or http Stream Url
     * @param token aac加密Drm token
     */
    public void setDataSource(String url, byte[] token) {
        // Builds the main-looper Handler that every later post uses, and restarts the retry count
        // for the new source.
        FileLogger.error("Chw", "setDataSource");
        mHandleCallback = new HandleCallback(this);
        mHandler = new Handler(Looper.getMainLooper(), mHandleCallback);
        mRetryCount = 0;
        setDataSourceInner(url, token);

        // Only URLs starting with "http" in any case reach the downloader, which starts at offset
        // 0 before prepare runs.
        if (!url.toLowerCase().startsWith("http")) {
            return;
        }

        if (AacCache.instance().isInited()) {
            mDownloader = new AacDownloader(url, token);
            mDownloader.setContext(mContext);
            mDownloader.startDownload(0);
        }
    }

    /**
     * set resource url to player inner.
     *
     * @param url resource url:local file path or http Stream Url
     * @param token aac加密Drm token
     */
    public void setDataSourceInner(String url, byte[] token) {
        // Also the reload step of a retry: HandleCallback calls it after stopInner has left the
        // player STOPED.
        FileLogger.error("Chw", "setDataSourceInner");
        seek = false;
        mIsStoped = false;
        // mHandler must already exist here, since this runs before any other check.
        mHandler.removeMessages(MSG_PREPARE);
        checkMainThread();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Ignored unless idle, initialized or stopped, so a playing or paused player has to be
        // stopped before its source changes.
        int state = mPlayState;
        if (state != PLAY_STATE_IDLE && state != PLAY_STATE_INITIALIZED && state != PLAY_STATE_STOPED) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            mDataSourceType = DATASOURCE_TYPE_FILE;
            mURL = uri.getPath();
        } else {
            mDataSourceType = DATASOURCE_TYPE_NET;
            mURL = url;
        }
        mToken = token;
        mPlayState = PLAY_STATE_INITIALIZED;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    /**
     * set prepared listener.
     * <p>
     * will be called when prepared.
     *
     * {@link OnPreparedListener OnPreparedListener}
     */
    public void setOnPreparedListener(OnPreparedListener l) {
        checkMainThread();
        this.mOnPreparedListener = l;
    }

    /**
     * set completion listener.
     * <p>
     * will be called when played to the end.
     *
     * <p>
     * {@link OnCompletionListener OnCompletionListener}
     */
    public void setOnCompletionListener(OnCompletionListener l) {
        checkMainThread();
        this.mOnCompletionListener = l;
    }

    /**
     * set on error listener.
     * <p>
     * will be called on preparing or playing error.
     *
     * <p>
     * {@link OnErrorListener OnErrorListener}
     */
    public void setOnErrorListener(OnErrorListener l) {
        checkMainThread();
        this.mOnErrorListener = l;
    }

    public void setOnProgressListener(OnProgressListener l) {
        checkMainThread();
        this.mOnProgressListener = l;
    }

    public void setNetWorkListener(NetworkListener l) {
        checkMainThread();
        this.mNetWorkListener = l;
    }

    public void setOnLoadingListener(OnloadingListener l) {
        checkMainThread();
        this.mOnloadingListener = l;
    }

    public void setNextPlayMode(int mode) {
        this.mNextPlayMode = mode;
    }

    /**
     * get prepare state.
     *
     */
    public int getPrepareSate() {
        return mPrepareState;
    }

    /**
     * get play state.
     *
     */
    public int getPlayState() {
        return mPlayState;
    }

    /*
     * get play position,0-1 float type.
     */
    public float getPercentPosition() {
        synchronized (mLock) {
            return mPercentPosition;
        }
    }

    public int getBufferedSpeed() {
        synchronized (mLock) {
            return mBufferedSpeed;
        }
    }

    /**
     * get resource duration,ms unit.
     */
    public int getDuration() {
        return mDuration;
    }

    public int getPlayPosition() {
        synchronized (mLock) {
            return mPlayPosition;
        }
    }

    public int getContentLength() {
        synchronized (mLock) {
            // Returns 1 instead of 0, so a caller dividing the buffered length by it never divides
            // by zero.
            return mContentLength == 0 ? 1 : mContentLength;
        }
    }

    public int getBufferedLength() {
        synchronized (mLock) {
            return mBufferedLength;
        }
    }

    /**
     * get is looping.
     */
    public boolean isLooping() {
        return mLooping;
    }

    /**
     * if player is looping,loop the playing.
     *
     */
    public void setLooping(boolean looping) {
        checkMainThread();
        this.mLooping = looping;
    }

    /**
     * set buffered dutation.
     *
     */
    public void setBufferDuration(int value) {
        checkMainThread();
        this.mBufferedDuration = value;
    }


    /**
     * start play,if is paused,continue play,else if is idle then prepare async and begin.
     */
    public void start() {
        // The guide is started before the main-thread and state checks, so in guide mode it begins
        // whatever the play state.
        FileLogger.error("Chw", "start");
        playGuideWithMediaPlayer();
        checkMainThread();
        // A running fade is finished first, which pauses or stops the player before the state is
        // read.
        cancelVolumnTimer();
        // From INITIALIZED with no prepare, prepare runs and STARTED is set so
        // PrepareCompleteRunnable begins playing later. From a paused, completed or error state
        // with the decoder prepared, play() resumes or rebuilds the play thread. Other states,
        // including STARTED, are ignored.
        if (mPlayState == PLAY_STATE_INITIALIZED || mPlayState == PLAY_STATE_PAUSED || mPlayState == PLAY_STATE_PAUSED_2
                || mPlayState == PLAY_STATE_COMPLETE || mPlayState == PLAY_STATE_ERROR) {
            // seekTo(0) also moves a completed player back to INITIALIZED; the decoder must still
            // be prepared, otherwise this throws.
            if (mPlayState == PLAY_STATE_COMPLETE) {
                seekTo(0);
                if (mPrepareState != PREPARE_STATE_PREPARED) {
                    throw new IllegalStateException("error:restart in error prepare state:" + mPrepareState);
                }
            }

            if (mPrepareState == PREPARE_STATE_IDLE) {
                prepare();
                // prepare leaves the state IDLE when the file is missing, so the player stays
                // INITIALIZED instead of STARTED.
                if (mPrepareState != PREPARE_STATE_PREPARING) {
                    return;
                }
            } else if (mPrepareState == PREPARE_STATE_PREPARED) {
                play();
            } else {
                throw new IllegalStateException("error:invalid prepare state:" + mPrepareState);
            }
            mPlayState = PLAY_STATE_STARTED;
        }
    }

    /**
     * stop play,default immediate stop,release all resources.
     */
    @SuppressLint("DefaultLocale")
    public void stop() {
        // Full teardown: stopInner resets playback, then the downloader, the HandleCallback link
        // and the AudioTrack are released, and mIsStoped blocks retries until setDataSourceInner.
        // After the reset, messages still queued on this Handler are ignored.
        FileLogger.error("Chw", "stop " + mPrepareState);
        stopInner();
        if (mDownloader != null) {
            mDownloader.release();
        }
        mPercentPosition = 0.0f;
        mIsStoped = true;
        if (mHandleCallback != null) {
            mHandleCallback.reset();
        }
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        // With mNextPlayMode PLAY_GUIDE the guide MediaPlayer keeps playing through the stop.
        if (mediaPlayer != null && mNextPlayMode != PLAY_GUIDE) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shared by stop and the retry runnable. It resets playback but keeps the downloader and
     * Handler, so a retry can reload the same source. It acts only in started, paused, completed
     * or error states.
     */
    private void stopInner() {
        FileLogger.error("Chw", "stopInner  mPlayState " + mPlayState + " mPrepareState " + mPrepareState);
        cancelVolumnTimer();
        checkMainThread();
        if (mPlayState != PLAY_STATE_STARTED && mPlayState != PLAY_STATE_PAUSED
                && mPlayState != PLAY_STATE_COMPLETE && mPlayState != PLAY_STATE_ERROR) {
            return;
        }
        // A running prepare is cancelled; a prepared player loses its play thread, pending play
        // runnables, decoder and data source, so the next start must prepare again.
        if (mPrepareState != PREPARE_STATE_IDLE) {
            if (mPrepareState == PREPARE_STATE_PREPARING) {
                cancelPrepare();
            } else if (mPrepareState == PREPARE_STATE_PREPARED) {
                if (mPlayThread != null) {
                    mPlayThread.stop();
                    mPlayThread = null;
                    clearPlayRunnableList();
                }
                mDecoder = null;
                mDataSource.release();
                mDataSource = null;
                mPrepareState = PREPARE_STATE_IDLE;
            }
        }
        stopTimer();

        notifyPlayerStopWaitDownloadData();

        mDuration = 0;
        mPlayPosition = 0;
        mBufferedLength = 0;
        mContentLength = 0;

        // Reported directly so listeners see speed 0 at once, since stopTimer has just ended the
        // tick.
        mBufferedSpeed = 0;
        if (mNetWorkListener != null) {
            mNetWorkListener.onPlayerDownloadSpeedChange(this, 0);
        }
        mPlayPositionNeedNofiy = false;
        mBufferedLengthNeedNotify = false;
        mPlayState = PLAY_STATE_STOPED;
    }

    /**
     * Withdraws queued prepare runnables too: a PrepareCompleteRunnable running after this would
     * find the state no longer PREPARING and throw.
     */
    private void cancelPrepare() {
        if (mPrepareThread != null) {
            mPrepareThread.cancel();
            mPrepareThread = null;
        }
        mDecoder = null;
        if (mDataSource != null) {
            mDataSource.release();
            mDataSource = null;
        }
        clearPrepareRunnableList();
        mPrepareState = PREPARE_STATE_IDLE;
    }

    /**
     * Removal and clear happen under the list's lock, so a callback cannot add a runnable between
     * them.
     */
    private void clearPrepareRunnableList() {
        synchronized (mPrepareRunnableList) {
            for (Runnable runnable : mPrepareRunnableList) {
                mHandler.removeCallbacks(runnable);
            }
            mPrepareRunnableList.clear();
        }
    }

    /**
     * Withdraws queued completion and error runnables so they cannot change the state of a paused
     * or stopped player.
     */
    private void clearPlayRunnableList() {
        synchronized (mPlayRunnableList) {
            for (Runnable runnable : mPlayRunnableList) {
                mHandler.removeCallbacks(runnable);
            }
            mPlayRunnableList.clear();
        }
    }

    /**
     * pause play.
     */
    @SuppressLint("DefaultLocale")
    public void pause() {
        // Only a STARTED or PAUSED_2 player is paused. During prepare, the prepare is cancelled so
        // the next start prepares again from IDLE. When prepared, the play thread pauses and the
        // last unreported position is sent now, since the tick reports nothing while paused.
        cancelVolumnTimer();
        checkMainThread();
        if (mPlayState != PLAY_STATE_STARTED && mPlayState != PLAY_STATE_PAUSED_2) {
            return;
        }
        if (mPrepareState == PREPARE_STATE_PREPARING) {
            cancelPrepare();
        } else if (mPrepareState == PREPARE_STATE_PREPARED) {
            if (mPlayThread != null) {
                mPlayThread.pause();
            }
            clearPlayRunnableList();
            if (mPlayPositionNeedNofiy) {
                mPlayPositionNeedNofiy = false;
                if (mOnProgressListener != null) {
                    mOnProgressListener.onPlayPositionChange(this, mPlayPosition);
                }
            }
        } else {
            // A started player whose prepare state is IDLE cannot be paused.
            throw new IllegalStateException(String.format("error:invalid prepare state:%d",
                    mPrepareState));
        }
        notifyPlayerStopWaitDownloadData();
        mPlayState = PLAY_STATE_PAUSED;
    }

    /**
     * pauseDelay and stopDelay act at once, without a fade.
     */
    public void pauseDelay() {
        pause();
    }

    public void stopDelay() {
        stop();
    }

    private void stopOrPause(boolean ispause) {
        cancelVolumnTimer();
        if (mPauseDelay == 0 || (mDuration - mPlayPosition) < mPauseDelay) {
            if (ispause) {
                pause();
            } else {
                stop();
            }
            return;
        }
        if (mAudioTrack != null && mPlayState == PLAY_STATE_STARTED) {
            mVolumnTimer = new VolumnTimer(mPauseDelay, 50, this, ispause);
            mVolumnTimer.start();
        } else {
            if (ispause) {
                pause();
            } else {
                stop();
            }
        }
    }

    /**
     * Finishing rather than only cancelling means an interrupted fade still ends in its pause or
     * stop.
     */
    private void cancelVolumnTimer() {
        if (mVolumnTimer != null) {
            mVolumnTimer.cancel();
            mVolumnTimer.onFinish();
            mVolumnTimer = null;
        }
    }

    /**
     * seek to the position,0-1 float type.
     *
     * @param position 0-1 float type
     */
    public void seekTo(float position) {
        // position is a fraction of the track: with mDuration 180000, 0.5 sends 90000 ms to the
        // play thread. Without a play thread the fraction is only stored, and play() seeks to it
        // when it builds one.
        FileLogger.error("Chw", "seekTo " + position);
        seek = true;
        checkMainThread();
        if (mPrepareState == PREPARE_STATE_PREPARED) {
            if (mPlayThread != null) {
                mPlayThread.seekTo((int) (mDuration * position));
                mPlayPositionNeedNofiy = false;
            }
        }
        mPercentPosition = position;
        // Lets start resume a completed track from the new position through play() instead of the
        // complete branch.
        if (mPlayState == PLAY_STATE_COMPLETE) {
            mPlayState = PLAY_STATE_INITIALIZED;
        }
    }

    /**
     * seek inc position,ms unit.
     *
     * @param position ms unit
     */
    public void seekBy(int position) {
        // Relative seek in ms from the current fraction, clamped to the track. Fraction 0.25 of
        // 200000 ms plus 10000 gives 60000, stored back as 0.3; minus 80000 from 50000 clamps to
        // 0.
        checkMainThread();
        if (mDuration == 0) {
            FileLogger.error("Chw5", "seekBy, mDuration==0, return");
            return;
        }
        int seekTo = (int) (mPercentPosition * mDuration + position);
        seekTo = Math.min(seekTo, mDuration);
        seekTo = Math.max(seekTo, 0);
        if (mPrepareState == PREPARE_STATE_PREPARED) {
            if (mPlayThread != null) {
                mPlayThread.seekTo(seekTo);
                mPlayPositionNeedNofiy = false;
            }
        }
        mPercentPosition = 1.0f * seekTo / mDuration;
        if (mPlayState == PLAY_STATE_COMPLETE) {
            mPlayState = PLAY_STATE_INITIALIZED;
        }
        // Unlike seekTo, reports the new position to the progress listener at once.
        if (mOnProgressListener != null) {
            this.mOnProgressListener.onPlayPositionChange(this, seekTo);
        }
    }

    /**
     * prepare asynchronously.
     */
    public void prepare() {
        // Builds the data source chain and decoder, hands them to an AacPrepareThread and returns
        // in PREPARING; the result comes through onPrepareComplete or onPrepareError. Does nothing
        // unless the prepare state is IDLE.
        FileLogger.error("Chw", "prepare " + mPrepareState);
        mHandler.removeMessages(MSG_PREPARE);
        checkMainThread();
        if (mPrepareState != PREPARE_STATE_IDLE) {
            return;
        }
        try {
            if (mDataSourceType == DATASOURCE_TYPE_FILE) {
                mDataSource = mSource = new AacFileDataSource(mURL);
            } else {
                mDataSource = mNetDataSource = new AacNetDataSource(mURL, mDownloader);
                if(mDownloader != null){
                    // Download progress, failures and read stalls reach this player through
                    // StateChangeListener.
                    AacNetDataSource.OnStateChangeListener l = new StateChangeListener(this);
                    mDownloader.setOnStateChangeListener(l);
                }

                mSource = mNetDataSource;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mPrepareState = PREPARE_STATE_IDLE;
            mPlayState = PLAY_STATE_INITIALIZED;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, new AacError(EnumError.FILE_NOT_FOUND));
            }
            return;
        }
        // mSource keeps the plain source, while the decoder reads through the DRM wrapper.
        if (mToken != null) {
            mDataSource = new AacDrmDataSource(mSource, mToken);
        }
        mDecoder = new AacDecoder();
        mPrepareThread = new AacPrepareThread(mDecoder, mDataSource, mURL);
        mPrepareThread.setPrepareLisetener(this);
        mPrepareThread.start();
        mPrepareState = PREPARE_STATE_PREPARING;
        // The tick starts with prepare, so buffering and speed are reported while preparing.
        startTimer();
    }

    /**
     * play --start internal.
     */
    private void play() {
        // A play thread is built only when none exists (first play, after completion or after
        // error) and starts at mPercentPosition of mDuration; guide mode uses no play thread.
        FileLogger.warn("Chw", "play " + mPercentPosition + " " + mDuration);
        cancelVolumnTimer();
        if (mPlayThread == null && mPlayMode != PLAY_GUIDE) {
            mPlayThread = new AacPlayThread(mDecoder, mDataSource, mAudioTrack);
            mPlayThread.setPlayListener(this);
            mPlayThread.seekTo((int) (mPercentPosition * mDuration));
        }
        // Restores full volume in case a fade lowered it.
        if (mAudioTrack != null) {
            mAudioTrack.setVolume(1);
        }
        if (mPlayMode != PLAY_GUIDE && mPlayThread != null) {
            mPlayThread.resume();
        }

        // Each play lowers the retry count by one, never below zero, so only stalls that keep
        // recurring reach the limit of ten.
        if (--mRetryCount < 0) {
            mRetryCount = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * set PlayMode:PLAY_IDLE, PLAY_TRY_READ or PLAY_GUIDE.
     *
     * @param mode PLAY_IDLE, PLAY_TRY_READ or PLAY_GUIDE
     */
    public void setPlayMode(int mode) {
        mPlayMode = mode;
    }

    /**
     * get PlayMode:PLAY_IDLE, PLAY_TRY_READ or PLAY_GUIDE.
     */
    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * Starts the guide only while the static flag is clear. MediaPlayer starts itself when
     * prepared; completion comes from MediaCompletionListener or, if that has not run, from the
     * runnable posted 5100 ms later.
     */
    private void playGuideWithMediaPlayer() {
        int playMode = mPlayMode;
        if (playMode == PLAY_GUIDE && !isPlaingGuide) {

            mediaPlayer = new MediaPlayer();
            try {
                isPlaingGuide = true;
                mediaPlayer.setDataSource(mURL);

                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPrepareListener());
                mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
                mPlayGuideCompletRunnable = new MediaCompletRunnable(this);
                mHandler.postDelayed(mPlayGuideCompletRunnable, 5100);
            } catch (Exception e) {
                e.printStackTrace();
                // The guide cannot play, so it completes at once, as the fallback would.
                mPlayGuideCompletRunnable = new MediaCompletRunnable(this);
                mHandler.post(mPlayGuideCompletRunnable);
            }
        }
    }

    /**
     * Cancels the fallback and clears the static flag, which also makes a later
     * MediaCompletionListener call skip its completion handling.
     */
    public void removeGuideCompleRunnable() {
        if (mPlayGuideCompletRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mPlayGuideCompletRunnable);
            isPlaingGuide = false;
        }
    }

    private static class MediaPrepareListener implements MediaPlayer.OnPreparedListener {
        public MediaPrepareListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    }

    /**
     * Ends the guide: releases the MediaPlayer, queues completion through the same
     * PlayCompleteRunnable path as normal playback, and calls the completion listener once before
     * removing it so the queued runnable does not call it again.
     */
    private static class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
        private WeakReference<AacPlayer> mPlayer;

        public MediaCompletionListener(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != null) {
                mp.release();
            }
            // Only while the flag is still set; otherwise the fallback runnable has already
            // reported completion.
            if (isPlaingGuide) {
                if (mPlayer != null && mPlayer.get() != null) {
                    mPlayer.get().onPlayComplete(null);
                    PlayCompleteRunnable runnable = new PlayCompleteRunnable(mPlayer.get());
                    synchronized (mPlayer.get().mPlayRunnableList) {
                        mPlayer.get().mPlayRunnableList.add(runnable);
                        mPlayer.get().mHandler.post(runnable);
                    }

                    if (mPlayer.get().mOnCompletionListener != null) {
                        mPlayer.get().mOnCompletionListener.onCompletion(mPlayer.get());
                        mPlayer.get().mOnCompletionListener = null;
                    }
                }
            }
            isPlaingGuide = false;
        }
    }

    /**
     * Fallback with the same steps as MediaCompletionListener minus the MediaPlayer release; if
     * the listener already cleared the flag, it does nothing.
     */
    private static class MediaCompletRunnable implements Runnable {
        private WeakReference<AacPlayer> mPlayer;

        public MediaCompletRunnable(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (isPlaingGuide) {
                if (mPlayer != null && mPlayer.get() != null) {
                    mPlayer.get().onPlayComplete(null);
                    PlayCompleteRunnable runnable = new PlayCompleteRunnable(mPlayer.get());
                    synchronized (mPlayer.get().mPlayRunnableList) {
                        mPlayer.get().mPlayRunnableList.add(runnable);
                        mPlayer.get().mHandler.post(runnable);
                    }

                    if (mPlayer.get().mOnCompletionListener != null) {
                        mPlayer.get().mOnCompletionListener.onCompletion(mPlayer.get());
                        mPlayer.get().mOnCompletionListener = null;
                    }
                }
            }
            isPlaingGuide = false;
        }
    }

    /**
     * Posts the result to the main looper and tracks it in mPrepareRunnableList so cancelPrepare
     * can withdraw it.
     */
    @Override
    public void onPrepareComplete(AacPrepareThread thread) {
        FileLogger.error("Chw", "onPrepareComplete");
        PrepareCompleteRunnable runnable = new PrepareCompleteRunnable(this);
        synchronized (mPrepareRunnableList) {
            mPrepareRunnableList.add(runnable);
            mHandler.post(runnable);
        }
        notifyPlayerStopWaitDownloadData();
    }

    /**
     * Same hand-off for end of stream; tracking lets pause and stopInner withdraw it.
     */
    @Override
    public void onPlayComplete(AacPlayThread thread) {
        FileLogger.error("Chw", "onPlayComplete ");
        PlayCompleteRunnable runnable = new PlayCompleteRunnable(this);
        synchronized (mPlayRunnableList) {
            mPlayRunnableList.add(runnable);
            mHandler.post(runnable);
        }
        notifyPlayerStopWaitDownloadData();
    }

    public static class PlayCompleteRunnable implements Runnable {
        private WeakReference<AacPlayer> mPlayer;

        public PlayCompleteRunnable(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                synchronized (aacPlayer.mPlayRunnableList) {
                    aacPlayer.mPlayRunnableList.remove(this);
                }
                // The finished play thread is dropped so play() builds a new one; when looping,
                // playback restarts at 0 without leaving STARTED.
                aacPlayer.mPlayThread = null;
                if (aacPlayer.mLooping) {
                    aacPlayer.seekTo(0);
                    aacPlayer.play();
                } else {
                    aacPlayer.mPlayState = PLAY_STATE_COMPLETE;
                    // Set to the full duration so the final progress report shows the end.
                    aacPlayer.mPlayPosition = aacPlayer.mDuration;
                    if (aacPlayer.mOnProgressListener != null) {
                        aacPlayer.mOnProgressListener.onPlayPositionChange(aacPlayer, aacPlayer.mPlayPosition);
                    }
                    if (aacPlayer.mOnCompletionListener != null) {
                        aacPlayer.mOnCompletionListener.onCompletion(aacPlayer);
                    }
                }
            }
        }
    }

    /**
     * A network stall may be taken by the retry path, in which case no error reaches the listener.
     */
    @Override
    public void onPrepareError(AacPrepareThread thread, AacError error) {
        FileLogger.error("Chw", "onPrepareError " + (error == null ? "" : error.mErrorType));
        if (handlePlayeError(error)) {
            return;
        }
        PrepareErrorRunnable runnable = new PrepareErrorRunnable(this, error);
        synchronized (mPrepareRunnableList) {
            mPrepareRunnableList.add(runnable);
            mHandler.post(runnable);
        }
        notifyPlayerStopWaitDownloadData();
    }

    public static class PrepareErrorRunnable implements Runnable {
        private WeakReference<AacPlayer> mPlayer;
        /** The error is held strongly, so it stays reachable until run(). */
        private final AacError mError;

        public PrepareErrorRunnable(AacPlayer player, AacError error) {
            mPlayer = new WeakReference<>(player);
            mError = error;
        }

        @Override
        public void run() {
            if (mPlayer != null && mPlayer.get() != null) {
                if (mError == null) {
                    return;
                }
                AacPlayer aacPlayer = mPlayer.get();
                synchronized (aacPlayer.mPrepareRunnableList) {
                    aacPlayer.mPrepareRunnableList.remove(this);
                }
                // Back to INITIALIZED with prepare IDLE and no decoder or source, so a later start
                // prepares from scratch.
                aacPlayer.mPrepareState = PREPARE_STATE_IDLE;
                aacPlayer.mPlayState = PLAY_STATE_INITIALIZED;
                aacPlayer.mPrepareThread = null;
                aacPlayer.mDecoder = null;
                if (aacPlayer.mDataSource != null) {
                    aacPlayer.mDataSource.release();
                }
                aacPlayer.mDataSource = null;
                if (aacPlayer.mOnErrorListener != null) {
                    aacPlayer.mOnErrorListener.onError(aacPlayer, mError);
                }
            }
        }
    }

    /**
     * Requires PREPARING, records the duration, sizes the buffer, notifies the prepared listener
     * outside guide mode and plays only if start already set STARTED.
     */
    public static class PrepareCompleteRunnable implements Runnable {
        private WeakReference<AacPlayer> mPlayer;

        public PrepareCompleteRunnable(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                synchronized (aacPlayer.mPrepareRunnableList) {
                    aacPlayer.mPrepareRunnableList.remove(this);
                }
                if (aacPlayer.mPrepareState != PREPARE_STATE_PREPARING) {
                    throw new IllegalStateException(String.format("IllegalStateException on onPrepareComplete.prepareState=%d,playState=%d",
                            aacPlayer.mPrepareState, aacPlayer.mPlayState));
                }
                aacPlayer.mPrepareState = PREPARE_STATE_PREPARED;
                aacPlayer.mPrepareThread = null;
                // A decoder value of 180000000 becomes mDuration 180000.
                aacPlayer.mDuration = (int) (aacPlayer.mDecoder.getDuration() / 1000);
                if (aacPlayer.mBufferedDuration != 0) {
                    // 5 * 1024 per whole second of buffer duration; integer division drops the
                    // remainder, so 3000 gives 15360, 1500 gives 5120 and below 1000 gives 0.
                    aacPlayer.mDataSource.setBufferedCapicity(aacPlayer.mBufferedDuration / 1000 * 5 * 1024);
                }
                if (aacPlayer.mOnPreparedListener != null && aacPlayer.mPlayMode != PLAY_GUIDE) {
                    aacPlayer.mOnPreparedListener.onPrepared(aacPlayer);
                }
                if (aacPlayer.mPlayState == PLAY_STATE_STARTED) {
                    aacPlayer.play();
                }
            }
        }
    }

    /**
     * Leaves the prepare state PREPARED and the decoder in place, so start from ERROR calls
     * play(), which builds a new play thread at the saved fraction.
     */
    public static class PlayErrorRunnable implements Runnable {
        private WeakReference<AacPlayer> mPlayer;
        private final AacError mError;

        public PlayErrorRunnable(AacPlayer player, AacError error) {
            mPlayer = new WeakReference<>(player);
            mError = error;
        }

        @Override
        public void run() {
            if (mPlayer != null && mPlayer.get() != null) {
                if (mError == null) {
                    return;
                }
                AacPlayer aacPlayer = mPlayer.get();
                synchronized (aacPlayer.mPlayRunnableList) {
                    aacPlayer.mPlayRunnableList.remove(this);
                }
                aacPlayer.mPlayThread = null;
                aacPlayer.mPlayState = PLAY_STATE_ERROR;
                if (aacPlayer.mOnErrorListener != null) {
                    aacPlayer.mOnErrorListener.onError(aacPlayer, mError);
                }
            }
        }
    }

    /**
     * Delivers the start of a download stall to the listener on the main looper.
     */
    public static class NetWorkRunnable implements Runnable {

        private WeakReference<AacPlayer> mPlayer;

        public NetWorkRunnable(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                if (aacPlayer.mNetWorkListener != null) {
                    aacPlayer.mNetWorkListener.onPlayerStartWaitDownloadData(aacPlayer);
                }
            }
        }
    }

    /**
     * Retries only WAIT_NET_DATA with a downloader, a player not stopped and fewer than ten
     * retries, returning true. On the main looper the retry stops playback, tells the loading
     * listener, saves the error with the current fraction and restarts the download at its offset;
     * the next onDownloadData sends MSG_ERR and HandleCallback reloads and starts there.
     */
    private boolean handlePlayeError(AacError error) {
        FileLogger.error("Chw5", "AacPlayer, handlePlayeError, error.mErrorType="
                + (error == null ? "null" : error.mErrorType) + ", mRetryCount=" + mRetryCount
                + ", mIsStoped=" + mIsStoped + ", mDownloader is null=" + (mDownloader == null));
        if (error != null && error.mErrorType == EnumError.WAIT_NET_DATA
                && mRetryCount < 10 && mDownloader != null && !mIsStoped) {
            // Counted at once on the calling thread, so errors arriving before the posted runnable
            // runs still count toward the limit.
            mRetryCount++;
            AacError error2 = error;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    stopInner();
                    if (mOnloadingListener != null) {
                        mOnloadingListener.onloading();
                    }
                    if (error2 != null) {
                        synchronized (mLock) {
                            mAacError = error2;
                            if (mAacError != null) {
                                mAacError.mPercent = mPercentPosition;
                            }
                        }
                        if (mDownloader != null) {
                            mDownloader.startDownload(error2.mOffset);
                        }
                    }
                }
            });
            return true;
        }
        // Once ten retries are used up, the cached data for this URL and token is removed before
        // the error goes on.
        if (mRetryCount >= 10) {
            AacCache.instance().remove(mURL, mToken);
        }
        return false;
    }

    /**
     * positionUs 90000000 with mDuration 180000 gives fraction 0.5 and position 90000 ms; the
     * notify flag is set for the tick and any reported stall is ended.
     */
    @Override
    public void onPlayFrame(AacPlayThread thread, long positionUs) {
        mPercentPosition = 1.0f * positionUs / 1000 / mDuration;
        mPlayPosition = (int) (positionUs / 1000);
        mPlayPositionNeedNofiy = true;
        if (mPlayMode == PLAY_TRY_READ) {
            // In PLAY_TRY_READ, completion fires once the remaining time is within mPauseDelay,
            // e.g. 400 ms left of 60000 with the default 500; the listener is cleared after the
            // call so later frames do not fire it again.
            if ((mDuration - mPlayPosition) <= mPauseDelay) {
                if (mOnCompletionListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(AacPlayer.this);
                                mOnCompletionListener = null;
                            }
                        }
                    });
                }
            }
        }
        notifyPlayerStopWaitDownloadData();
    }

    /**
     * Same split as onPrepareError: retried stalls stop here, other errors move the player to
     * ERROR on the main looper.
     */
    @Override
    public void onPlayError(AacPlayThread thread, AacError error) {
        FileLogger.error("Chw", "onPlayError");
        if (handlePlayeError(error)) {
            return;
        }
        PlayErrorRunnable runnable = new PlayErrorRunnable(this, error);
        synchronized (mPlayRunnableList) {
            mPlayRunnableList.add(runnable);

            mHandler.post(runnable);
        }
        notifyPlayerStopWaitDownloadData();
    }

    /**
     * Sends the stall-ended transition once, through onPlayerStopWaitDownloadData on the main
     * thread.
     */
    private void notifyPlayerStopWaitDownloadData() {
        if (mWaitDownload) {
            mWaitDownload = false;
            if (mNetWorkListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNetWorkListener != null) {
                            mNetWorkListener.onPlayerStopWaitDownloadData(AacPlayer.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Throws IllegalMonitorStateException on any other thread; start, pause, seekTo, prepare and
     * the constructor rely on it.
     */
    private void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke AccPlayer methods in main thread");
        }
    }

    /**
     * Handles retry reload messages on the main looper; reset, called by stop, drops the player
     * reference so messages still queued do nothing.
     */
    private static class HandleCallback implements Handler.Callback {
        private WeakReference<AacPlayer> mRef;

        public HandleCallback(AacPlayer player) {
            mRef = new WeakReference<>(player);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (mRef == null || mRef.get() == null) {
                return true;
            }
            switch (msg.what) {
                // MSG_PREPARE falls through into this branch. Order matters: seekTo stores the
                // fraction, setDataSourceInner accepts the source because stopInner left the
                // player STOPED, and start prepares again and resumes at that fraction.
                case MSG_PREPARE:
                case MSG_ERR:
                    FileLogger.error("Chw", "handleMessage MSG_ERR");
                    if (mRef.get().mIsStoped) {
                        return false;
                    }
                    mRef.get().seekTo(msg.getData().getFloat("percent"));
                    mRef.get().setDataSourceInner(mRef.get().mURL, mRef.get().mToken);
                    mRef.get().start();
            }
            return false;
        }

        public void reset() {
            mRef = null;
        }
    }

    private static class StateChangeListener implements AacNetDataSource.OnStateChangeListener {

        private WeakReference<AacPlayer> mPlayer;

        public StateChangeListener(AacPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void onDownloadData(AacNetDataSource datasource, int offset, int speed,
                                   int mediaSize, int size) {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                // Speeds add up until the tick zeroes them; buffered length and total size take
                // the latest values.
                aacPlayer.mBufferedSpeed += speed;
                aacPlayer.mBufferedLength = mediaSize;
                aacPlayer.mBufferedLengthNeedNotify = true;
                aacPlayer.mContentLength = size;
                // A pending retry resumes on the first data after the download restarts, and
                // mAacError is cleared so only one MSG_ERR is sent.
                if (aacPlayer.mAacError != null && !aacPlayer.mIsStoped) {
                    Bundle bundle = new Bundle();
                    bundle.putFloat("percent", aacPlayer.mAacError.mPercent);
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    msg.what = MSG_ERR;
                    aacPlayer.mHandler.sendMessage(msg);
                    aacPlayer.mAacError = null;
                }
            }
        }

        @Override
        public void onFail(AacError aacError) {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                // A failure while STARTED is ignored here; otherwise the player is stopped and the
                // error runnable moves it from STOPED to ERROR.
                if (aacPlayer.mPlayState != PLAY_STATE_STARTED) {
                    aacPlayer.stop();
                    PlayErrorRunnable runnable = new PlayErrorRunnable(aacPlayer, aacError);
                    synchronized (aacPlayer.mPlayRunnableList) {
                        aacPlayer.mPlayRunnableList.add(runnable);
                        aacPlayer.mHandler.post(runnable);
                    }
                    aacPlayer.notifyPlayerStopWaitDownloadData();
                }
            }
        }

        @Override
        public void onReadAtPause(AacNetDataSource datasource) {
            if (mPlayer != null && mPlayer.get() != null) {
                AacPlayer aacPlayer = mPlayer.get();
                // Only the first stall read is reported until notifyPlayerStopWaitDownloadData
                // clears the flag.
                if (!aacPlayer.mWaitDownload) {
                    aacPlayer.mWaitDownload = true;
                    if (aacPlayer.mNetWorkListener != null) {
                        aacPlayer.mHandler.post(new NetWorkRunnable(aacPlayer));
                    }
                }
            }
        }
    }
}
