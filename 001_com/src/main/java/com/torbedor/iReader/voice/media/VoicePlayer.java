/*
 * Singleton player for listened chapters, built on the main thread around one TingMediaPlayer.
 * playChapterInternal resolves the start fraction, merges the request into chapterList and makes
 * it currentChapter. It then seeks, plays a local file or a token URL through startChapterPlay, or
 * queues a fee task through loadPlayTask, whose PlayTaskCallback plays later. Media events come
 * through playerListener and are passed to the sorted observers. Errors go to handlePlayError,
 * which reports them, syncs the time or requests a new token through TokenHttpListener.
 * Package-visible fields such as currentBookId, currentChapterId, pendingTokenKey, tokenType,
 * vipCode, quality and paused are read and written by those helpers.
 */
package com.torbedor.iReader.voice.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.JNI.aac;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.TimeStampCallback;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.OldPlayTask;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

import app.mine.MineUrls;
import app.privilege.TtsFreeDurationManager;
import app.readhistory.ReadHistoryDbAdapter;
import voicelog.VoiceLog;
import audio.fee.ClubFeeHelper;
import audio.fee.FeeUrlBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class VoicePlayer implements PlaybackControl {
    public static final String CLUB_AD_TAG = "club_ad";
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;
    public static final int VALUE_FIVE = 5;
    public static final int VALUE_SIX = 6;
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_NEG_ONE = -1;
    private static final int TWO_DAYS_MILLIS = 1000 * 60 * 60 * 24 * 2;
    private static VoicePlayer INSTANCE = new VoicePlayer();
    private static final int MAX_PLAY_TIME_PRESET = 5;
    /**
     * Together with pendingChapterId, marks a chapter for isPendingChapter; both must be positive
     * to take effect.
     */
    public int pendingBookId;
    /**
     * Sleep timer by chapters (set from the player page): chapters still to be played, 0 when the
     * timer is off, and the kind of timer the page chose.
     */
    public int timingChapterNum;
    public int timingChapterType;
    public int pendingChapterId;
    /**
     * Cleared when the user accepts the mobile-data dialog; after that, neither play path asks
     * again while the singleton lives.
     */
    private boolean wifiPromptEnabled = true;
    /**
     * Sent as the type parameter of token requests; it is refreshed from assets and fee results,
     * and reset to "3" when empty before a request.
     */
    String tokenType = "3";
    String vipCode = "";
    public TingMediaPlayer mediaPlayer;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private float speed = 1.0f;
    /**
     * Size cap for playedKeys and playedKeysRemote; each add beyond it drops one oldest entry.
     */
    private final int maxRecords = 2000;
    /**
     * Kept sorted by ObserverOrderComparator; the constructor adds the progress saver and the
     * notifier, and addObserver adds the rest.
     */
    private TreeSet<PlayerListener> observers = new TreeSet<>(new ObserverOrderComparator());
    /**
     * Qualities already tried for the current chapter during error recovery; created and cleared
     * by playChapterInternal, which resolveQuality relies on having run.
     */
    private Set<Integer> playedQualities;
    /**
     * While true, updatePlayState sends no observer notifications.
     */
    private boolean chapterSwitching;
    /**
     * Whether the DRM dialog last built in MessageCallback has a single button; its listener reads
     * it to choose the action.
     */
    private boolean singleButtonDrmDialog;
    int quality;
    /**
     * Key of the chapter whose token reply has already arrived, so handlePlayError does not
     * request a second token for it. Cleared on every play request and when the user name changes.
     */
    String pendingTokenKey;
    /**
     * Main-looper handler: message 412 goes to MessageCallback, and the token tasks and account
     * reset are posted here.
     */
    Handler handler;

    /**
     * INSTANCE is created when the class loads, so the first use of VoicePlayer must be on the
     * main thread or this check throws. Registers the two built-in observers, the alarm and
     * account listeners, and the media button receivers.
     */
    private VoicePlayer() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke methods in main thread");
        }
        handler = new Handler(Looper.getMainLooper(), new MessageCallback());
        mediaPlayer = new TingMediaPlayer(playerListener);
        observers.add(new PlayProgressSaver());
        observers.add(new PlaybackNotifier());
        AlarmClockManager.getInstance().registerListener(clockListener);
        Account.getInstance().addCallback(accountListener);
        registerMediaButton();
    }

    /**
     * Status 1 keys include the account user name, so they match only for that user; other
     * statuses are stored by book and chapter alone. For example, user u, book 5, chapter 9 and
     * status 1 give "u_5_9". Duplicates are allowed.
     */
    final void recordPlayed(int bookId, int chapterId, int status) {
        if (status == 1) {
            playedKeys.add(Account.getInstance().getUserName() + "_" + bookId + "_" + chapterId);
        } else {
            playedKeys.add(bookId + "_" + chapterId);
        }
        if (playedKeys.size() > maxRecords) {
            playedKeys.remove(0);
        }
    }

    /**
     * True only when neither the per-user key nor the plain key was recorded; playChapterInternal
     * uses it to decide whether a chapter that is not downloaded needs a fee task.
     */
    private boolean isNotPlayed(int bookId, int chapterId) {
        return !playedKeys.contains(Account.getInstance().getUserName() + "_" + bookId + "_" + chapterId) && !playedKeys.contains(bookId + "_" + chapterId);
    }

    /**
     * Posts the loading notice to the main thread, then queues a "play" fee task with a new
     * PlayTaskCallback that carries the start fraction and source and does the actual playing.
     * chapter.mNextId comes from findChapter.
     */
    private void loadPlayTask(ChapterBean chapter, float percent, int source) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyFeeLoading(chapter);
            }
        });
        PlayTaskCallback callback = new PlayTaskCallback(this, chapter, source, percent);

        ClubFeeHelper.getInstance().enqueueTaskWithFlag(chapter.mType, chapter.mBookId, chapter.mChapterId,
                "play", source, chapter.mNextId, callback, chapter.needPlayFeeGuide);
    }

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public List<ChapterBean> chapterList;
    public ChapterBean currentChapter;
    private String lastUserName;

    /**
     * Returns currentChapter when it matches, or scans chapterList. On a hit it fills mNextId from
     * the following entry; the last entry keeps its old mNextId. Returns null when there is no
     * list or no match.
     */
    private ChapterBean findChapter(int bookId, int chapterId) {
        if (chapterList == null)
            return null;
        if (currentChapter != null && bookId == currentChapter.mBookId && chapterId == currentChapter.mChapterId) {
            return currentChapter;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            ChapterBean cb = chapterList.get(i);
            if (bookId == cb.mBookId && chapterId == cb.mChapterId) {
                if (i + 1 < chapterList.size()) {
                    cb.mNextId = chapterList.get(i + 1).mChapterId;
                }
                return cb;
            }
        }
        return null;
    }


    public String bookName;


    private ComponentName serviceComponent;
    public boolean wifiDialogShown;

    // Quality to request a new token with; -1 once more than two qualities were tried
    private int resolveQuality(ZLError error) {
        // Only type 26 switches quality; every other type asks again with quality 0.
        if (26 != playType) {
            return 0;
        }
        if (error == null) {
            if (playedQualities.size() > 2) {
                return -1;
            }
            // Alternates qualities: 0 asks for 1, and any other quality asks for 0.
            int newQuality = quality == 0 ? 1 : 0;
            playedQualities.add(newQuality);
            return newQuality;
        }
        // After an error, the quality is read from the local file's AAC info JSON when possible;
        // otherwise the current quality is kept.
        if (!FILE.isExist(currentChapter.mFilePath)) {
            return quality;
        }
        byte[] buf = new byte[1024 * 10];
        try {
            // The native call fills buf and returns the number of bytes used, which are parsed as
            // JSON for "quality".
            final int len = aac.getAacInfo(currentChapter.mFilePath, buf, buf.length);
            byte[] data = new byte[len];
            System.arraycopy(buf, 0, data, 0, data.length);
            JSONObject dataObject = new JSONObject(new String(data));
            return dataObject.optInt("quality");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quality;
    }

    /**
     * Registers the media button receiver with AudioManager, ignoring any failure, plus a runtime
     * receiver for the app's own play-media broadcast. That broadcast acts as a toggle: states 1,
     * 2 and 3 pause, and any other state replays the current chapter if there is one.
     */
    private void registerMediaButton() {

        try {
            AudioManager mAudioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.registerMediaButtonEventReceiver(new ComponentName(APP.getAppContext(), MediaButtonReceiver.class));
            }
        } catch (Throwable e) {
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                if (TextUtils.equals("com.torbedor.iReader.mediabutton.playmedia", intent.getAction())) {
                    int state = getPlayState();
                    if (state == 1 || state == 3 || state == 2) {
                        pause();
                    } else {
                        ChapterBean chapterBean = getCurrentChapter();
                        if (chapterBean != null) {
                            playChapterBean(chapterBean);
                        }
                    }
                }
            }
        };
        APP.getAppContext().registerReceiver(receiver, filter);
    }

    /**
     * True when the media player reports it is playing; in that case playChapterInternal resets
     * the player and returns.
     */
    private boolean isPlayerAvailable() {
        if (mediaPlayer == null) {
            return false;
        } else {
            return mediaPlayer.isMediaPlaying();
        }
    }

    private boolean isCurrentChapter(int bookId, int chapterId) {
        return currentChapter != null && currentChapter.mBookId == bookId && currentChapter.mChapterId == chapterId;
    }

    /**
     * onCompletion reads this before it resets the state and passes the result on as isPending for
     * the next chapter.
     */
    private boolean isPendingChapter() {
        return currentChapter != null && pendingBookId > 0 && pendingChapterId > 0 && pendingBookId == currentChapter.mBookId && pendingChapterId == currentChapter.mChapterId;
    }

    int currentBookId;
    int currentChapterId;
    private int playState;

    /**
     * Another player (TTS) changed the play state: it is stored and told to the observers. With
     * chapterSwitching false a chapter switch in progress counts as over, so the observers hear it.
     */
    public void notifyPlayState(int state, boolean chapterSwitching) {
        this.chapterSwitching = chapterSwitching;
        updatePlayState(state);
    }

    /**
     * Play mode 2 stores state 4 whatever was reported, yet observers get the raw state argument.
     * States 3, 4 and 0 also send TtsFreeDurationManager a list of a tag, the state, the book id
     * and the chapter id, with a fixed text standing in for a missing chapter.
     */
    private synchronized void updatePlayState(int state) {
        if (mediaPlayer.getPlayMode() == 2) {
            playState = 4;
        } else {
            playState = state;
        }
        if (!chapterSwitching) {
            if (null != getCurrentChapter()) {
                SensorsTracker.chapterId = getCurrentChapter().getChapterId();
            }

            for (PlayerListener observer : observers) {
                observer.onPlayerStateChanged(currentChapter, bookName, state);
            }

        }
        if (playState == 3 || playState == 4 || playState == 0) {
            ArrayList<String> mDatas = new ArrayList<>();
            mDatas.add("payload_update_unlock_time_count_down_status");
            mDatas.add(String.valueOf(playState));
            mDatas.add(String.valueOf(currentBookId));
            if (getCurrentChapter() != null) {
                mDatas.add(String.valueOf(getCurrentChapter().getChapterId()));
            } else {
                mDatas.add("异常：未知章节ID");
            }

            TtsFreeDurationManager.getInstance().updateWhitelist(mDatas);
        }
    }

    /**
     * Sets state 0 and asks every observer to cancel the given ids. State changes go out only when
     * a current chapter exists, and they carry currentChapter, not the cancelled ids.
     */
    final synchronized void cancelPlayback(int bookId, int chapterId) {
        playState = 0;
        for (PlayerListener observer : observers) {
            observer.cancel(bookId, chapterId);
            if (currentChapter != null) {
                observer.onPlayerStateChanged(currentChapter, bookName, playState);
            }
        }
    }

    /**
     * A DrmException that handlePlayError takes on ends here, leaving recovery to the token or
     * time request. Every other error reaches all observers and stops the voice service. playState
     * becomes 0 in both cases.
     */
    final synchronized void onPlayError(int bookId, int chapterId, Exception ex) {
        playState = 0;
        if (ex instanceof DrmException) {
            DrmException drmException = (DrmException) ex;
            if (drmException.getError() != null && handlePlayError(drmException.getError().mZLError)) {
                return;
            }
        }
        for (PlayerListener observer : observers) {
            observer.onMediaError(bookId, chapterId, ex);
        }
        stopVoiceService();
    }

    /**
     * Sets ClubFeeHelper's play key and tells the observers the chapter is loaded. When called
     * with currentChapter itself, as playChapterInternal does, the position and duration copy
     * keeps their own values.
     */
    private synchronized void onChapterPrepared(ChapterBean chapter) {
        ClubFeeHelper.getInstance().setPlayKey(chapter.mBookId, chapter.mChapterId);
        if (currentChapter != null && currentChapter.equals(chapter)) {
            chapter.mPosition = currentChapter.mPosition;
            chapter.mDuration = currentChapter.mDuration;
        }
        for (PlayerListener observer : observers) {
            observer.loadPlayTaskerFinish(chapter, bookName);
        }
    }


    /**
     * Same as cancelPlayback but with state 4; used when a preview ends so the observers see a
     * paused state at the preview's end.
     */
    private synchronized void setPausedState(int bookId, int chapterId) {
        playState = 4;
        for (PlayerListener observer : observers) {
            observer.cancel(bookId, chapterId);
            if (currentChapter != null) {
                observer.onPlayerStateChanged(currentChapter, bookName, playState);
            }
        }
    }

    /**
     * Fills a missing token and URL from a stored asset and adopts the asset's token type, vip
     * code and quality. With a token, the local file plays first and the URL second, and both mark
     * the chapter bought. Without a token or a source, the fee task is queued.
     */
    private void startChapterPlay(ChapterBean chapter, float percent, int source) {
        AlbumAssetBean albumAssetBean = VoiceDownloadManager.getInstance().getFileManager(chapter.mType).getAsset(chapter.mBookId, chapter.mChapterId);
        notifyFeeLoading(chapter);
        if (albumAssetBean != null) {
            tokenType = albumAssetBean.mTokenType;
            vipCode = albumAssetBean.mVipCode;
            quality = albumAssetBean.mQuality;
            if (StringUtil.isNullOrEmpty(chapter.mToken)) {
                chapter.mToken = albumAssetBean.mToken;
            }
            if (StringUtil.isEmpty(chapter.mMediaUrl)) {
                chapter.mMediaUrl = albumAssetBean.mUrl;
            }
        }

        if (!StringUtil.isNullOrEmpty(chapter.mToken)) {
            if (FILE.isExist(chapter.mFilePath)) {
                chapter.isBuy = 1;
                mediaPlayer.play(chapter.mFilePath, chapter.mToken, percent);
                return;
            }
            if (!StringUtil.isEmpty(chapter.mMediaUrl)) {
                chapter.isBuy = 1;
                mediaPlayer.play(chapter.mMediaUrl, chapter.mToken, percent);
                return;
            }
        }
        loadPlayTask(chapter, percent, source);
    }

    /**
     * Plays at once when the chapter file exists, the prompt is off, or the net type is -1 or 3;
     * otherwise the user is asked. Dialog event 11 turns the prompt off and plays, and event 1 or
     * any other event cancels.
     */
    private void checkWifiAndPlay(final ChapterBean chapter, final float percent, final int source) {
        int bookId = chapter.mBookId;
        int chapterId = chapter.mChapterId;
        boolean downloaded = FILE.isExist(VoiceDownloadManager.getInstance().getPathManager(chapter.mType).getChapterFilePath(bookId + "", chapterId));
        if (downloaded || !wifiPromptEnabled || Device.getNetType() == -1 || Device.getNetType() == 3) {
            startChapterPlay(chapter, percent, source);
            return;
        }
        String title = APP.getString(R.string.play_tip);
        String message = APP.getString(R.string.no_wifi_tip);
        APP.showDialog(title, message, new IDefaultFooterListener() {

            @Override
            public void onEvent(int type, Object object) {
                if (type == 1) {
                    cancelPlayback(chapter.mBookId, chapter.mChapterId);
                    return;
                }

                if (type == 11) {
                    wifiPromptEnabled = false;
                    startChapterPlay(chapter, percent, source);
                } else {
                    cancelPlayback(chapter.mBookId, chapter.mChapterId);
                }
            }
        }, null);
    }

    /**
     * Resumes at the stored position as a 0..1 fraction, e.g. position 30000 of duration 120000
     * gives 0.25. A zero duration starts at 0.
     */
    final void retryPlayWithToken() {
        float percent = currentChapter.mDuration > 0 ? currentChapter.mPosition * 100.0f / currentChapter.mDuration * 0.01f : 0;
        // Nothing happens without a token, or without a local file or a URL; no fee task is queued
        // from here.
        if (!StringUtil.isNullOrEmpty(currentChapter.mToken)) {
            if (FILE.isExist(currentChapter.mFilePath)) {
                mediaPlayer.play(currentChapter.mFilePath, currentChapter.mToken, percent);
            } else if (!StringUtil.isEmpty(currentChapter.mMediaUrl)) {
                mediaPlayer.play(currentChapter.mMediaUrl, currentChapter.mToken, percent);
            }
        }
    }

    /**
     * serviceComponent is checked both before posting and inside the UI-thread task, so only the
     * first of several queued calls registers. clearComponent resets it, so a later play registers
     * again.
     */
    private void registerButtonReceiver() {
        if (serviceComponent != null) {
            return;
        } else {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (serviceComponent != null) {
                        return;
                    }
                    serviceComponent = new ComponentName(APP.getAppContext(), MediaButtonReceiver.class.getName());
                    try {
                        AudioManager mAudioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                        if (mAudioManager != null) {
                            mAudioManager.registerMediaButtonEventReceiver(serviceComponent);
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    /**
     * Kept in insertion order, so remove(0) in recordPlayed drops the oldest record.
     */
    private CopyOnWriteArrayList<String> playedKeys = new CopyOnWriteArrayList<String>();
    /**
     * Plain bookId_chapterId keys with status 1, from dispatchBean or from stored assets;
     * isChapterPurchased treats a hit as bought.
     */
    private CopyOnWriteArrayList<String> playedKeysRemote = new CopyOnWriteArrayList<String>();

    /**
     * Only status 1 is added, but the size trim runs on every call.
     */
    public void recordPlayedRemote(int bookId, int chapterId, int status) {
        if (status == 1) {
            String id = bookId + "_" + chapterId;
            playedKeysRemote.add(id);
        }
        if (playedKeysRemote.size() > maxRecords) {
            playedKeysRemote.remove(0);
        }
    }

    /**
     * Bridges TingMediaPlayer events into the current chapter's fields and the observer calls.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onStateChanged(int erroCode) {
            updatePlayState(erroCode);
        }

        @Override
        public void onProgressChanged(int mediaState, int position, int duration) {
            // In play mode 1 the preview's progress is shown against the full chapter: mediaState
            // becomes a whole percent of the stored duration, so position 30 of duration 600 gives
            // 5.
            if (mediaPlayer.getPlayMode() == 1) {
                if (currentChapter != null && currentChapter.mDuration != 0) {
                    duration = currentChapter.mDuration;
                    mediaState = position * 100 / duration;
                }
            }
            VoicePlayer player = VoicePlayer.this;
            player.currentChapter.mPosition = position;
            player.currentChapter.mDuration = duration;
            // This 0..1 fraction is what reloadChapter and the preview logic reuse as the resume
            // point.
            player.currentChapter.percent = position * 1.0f / duration;
            for (PlayerListener observer : observers) {
                observer.onPlayPositionChanged(currentChapter, mediaState);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            VoicePlayer player = VoicePlayer.this;
            player.currentChapter.mBufferingProgress = percent;
            for (PlayerListener observer : observers) {
                observer.onBufferingProgressChanged(currentChapter, percent);
            }
        }

        @Override
        public void onPrepared(int duration) {
            VoiceLog.log("onParepared");
            // Mode 0 stores the real duration; mode 1 reports the chapter's full stored duration
            // instead of the preview's.
            if (mediaPlayer.getPlayMode() == 0) {
                currentChapter.mDuration = duration;
            } else if (mediaPlayer.getPlayMode() == 1) {
                duration = currentChapter.mDuration;
            }
            for (PlayerListener observer : observers) {
                observer.onMediaParepared(currentChapter, duration);
            }
        }

        @Override
        public void onError(Exception ex) {
            if (currentChapter != null) {
                onPlayError(currentChapter.mBookId, currentChapter.mChapterId, ex);
            }
        }

        @Override
        public void onCompletion(boolean playNext) {
            // Counts as a real end only when playNext is set and less than 1 unit of the stored
            // duration remains; only a real end may start the next chapter.
            boolean isEnd = playNext && currentChapter != null && (currentChapter.mDuration - currentChapter.mPosition < 1);
            for (PlayerListener observer : observers) {
                observer.onCompletion(currentChapter);
            }
            // Read before onStateChanged(0) runs, and then handed to the next chapter's play
            // request.
            boolean isPending = isPendingChapter();
            onStateChanged(0);
            if (mediaPlayer.getPlayMode() == 1) {
                // After a preview in mode 1, the guide plays and the fraction moves to the
                // preview's end (60 of 600 gives 0.1). A fee task with source 8 is queued, and
                // observers see the paused state at that point.
                showGuideAndPause(VoicePlayer.VALUE_ONE, false);
                if (currentChapter != null) {
                    currentChapter.percent = currentChapter.preAudioDuration * 1.0f / currentChapter.mDuration;
                    loadPlayTask(currentChapter, currentChapter.percent, 8);
                    onProgressChanged((int) (currentChapter.percent * 100), currentChapter.preAudioDuration, currentChapter.mDuration);
                    setPausedState(currentChapter.mBookId, currentChapter.mChapterId);
                }
            } else if (mediaPlayer.getPlayMode() == 0) {
                ChapterBean next = getNextChapter(currentChapter.mChapterId);
                // A chapter timer stops playback once its last chapter has ended.
                boolean timingDone = timingChapterNum > 0 && --timingChapterNum == 0;
                // With timingChapterNum 2, the first ended chapter leaves 1 and the next chapter
                // plays; the second end reaches 0 and playback stops. A value of 0 never counts
                // down.
                if (next != null && isEnd && !timingDone) {
                    playChapterWithGuide(next.mBookId, next.mChapterId, next.mType, false, isPending);
                    PlayProgressSaver.saveProgress(next);
                } else {
                    stopVoiceService();
                }
            } else {
                stopVoiceService();
            }
        }
    };
    /**
     * When the alarm timer finishes, playback pauses with a toast, but only if something is
     * playing.
     */
    private AlarmClockManager.ClockTimerListener clockListener = new AlarmClockManager.ClockTimerListener() {
        @Override
        public void clockTimer(long time) {
        }

        @Override
        public void clockTimerFinish() {
            if (mediaPlayer.isPlaying()) {
                pause();
                APP.showToast("定时结束，关闭语音朗读");
            }

        }
    };
    /**
     * After any account change, the handler stops playback and clears every chapter's URL and
     * token, so they are fetched again.
     */
    private final IAccountChangeCallback accountListener = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String lastName, String newName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stop();
                    // pendingTokenKey is cleared only when the user name actually changed.
                    if (!TextUtils.equals(lastName, newName)) {
                        pendingTokenKey = null;
                    }
                    List<ChapterBean> chapters = chapterList;
                    if (chapters != null) {
                        for (ChapterBean chapter : chapters) {
                            chapter.mMediaUrl = null;
                            chapter.mToken = null;
                        }
                    }
                }
            });
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String lastName, String newName) {
            return false;
        }
    };

    /**
     * Weight 1 is replaced with ObserverOrderComparator.nextWeight() before insertion, which sets
     * the observer's place in the sorted set.
     */
    public synchronized void addObserver(WeightedPlayerObserver observer) {
        if (observer.getWeight() == 1) {
            observer.setWeight(ObserverOrderComparator.nextWeight());
        }
        observers.add(observer);
    }

    /**
     * Sends VoiceService the start-foreground action through the app context; stopVoiceService
     * sends the matching stop action.
     */
    public synchronized void startVoiceService(Context context) {

        Intent intent = new Intent(APP.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.startforground");
        APP.getAppContext().startService(intent);

    }

    /**
     * Payment is needed outside mode 2 when the current chapter is not recorded as bought and no
     * free time can be unlocked; tryUnlock runs only when the first two checks pass. Playback then
     * pauses, the time-exhausted guide plays, and message 920035 is replaced with one carrying the
     * book id.
     */
    public boolean handleFeeRequired() {
        boolean needPay = mediaPlayer.getPlayMode() != 2
                && !isChapterPurchased(currentChapter)
                && !TtsFreeDurationManager.getInstance().tryUnlock();
        if (needPay) {
            pause();
            showGuideAndPause(VALUE_SIX, true);
            APP.removeMessage(920035);
            APP.sendMessage(920035, currentBookId, 2);
            return true;
        }
        return false;
    }

    /**
     * Clears the list only when the current chapter belongs to that book and type; the list object
     * and currentChapter are kept.
     */
    public void clearChapters(int type, int bookId) {
        if (currentChapter != null && currentChapter.mBookId == bookId && currentChapter.mType == type) {
            chapterList.clear();
        }
    }

    /** An album's downloads were deleted: same as clearChapters (AlbumDownloadCache.deleteByKey). */
    public void onAlbumDeleted(int type, int bookId) {
        clearChapters(type, bookId);
    }

    /**
     * Returns the media player's data source type, not playState, which getPlayState returns.
     */
    public int getPlayerState() {
        return mediaPlayer.getDataSourceType();
    }

    /**
     * Finds where a book was last heard, starting with the live current chapter. A shelf book of
     * type 26 has its mReadPosition parsed and then rewritten with '#' so it is read once. Other
     * shelf types read a JSON old-task file, which is deleted either way. Type 13 gives null, and
     * books not on the shelf use the read history.
     */
    public ChapterBean getChapterForBook(int bookId) {

        if (currentChapter != null && currentChapter.mBookId == bookId)
            return currentChapter;

        ChapterBean lastPlay = null;
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        if (item != null) {
            if (item.mType == 13) return null;
            try {
                if (item.mType == 26) {
                    // The format is chapter_position_duration; "12_3000_60000" gives chapter 12,
                    // position 3000 and duration 60000.
                    if (StringUtil.isEmpty(item.mReadPosition) == false && item.mReadPosition.contains("_")) {
                        String[] ids = item.mReadPosition.split("_");
                        lastPlay = new ChapterBean();
                        lastPlay.mBookId = item.mBookID;
                        lastPlay.mBookName = item.mName;
                        lastPlay.mChapterId = Integer.parseInt(ids[0]);
                        lastPlay.mPosition = Integer.parseInt(ids[1]);
                        lastPlay.mDuration = Integer.parseInt(ids[2]);
                        lastPlay.mType = item.mType;
                        //旧阅读历史数据迁移
                        item.mReadPosition = item.mReadPosition.replace("_", "#");
                        DBAdapter.getInstance().updateBook(item);
                    }
                } else {
                    OldPlayTask task = JSON.parseObject(FILE.read(VoiceDownloadManager.getInstance().getPathManager(item.mType).getOldPlayTaskPath(bookId)), OldPlayTask.class);
                    if (task != null) {
                        lastPlay = new ChapterBean();
                        lastPlay.mBookId = task.bookId;
                        lastPlay.mChapterId = task.chapterId;
                        lastPlay.mDuration = task.duration;
                        lastPlay.mPosition = task.position;
                        lastPlay.mBookName = task.bookName;
                        lastPlay.mChapterName = task.chapterName;
                        lastPlay.mType = item.mType;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FILE.delete(VoiceDownloadManager.getInstance().getPathManager(item.mType).getOldPlayTaskPath(bookId));
            }
        } else {
            ReadHistoryModel model = ReadHistoryDbAdapter.getInstance().getLastReadByBook(String.valueOf(bookId));
            if (model != null) {
                try {
                    if (model.isTingOrAlbum() && !StringUtil.isNullOrEmpty(model.readposition)) {
                        String[] ids = model.readposition.split("_");
                        lastPlay = new ChapterBean();
                        lastPlay.mBookId = model.getBookIdInt();
                        lastPlay.mBookName = model.bookName;
                        lastPlay.mChapterId = Integer.parseInt(ids[0]);
                        lastPlay.mPosition = Integer.parseInt(ids[1]);
                        lastPlay.mDuration = Integer.parseInt(ids[2]);
                        lastPlay.mType = model.type;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A record that has a chapter name is saved as progress. Otherwise a shelf book loads its
        // saved progress JSON, which replaces any record without a name.
        try {
            if (lastPlay != null && !StringUtil.isEmpty(lastPlay.mChapterName)) {
                PlayProgressSaver.saveProgress(lastPlay);
            } else if (item != null) {
                lastPlay = JSON.parseObject(FILE.read(VoiceDownloadManager.getInstance().getPathManager(item.mType).getProgressPath(bookId + "")), ChapterBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPlay;
    }

    /**
     * Returns the entry after the first one with that id; null for the last chapter, an unknown id
     * or no list.
     */
    public ChapterBean getNextChapter(int currentChapterId) {
        if (chapterList == null)
            return null;
        boolean next = false;
        for (ChapterBean chapter : chapterList) {
            if (next)
                return chapter;
            if (chapter.mChapterId == currentChapterId) {
                next = true;
            }
        }
        return null;
    }

    /**
     * playState applies only to the current book; any other book reads as 0.
     */
    public int getPlayStateForBook(int bookId) {
        if (currentChapter != null && currentChapter.mBookId == bookId) {
            return playState;
        }
        return 0;
    }

    public int getPlayStateForChapter(int bookId, int chapterId) {
        if (currentChapter != null && currentChapter.mBookId == bookId && currentChapter.mChapterId == chapterId) {
            return playState;
        }
        return 0;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Checks the remote list first, then a stored asset, whose status is recorded and counts as
     * bought only when it is 1.
     */
    public boolean isChapterPurchased(ChapterBean chapter) {
        if (chapter == null)
            return false;
        // The key uses currentBookId, not the chapter's own book id.
        String id = currentBookId + "_" + chapter.mChapterId;
        if (null != playedKeysRemote && playedKeysRemote.contains(id)) {
            return true;
        }

        if (!TextUtils.isEmpty(id)) {
            AlbumAssetBean asset = VoiceDownloadManager.getInstance().getFileManager(chapter.mType).getAsset(currentBookId, chapter.mChapterId);
            if (asset != null) {
                recordPlayedRemote(currentBookId, chapter.mChapterId, asset.mStatus);
                if (asset.mStatus == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isChapterPlaying(int bookId, int chapterId) {
        if (currentChapter == null) return false;
        return currentChapter.mBookId == bookId
                && currentChapter.mChapterId == chapterId
                && getPlayState() == 3;
    }

    @Override
    public ChapterBean getCurrentChapter() {
        return currentChapter;
    }

    @Override
    public void playChapter(int bookId, int chapterId, int type) {
        playChapterNoGuide(bookId, chapterId, type, false);
    }

    /**
     * Queues the fee task again with source 9 from the saved fraction, only for the current book
     * and outside play mode 0.
     */
    public void reloadChapter(int bookId) {
        if (currentChapter != null && bookId == currentChapter.mBookId
                && mediaPlayer.getPlayMode() != 0) {
            loadPlayTask(currentChapter, currentChapter.percent, 9);
        }
    }

    /**
     * State 5 marks a running fee task; each observer gets loadFeeTasker and a state change
     * carrying currentChapter.
     */
    public synchronized void notifyFeeLoading(ChapterBean chapter) {
        VoiceLog.log("onLoadFeeTasker");
        playState = 5;
        for (PlayerListener observer : observers) {
            observer.loadFeeTasker(chapter);
            if (mediaPlayer != null) {
                observer.onPlayerStateChanged(currentChapter, bookName, playState);
            }
        }
    }


    public synchronized void notifyFeeLoaded(ChapterBean chapter) {
        VoiceLog.log("onLoadFeeTaskerFinish");
        for (PlayerListener observer : observers) {
            observer.loadFeeTaskerFinish(chapter);
        }
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    /**
     * Set by pause, stop and release and cleared by every play request; PlayTaskCallback cancels
     * instead of playing while it is set.
     */
    boolean paused;

    public void playChapterNoGuide(int bookId, int chapterId, int type, boolean needPlayFeeGuide) {
        playChapterWithGuide(bookId, chapterId, type, needPlayFeeGuide, false);
    }

    /**
     * A percent of -1 makes playChapterInternal resume from the saved progress.
     */
    public void playChapterWithGuide(int bookId, int chapterId, int type, boolean needPlayFeeGuide, boolean isPending) {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = bookId;
        bean.mChapterId = chapterId;
        bean.mType = type;
        bean.percent = -1;
        bean.needPlayFeeGuide = needPlayFeeGuide;
        playChapterInternal(bean, isPending);
    }

    public void playChapterBean(ChapterBean cb) {
        playChapterInternal(cb, false);
    }

    /**
     * Type of the chapter last requested; it selects the path and file managers used for cache
     * deletion and asset saving.
     */
    int playType;

    /**
     * Refuses while media is playing or the login screen is in front. Otherwise it makes cb's
     * chapter current and then seeks, prompts for mobile data, queues a fee task or plays
     * directly. The start fraction is resolved before the chapter is merged, and currentChapter is
     * set before onChapterPrepared and any play call.
     */
    public void playChapterInternal(ChapterBean cb, boolean isPending) {
        if (isPlayerAvailable()) {
            if (mediaPlayer != null) mediaPlayer.reset();
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            if (activity.getClass() == LoginActivity.class) {
                return;
            }
        }
        registerButtonReceiver();
        startVoiceService(APP.getAppContext());
        if (chapterList == null)
            chapterList = new ArrayList<>();
        if (playedQualities == null) {
            playedQualities = new HashSet<>();
        }
        // 切入新的一本书时需要开一个统计
        if (null != currentChapter && null != cb && !isCurrentChapter(cb.mBookId, cb.mChapterId)) {
            SensorsTracker.trackDuration(System.currentTimeMillis(), "listen", cb.getBookId() + "", bookName, cb.getChapterId());
        }
        playedQualities.clear();

        playType = cb.mType;
        // A request for a chapter already in state 3 is ignored; otherwise playback resumes from
        // getChapterForBook when it names the same chapter.
        if (cb.percent == -1) {
            if (isCurrentChapter(cb.mBookId, cb.mChapterId) && mediaPlayer.getState() == 3) {
                return;
            } else {

                cb.percent = 0;
                ChapterBean last = getChapterForBook(cb.mBookId);
                if (last != null && last.mChapterId == cb.mChapterId) {
                    if (cb.seekBy == 0) {
                        // Saved position 30000 of 120000 gives 0.25; with seekBy 5000 it gives
                        // 35000 of 120000, about 0.29.
                        cb.percent = last.mPosition * 100.0f / last.mDuration * 0.01f;
                    } else {
                        cb.percent = (last.mPosition + cb.seekBy) * 100.0f / last.mDuration * 0.01f;
                    }
                }
                // A plain resume at the end restarts at 0, while a seek past the end is held at
                // 1.0. A zero saved duration gives infinity, caught here, or NaN, reset below.
                if (cb.percent >= 1.0f) {
                    cb.percent = cb.seekBy == 0 ? 0 : 1.0f;
                }
                if (Float.isNaN(cb.percent)) {
                    cb.percent = 0;
                }
            }
        }
        // While true, updatePlayState sends no observer notifications; both branches below clear
        // it before loading.
        chapterSwitching = !isCurrentChapter(cb.mBookId, cb.mChapterId);
        boolean hasPlaying = false;
        // Switching away from a chapter in state 4, 3 or 1 stops the player; otherwise, outside
        // mode 2, the player is paused later before direct play.
        if (((mediaPlayer.getState() == 4) || (mediaPlayer.getState() == 3) || (mediaPlayer.getState() == 1)) && chapterSwitching) {
            mediaPlayer.stop();
        } else if (mediaPlayer.getPlayMode() != 2) {
            hasPlaying = true;
        }
        // An existing list entry is reused, and only the per-request flags are copied, so its
        // duration, token and URL survive.
        ChapterBean old = findChapter(cb.mBookId, cb.mChapterId);
        if (old == null) {
            chapterList.add(cb);
            old = cb;
        } else {
            old.percent = cb.percent;
            old.checkNet = cb.checkNet;
            old.playFree = cb.playFree;
            old.needPlayFeeGuide = cb.needPlayFeeGuide;
        }
        // Moving to another chapter of a book whose current chapter was bought turns on the fee
        // guide.
        if (null != currentChapter && currentChapter.mBookId == cb.mBookId && currentChapter.mChapterId != cb.mChapterId && currentChapter.isBuy == 1) {
            old.needPlayFeeGuide = true;
        }
        old.mFilePath = VoiceDownloadManager.getInstance().getPathManager(old.mType).getChapterFilePath(old.mBookId + "", old.mChapterId);
        if (!TextUtils.isEmpty(cb.mBookName)) {
            bookName = cb.mBookName;
        }

        paused = false;
        currentBookId = old.mBookId;
        currentChapterId = old.mChapterId;
        this.currentChapter = old;
        // The position follows from the resolved fraction: duration 600 at 0.25 gives 150.
        this.currentChapter.mPosition = (int) (this.currentChapter.mDuration * this.currentChapter.percent);
        onChapterPrepared(currentChapter);
        pendingTokenKey = null;

        // A pending play only prepares the chapter: the chapter timer is reset, the player stops
        // after a delay, and nothing starts.
        if (isPending) {
            PluginRely.setTimeSelectIndex(0);
            PluginRely.setTimingByPlayChapter(0, 0);
            mediaPlayer.stopWithDelay();
            return;
        } else {
            SensorsTracker.startTime = System.currentTimeMillis();
            SensorsTracker.bookId = getCurrentChapter().getBookId() + "";
            SensorsTracker.bookName = bookName;
            SensorsTracker.chapterId = getCurrentChapter().getChapterId();
            SensorsTracker.paused = false;
        }

        final int state = mediaPlayer.getState();
        float percent = old.percent;
        // In preview mode the fraction is rescaled to the preview's length, as in
        // PlayTaskCallback.handleBean.
        if (mediaPlayer.getPlayMode() == 1 && old.preAudioDuration != 0) {
            percent = old.percent * old.mDuration / old.preAudioDuration;
        }

        // For the same chapter, playing or paused and not stopped, the player only seeks.
        if (isCurrentChapter(old.mBookId, old.mChapterId) && percent <= 1.0f && (state == 3
                || state == 4) && !mediaPlayer.isStopped()) {
            mediaPlayer.seekTo(percent);
        } else {
            // Neither downloaded nor recorded as played, so a fee task is needed. Online, the
            // player stops only if the preview was already heard up to this point; offline, it
            // always stops.
            if (!FILE.isExist(old.mFilePath) && isNotPlayed(old.mBookId, old.mChapterId)) {
                if (Device.getNetType() != -1) {
                    ChapterBean chapterBean = currentChapter;
                    if (chapterBean.isPreview && chapterBean.preAudioDuration > 0 && chapterBean.percent * chapterBean.mDuration >= chapterBean.preAudioDuration && mediaPlayer.getPlayMode() != 2) {
                        mediaPlayer.stop();
                    }
                } else {
                    mediaPlayer.stop();
                }
                mediaPlayer.clearListeners();
                chapterSwitching = false;
                // Without the prompt the fee task goes out with source 7. Otherwise one dialog at
                // a time, guarded by wifiDialogShown, asks first and answers like
                // checkWifiAndPlay.
                if (!wifiPromptEnabled || Device.getNetType() == -1 || Device.getNetType() == 3) {
                    loadPlayTask(old, old.percent, 7);
                } else {
                    if (!wifiDialogShown) {
                        String title = APP.getString(R.string.play_tip);
                        String message = APP.getString(R.string.no_wifi_tip);
                        APP.showDialog(title, message, new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int type, Object object) {
                                wifiDialogShown = false;
                                if (type == 1) {
                                    cancelPlayback(currentChapter.mBookId, currentChapter.mChapterId);
                                    return;
                                }

                                if (type == 11) {
                                    wifiPromptEnabled = false;
                                    loadPlayTask(currentChapter, currentChapter.percent, 7);
                                } else {
                                    cancelPlayback(currentChapter.mBookId, currentChapter.mChapterId);
                                }
                            }
                        }, null);
                        wifiDialogShown = true;
                    }
                }
            } else {
                // Known chapters pause any running player, then play with source 2 for free play
                // and 1 otherwise; checkNet adds the mobile-data prompt.
                if (hasPlaying)
                    mediaPlayer.pause();
                chapterSwitching = false;
                int source = VALUE_ONE;
                if (old.playFree) {
                    source = VALUE_TWO;
                }
                if (old.checkNet) {
                    checkWifiAndPlay(currentChapter, old.percent, source);
                } else {
                    startChapterPlay(currentChapter, old.percent, source);
                }
            }
        }
    }

    /**
     * Sources 1, 4, 5 and 6 map to bundled guide clips; any other source only clears
     * stoppedByUser. With a clip, the media pauses and the clip plays.
     */
    public void showGuideAndPause(int source, boolean isAuto) {
        if (mediaPlayer == null) {
            return;
        }
        String url = null;
        switch (source) {
            case VALUE_ONE:
                url = "asset://voice_guide";
                break;
            case VALUE_FOUR:
                url = "asset://guide_need_fee";
                break;
            case VALUE_FIVE:
                url = "asset://voice_book_end";
                break;
            case VALUE_SIX:
                url = "asset://unlock_time_reading_time_exhausted";
                break;
            default:
                break;
        }
        stoppedByUser = false;
        if (!StringUtil.isEmpty(url)) {
            mediaPlayer.pause();
            mediaPlayer.playUrl(url, isAuto);
        }
    }

    /**
     * Marks paused and closes the listening-time record before pausing; without a current chapter
     * it only cancels.
     */
    @Override
    public void pause() {
        paused = true;
        if (currentChapter == null) {
            cancelPlayback(currentBookId, currentChapterId);
        } else {
            //暂停的时候先执行时长统计

            SensorsTracker.paused = true;
            SensorsTracker.trackDuration(System.currentTimeMillis(), "listen", getCurrentChapter().getBookId() + "", bookName, getCurrentChapter().getChapterId());
            mediaPlayer.pause();
        }
    }

    public synchronized void stopVoiceService() {
        Intent intent = new Intent(APP.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.stopforground");
        APP.getAppContext().startService(intent);
    }

    public synchronized void removeObserver(WeightedPlayerObserver observer) {
        observers.remove(observer);
    }

    /**
     * Returns true when recovery starts, which makes onPlayError skip the observer errors. A token
     * reply already received for this chapter ends recovery: the failure is reported, the cache
     * file deleted and false returned. Otherwise the cache file is deleted, error 406 syncs the
     * time and retries, and other errors request a new token, or return false when resolveQuality
     * gives -1.
     */
    public boolean handlePlayError(ZLError error) {
        boolean handled;
        // Same format TokenSaveTask checks: book 5, chapter 9 gives "5_9_play".
        String key = currentBookId + "_" + currentChapterId + "_play";
        handled = pendingTokenKey != null && pendingTokenKey.equals(key);
        if (handled) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("book_id", String.valueOf(currentBookId));
            params.put("chapter_id", String.valueOf(currentChapterId));
            params.put("res_type", "bookClub");
            if (error != null) {
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", error.toString());
            }
            params.put("scene_reason", String.valueOf(3));
            ReportManager.report(ReportField.OPEN_BOOK, params);
            FILE.delete(VoiceDownloadManager.getInstance().getPathManager(playType).getCachePath(currentBookId + "", currentChapterId));
        } else {
            try {
                FILE.delete(VoiceDownloadManager.getInstance().getPathManager(playType).getCachePath(currentBookId + "", currentChapterId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (error != null && error.code == 406) {
                DRMHelper drmHelper = new DRMHelper();
                drmHelper.setCallback(new TimeStampCallback() {

                    @Override
                    public void onComplete(String result) {
                        // The fetched time goes to both native modules before the retry, which
                        // runs on the main handler.
                        core.setMemTime(result);
                        aac.setMemTime(result);
                        handler.post(new Runnable() {
                            public void run() {
                                retryPlayWithToken();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // On failure the device clock in seconds is used, and no retry follows.
                        aac.setPhoneCurtTime(System.currentTimeMillis() / 1000);
                    }


                });
                drmHelper.getTimeStamp();
            } else {
                int quality = resolveQuality(error);
                if (quality < 0) {
                    return false;
                }
                HttpChannel channel = new HttpChannel();
                channel.setOnHttpEventListener(new TokenHttpListener(this, key, quality));
                if (StringUtil.isEmpty(tokenType)) {
                    tokenType = "3";
                }
                // Token-only request for this one chapter; vipCode is added only when known, and
                // the body carries the chosen quality.
                StringBuilder builder = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_BATCH_FEE));
                builder.append("&reqType=");
                builder.append(currentChapter.mType);
                builder.append("&id=");
                builder.append(currentBookId);
                builder.append("&programId=");
                builder.append(currentChapterId);
                builder.append("&fromType=");
                builder.append("single");
                builder.append("&onlyToken=");
                builder.append(1);
                builder.append("&type=");
                builder.append(tokenType);
                if (!StringUtil.isNullOrEmpty(vipCode)) {
                    builder.append("&vipCode=");
                    builder.append(vipCode);
                }
                builder.append("&plug=");
                builder.append(PluginManager.getBookStoreVersion());
                byte[] body = FeeUrlBuilder.buildSingleParams(currentChapter.mType, currentBookId, currentChapterId, quality).getBytes();
                channel.getUrlString(builder.toString(), body);
            }
        }
        return !handled;
    }

    /**
     * Set by release so that repeated calls do nothing; showGuideAndPause clears it.
     */
    private boolean stoppedByUser;

    /**
     * With no current chapter, or a state of 0, observers are only told to cancel. Otherwise the
     * listening-time tracker is closed and reset and the player stops. The voice service stops in
     * both cases.
     */
    @Override
    public void stop() {
        paused = true;
        if (currentChapter == null || getPlayStateForBook(currentBookId) == 0) {
            cancelPlayback(currentBookId, currentChapterId);
        } else {//停止播放的时候执行时长统计
            SensorsTracker.trackDuration(System.currentTimeMillis(), "listen", getCurrentChapter().getBookId() + "", bookName, getCurrentChapter().getChapterId());
            SensorsTracker.startTime = 0;
            SensorsTracker.bookId = "";
            SensorsTracker.bookName = "";
            SensorsTracker.chapterId = 0;
            SensorsTracker.paused = false;
            mediaPlayer.stop();
        }
        stopVoiceService();
    }

    /**
     * Acts once until showGuideAndPause clears stoppedByUser; any Throwable is logged, not thrown.
     */
    public void release() {
        paused = true;
        try {
            if (stoppedByUser) {
                return;
            }
            mediaPlayer.stop();
            stopVoiceService();
            stoppedByUser = true;
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.e(e);
        }
    }

    public void clearComponent() {
        if (serviceComponent != null) {
            serviceComponent = null;
        }

    }


    /**
     * Without a current chapter the request plays cb, applying its seekBy to the saved position;
     * otherwise seekBy moves within the current media.
     */
    public void seekTo(ChapterBean cb) {
        if (currentChapter == null) {
            playChapterBean(cb);
        } else {
            mediaPlayer.seekBy(cb.seekBy);
        }
    }

    /**
     * Only sets the media player's pause delay; the position is unchanged.
     */
    public void setProgress(int delay) {
        this.mediaPlayer.setPauseDelay(delay);
    }

    /**
     * Replaces the list by reference and leaves currentChapter alone; an empty name keeps the old
     * book name.
     */
    public void setChapters(List chapters, String name) {
        chapterList = chapters;
        if (!TextUtils.isEmpty(name)) {
            bookName = name;
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        mediaPlayer.setSpeed(speed);
    }

    /**
     * Handles message 412 from TokenHttpListener on the main thread. Auto-order books skip the
     * dialog and queue the fee task again at once. Other books get a dialog whose buttons follow
     * the status: 1 adds a neutral button, 3 shows one button and logs an exposure event, and the
     * rest show cancel and positive. Returns true only when the dialog path consumed the message.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 412) {
                ChapterBean chapter = currentChapter;
                // Resume fraction from the stored position: 30000 of 120000 gives 0.25, and a zero
                // duration gives 0.
                final float percent = chapter.mDuration > 0 ? chapter.mPosition * 100.0f / chapter.mDuration * 0.01f : 0;
                if (!SubscribeManager.isAutoOrder(currentBookId)) {
                    Resources resources = APP.getAppContext().getResources();
                    String msg = resources.getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    boolean unLogin;
                    int drmStatus;
                    if (message.getData() != null) {
                        msg = message.getData().getString("KEY_TOKEN_INVALID_MSG");
                        unLogin = message.getData().getBoolean("KEY_TOKEN_UN_LOGIN");
                        drmStatus = message.getData().getInt("KEY_DRM_STATUS");
                    } else {
                        drmStatus = 0;
                        unLogin = false;
                    }
                    final ActivityBase activity = (ActivityBase) APP.getCurrActivity();
                    if (activity == null) {
                        return true;
                    }
                    String cancelText = resources.getString(R.string.btn_cancel);
                    String positiveText = resources.getString(unLogin ? R.string.btn_login : R.string.drm_error_dialog_positive);
                    singleButtonDrmDialog = false;
                    String neutralText;
                    if (1 == drmStatus) {
                        neutralText = resources.getString(R.string.drm_error_dialog_neutral);
                    } else if (2 == drmStatus || 3 != drmStatus) {
                        neutralText = "";
                    } else {
                        positiveText = resources.getString(R.string.drm_error_dialog_single_btn);
                        singleButtonDrmDialog = true;
                        String bizType = playType == 27 ? "knowledge_pay" : "treader";
                        Map<String, String> map = new ArrayMap<>();
                        map.put("page_type", "detail");
                        map.put("biz_type", bizType);
                        map.put("page_key", String.valueOf(currentBookId));
                        map.put("page_name", bookName);
                        map.put("cli_res_type", "expose");
                        map.put("cli_res_id", tokenType);
                        map.put("cli_res_name", "drm弹窗");
                        BEvent.showEvent(map, true, null);
                        cancelText = "";
                        neutralText = "";
                    }
                    activity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int type, Object object) {
                            // Event 13 opens the VIP page and leaves playback as it is.
                            if (type == 13) {
                                String url = Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.VIP_URL),
                                        "pk=CLI_my_vip&pca=reading");
                                EntranceHelper.openUrl(activity, url, false, false);
                                return;
                            }
                            // Event 11 on a two-button dialog deletes the cached file and queues
                            // the fee task again. Anything else cancels playback, and confirming
                            // the single button also logs a click event first.
                            boolean confirmed = type == 11;
                            if (confirmed && !singleButtonDrmDialog) {
                                FILE.delete(VoiceDownloadManager.getInstance().getPathManager(playType)
                                        .getCachePath("" + currentBookId, currentChapterId));
                                loadPlayTask(currentChapter, percent, 1);
                            } else {
                                if (confirmed && singleButtonDrmDialog) {
                                    String bizType = playType == 27 ? "knowledge_pay" : "treader";
                                    Map<String, String> map = new ArrayMap<>();
                                    map.put("page_type", "detail");
                                    map.put("biz_type", bizType);
                                    map.put("page_key", String.valueOf(currentBookId));
                                    map.put("page_name", bookName);
                                    map.put("cli_res_type", "know");
                                    map.put("cli_res_id", tokenType);
                                    map.put("cli_res_name", "drm弹窗");
                                    BEvent.clickEvent(map, true, null);
                                }
                                cancelPlayback(currentBookId, currentChapterId);
                            }
                        }
                    });
                    activity.getAlertDialogController().showDialog(APP.getCurrActivity(), msg,
                            resources.getString(R.string.tts_dlg_restmind_title), cancelText, neutralText, positiveText,
                            true, false);
                    return true;
                }
                loadPlayTask(currentChapter, percent, 1);
            }
            return false;
        }
    }
}
