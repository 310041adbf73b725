/*
 * Tracks which listening session the floating playback entry stands for and routes entry taps to
 * open, play, pause or stop that session. The session is either a club audio album, a saved TTS
 * book, or a config bundle supplied from outside. All shared state is static: currentState, the
 * initializing flag, and the LiveData/observer pair kept while a new TTS engine opens its book.
 * syncEntryState and entryWithBundle update currentState from VoicePlayer or a bundle, then call
 * saveAndNotifyStatus, which saves last-played prefs and pushes status to FloatWindowHelper.
 * getPlayType chooses club (2), TTS (1) or nothing (-1), and most public actions branch on that
 * result; the state-changing entry points must run on the main thread.
 */
package app.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.PrefsStore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.ZipPlugin;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.HttpChannel;

import app.voice.cache.VoiceCache;

import java.util.List;

import org.json.JSONObject;

public class AudioPlayEntryUtils {

    /**
     * Single snapshot of what the entry shows. type holds a chapter type (26 or 27 for club audio)
     * or TYPE_OTHER when the state came from a bundle, and active says whether the entry is
     * currently shown.
     */
    public static class EntryState {
        /**
         * Marks state created by entryWithBundle. syncEntryState never deactivates such a state,
         * and clearState never discards it.
         */
        public static final int TYPE_OTHER = 99;

        public int type;
        public int bookId;
        public Bundle bundle;
        public boolean active;
    }

    /**
     * Null means no recorded session. ensureState creates it lazily, and clearState drops it for
     * club-type states.
     */
    public static EntryState currentState;
    /**
     * True from the moment a new TTSEntryUtils is created until openBook reports a result or
     * removeInitObserver runs. While it is true, togglePlayback and continuePlayback treat TTS as
     * already present and do not build a second engine.
     */
    private static boolean initializing;
    /**
     * Kept in statics so stopPlayback can detach the observer later. An observeForever
     * registration is not bound to any lifecycle, so it stays attached until removed.
     */
    private static MsgLiveData<Object> ttsInitLiveData;
    private static Observer<MsgLiveData.MsgData<Object>> ttsInitObserver;
    private static View.OnClickListener entryClickListener;

    /**
     * Non-forcing resync, which returns early without notifying when the playing chapter matches
     * the recorded state.
     */
    public static void refreshEntry() {
        syncEntryState(false);
    }

    /**
     * Maps entry types 1 and 2 to download types 26 and 27 and deletes that book's recommendation
     * record; other types do nothing. Example: type 1 with bookId 42 becomes reqType 26 and uses
     * the file path for (26, "42").
     */
    public static void removeRecommendRecord(int type, int bookId) {
        // Off the main thread, the failure is first reported through CrashHandler and then
        // rethrown, so the caller fails too.
        if (!UtilTools.isInMainThread()) {
            RuntimeException e = new RuntimeException("AudioPlayEntryUtils.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(e);
            throw e;
        }
        int reqType = type;
        if (1 == reqType) {
            reqType = 26;
        } else if (2 == reqType) {
            reqType = 27;
        }
        if (26 == reqType || 27 == reqType) {
            String filePath = FileDownloadManager.getFilePath(reqType, String.valueOf(bookId));
            FileDownloadManager.getInstance().removeRecommedDb(filePath, reqType, bookId);
        }
    }

    /**
     * With initialize true, the early-return checks are skipped and a notify always happens when a
     * state exists.
     */
    private static void syncEntryState(boolean initialize) {
        // Stops and tears down TTS when club playback is in state 3 (the value onTtsStatusChanged
        // uses for Play), so TTS does not keep running beside it. This step runs before the
        // main-thread check.
        if (PluginRely.getCurPlayTaskerClub() != null) {
            if (PluginRely.getPlayStateClub() == 3) {
                TTSEntryUtils.stopTTS(BID.TTSStopBy.menu);
                TTSEntryUtils.exitInstance();
            }
        }
        if (!UtilTools.isInMainThread()) {
            RuntimeException e = new RuntimeException("AudioPlayEntryUtils.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(e);
            throw e;
        }
        ChapterBean chapter = null;
        // The player's current chapter is only taken while it is playing (state 3). For a playing
        // club chapter, its recommendation download record is removed.
        if (VoicePlayer.getInstance().getPlayState() == 3) {
            chapter = VoicePlayer.getInstance().currentChapter;
            int type = chapter.mType;
            if (26 == type || 27 == type) {
                String filePath = FileDownloadManager.getFilePath(chapter.mType, String.valueOf(chapter.mBookId));
                FileDownloadManager.getInstance().removeRecommedDb(filePath, chapter.mType, chapter.mBookId);
            }
        }
        // Two early exits: nothing is playing and the entry is already inactive, or the same type
        // and book are already active. In both cases nothing changed, so no notify is sent.
        if (!initialize && currentState != null) {
            if (chapter == null && !currentState.active) {
                return;
            }
            if (chapter != null && currentState.active && chapter.mType == currentState.type &&
                    chapter.mBookId == currentState.bookId) {
                return;
            }
        }
        // A playing chapter overwrites type and book and activates the entry. With nothing
        // playing, the entry is deactivated unless the state came from a bundle, which keeps its
        // active flag.
        if (chapter != null) {
            ensureState();
            currentState.type = chapter.mType;
            currentState.bookId = chapter.mBookId;
            currentState.active = true;
        } else if (currentState != null && EntryState.TYPE_OTHER != currentState.type) {
            currentState.active = false;
        }
        // Source 2 is passed, so saveAndNotifyStatus only saves and pushes when getPlayType
        // currently resolves to the club type.
        if (currentState != null) {
            saveAndNotifyStatus(2, currentState.bookId, currentState.type,
                    VoicePlayer.getInstance().getPlayState(), VoicePlayer.getInstance().bookName);
        }
    }

    /**
     * With initialize true, any existing state is replaced by an active TYPE_OTHER state holding
     * config, and the saved TTS bean is cleared. A non-initialize call only touches an existing
     * bundle state (or a null one, which is left null) and marks it inactive. A null config is
     * ignored.
     */
    @VersionCode(720)
    public static void entryWithBundle(boolean initialize, Bundle config) {
        if (!UtilTools.isInMainThread()) {
            RuntimeException e = new RuntimeException("AudioPlayEntryUtils.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(e);
            throw e;
        }
        if (config == null) {
            return;
        }
        // An existing club-type state takes priority over a non-initialize bundle update.
        if (!initialize && currentState != null && EntryState.TYPE_OTHER != currentState.type) {
            return;
        }
        if (initialize) {
            ensureState();
            currentState.type = EntryState.TYPE_OTHER;
            currentState.bundle = config;
            currentState.active = true;
        } else if (currentState != null) {
            currentState.type = EntryState.TYPE_OTHER;
            currentState.bundle = config;
            currentState.active = false;
        }
        // Clearing the saved TTS bean stops getPlayType from returning 1 based on prefs.
        if (initialize) {
            UtilTools.clearTTSBean();
        }
        if (currentState != null) {
            saveAndNotifyStatus(2, currentState.bookId, currentState.type,
                    VoicePlayer.getInstance().getPlayState(), VoicePlayer.getInstance().bookName);
        }
    }

    /**
     * source names the play type the caller reports for (1 for TTS, 2 for club). Prefs are written
     * and the float window updated only when source matches getPlayType. A mismatch is ignored
     * unless nothing is playable (-1), in which case the window is reset.
     */
    private static void saveAndNotifyStatus(int source, int bookId, int type, int status, String title) {
        int currentType = getPlayType();
        if (source == currentType) {
            PrefsStore.getInstance().setInt("SP_TING_LAST_ALBUM_TYPE", type);
            PrefsStore.getInstance().setInt("SP_TING_LAST_TASK_BOOKID", bookId);
            PrefsStore.getInstance().setInt("SP_TING_LAST_TASK_FLOAT_TYPE", currentType);
            // Status 3 is stored as the playing flag in both the local prefs and the plugin prefs.
            PrefsStore.getInstance().setBoolean("sp_ting_cur_is_playing", status == 3);
            PluginRely.setSPBoolean("SP_sound_last_launch_playing_state", status == 3);
            if (status == 3) {
                ContinueReadHelper.onRealReadStateChanged(true);
                ContinueReadHelper.setWelfareStatusFlag(false);
                ContinueReadHelper.setShortStyleFlag(false);
            }
            switch (currentType) {
                case 1:
                    FloatWindowHelper.getInstance().onStatusChange(bookId, type, status, currentType, title);
                    break;
                case 2:
                    // For club audio, any status other than 0 and 3 is reported as 4 (the TTS
                    // Pause value). Example: club status 5 is sent as 4.
                    if (status != 0 && status != 3) {
                        status = 4;
                    }
                    FloatWindowHelper.getInstance().onStatusChange(bookId, type, status, currentType, title);
                    break;
                default:
                    FloatWindowHelper.getInstance().onStatusChange(0, 26, 0, -1, null);
                    break;
            }
        } else if (currentType == -1) {
            FloatWindowHelper.getInstance().onStatusChange(0, 0, 0, -1, null);
        }
    }

    /**
     * Posted to the main thread before mapping TTSStatus to a numeric status: Play is 3, Pause is
     * 4, Stop or Uninit is 0, and anything else is 5. A null status is dropped.
     */
    public static void onTtsStatusChanged(final TTSStatus status, final int bookId, final String title, final int type) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (status == null) {
                    return;
                }
                int playStatus;
                if (status == TTSStatus.Play) {
                    playStatus = 3;
                } else if (status == TTSStatus.Pause) {
                    playStatus = 4;
                } else if (status == TTSStatus.Stop || status == TTSStatus.Uninit) {
                    playStatus = 0;
                } else {
                    playStatus = 5;
                }
                // Any TTS status other than stopped drops a club state first, so getPlayType falls
                // through to TTS and the source-1 notify is accepted.
                if (playStatus != 0) {
                    AudioPlayEntryUtils.clearState();
                }
                AudioPlayEntryUtils.saveAndNotifyStatus(1, bookId, type, playStatus, title);
            }
        });
    }

    public static void hideTrendsView(PlayTrendsView trendsView) {
        if (trendsView != null) {
            trendsView.setVisibility(View.GONE);
        }
    }

    /**
     * Only discards states with a positive type that is not TYPE_OTHER. Bundle states, and states
     * whose type is 0 or less, survive.
     */
    public static void clearState() {
        if (currentState != null) {
            int type = currentState.type;
            if (EntryState.TYPE_OTHER != type && type > 0) {
                currentState = null;
            }
        }
    }

    /**
     * TTS opens the TTS player screen, club opens the club player for the recorded album, and with
     * no playable session everything is stopped.
     */
    public static void onEntryClick(boolean activeMode, int bookId) {
        if (getPlayType() == 1) {
            TTSEntryUtils.entryTTSPlayScreen();
            if (activeMode) {
                sendClickStatistic(bookId, "TTS听书AI朗读", "点击内容");
            }
        } else if (getPlayType() == 2) {
            resumeClubPlayback(activeMode, bookId);
        } else {
            stopPlaybackQuietly();
        }
    }

    /**
     * Builds a click event for the floating ball and sends it through SensorsDataHelper. Any JSON
     * or tracking exception is swallowed, so statistics never interrupt playback.
     */
    private static void sendClickStatistic(int bookId, String typeName, String action) {
        try {
            JSONObject zyTts = new JSONObject();
            zyTts.put("block", "悬浮球");
            zyTts.put("position", typeName);
            zyTts.put("content", "听书业务");
            zyTts.put("button", action);
            zyTts.put("item_id", bookId);
            SensorsDataHelper.trackWithPageCheck("click_Ball", zyTts);
        } catch (Exception ignored) {
        }
    }

    public static void checkTtsPlaying(boolean activeMode) {
        if (currentState != null && currentState.active && TTSEntryUtils.getInstance() != null && !TTSEntryUtils.isTTSPlaying()) {
        }
    }

    /**
     * Type 26 opens the club player; any other type opens the TTS screen with ttsBean. When a bean
     * is given, args mark the open as not first, ask for a server read-position sync, and carry
     * time. Time must then be non-null, since putLong unboxes it.
     */
    public static void startPlayback(boolean activeMode, int bookId, int type, TTSSaveBean ttsBean, Long time) {
        if (26 == type) {
            openClubPlayer(activeMode, bookId, type);
            return;
        }
        Bundle args = null;
        if (ttsBean != null) {
            args = new Bundle();
            args.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
            args.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
            args.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, time);
        }
        if (activeMode) {
            sendClickStatistic(bookId, "TTS听书AI朗读", "点击内容");
        }
        TTSEntryUtils.entryTTSPlayScreen(ttsBean, true, true, args);
    }

    /**
     * The club branch is taken only when a current activity exists; otherwise control falls to the
     * saved-TTS branch.
     */
    public static void togglePlayback(boolean activeMode, int bookId) {
        if (getPlayType() == 2 && APP.getCurrActivity() != null) {
            // A recorded state that is not club audio means there is nothing to toggle, so
            // playback is stopped and the state dropped.
            if (!isClubBookActive()) {
                stopPlaybackQuietly();
                clearState();
                return;
            }
            // When the player has no loaded chapter, the chapter the player keeps for the recorded
            // book is started through PluginRely.play with type 26. If no such chapter exists, the
            // club player screen is opened instead.
            if (VoicePlayer.getInstance().getCurrentChapter() == null) {
                int activeBookId = isClubBookActive() ? currentState.bookId : -1;
                if (activeBookId == -1) {
                    stopPlaybackQuietly();
                    clearState();
                } else {
                    ChapterBean chapter = VoicePlayer.getInstance().getChapterForBook(activeBookId);
                    if (chapter == null) {
                        resumeClubPlayback(activeMode, bookId);
                    } else {
                        PluginRely.play(activeBookId, chapter.mChapterId, true,
                                -1.0F,
                                26, false);
                        if (activeMode) {
                            sendClickStatistic(bookId, "真人听书", "播放");
                        }
                    }
                }
            } else {
                // With a loaded chapter, any status except 5 or 1 sends the player's play
                // broadcast (action is the package name plus a fixed suffix). The statistic label
                // is "暂停" when status is 3 and "播放" otherwise.
                int status = VoicePlayer.getInstance().getPlayState();
                if (status != 5 && status != 5 && status != 1) {
                    Intent play = new Intent(APP.getPackageName() + "com.torbedor.iReader.voice.media.play");
                    IreaderApplication.getInstance().sendBroadcast(play);
                    if (activeMode) {
                        sendClickStatistic(bookId, "真人听书", status == 3 ? "暂停" : "播放");
                    }
                }
            }
        } else {
            // The TTS branch needs a bean saved in prefs. A forbidden book shows a toast and stops
            // everything.
            TTSSaveBean saveBean = UtilTools.getTTSBeanFromSp();
            if (saveBean == null) {
                stopPlaybackQuietly();
            } else if (saveBean.isForbid()) {
                APP.showToast(R.string.book_forbiden_tts);
                stopPlaybackQuietly();
            } else {
                // The TTS plugin must be installed. While the silent voice-pack download is
                // running, the tap is ignored.
                AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
                boolean isInstall = plugin != null && plugin.isInstall(0.0, false);
                if (isInstall) {
                    if (TTSilentSDownloadManager.getInstance().isDownloading()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("LISTEN_AND_READ", "tts 语音包正在下载");
                        }
                        return;
                    }
                    // An engine that exists or is still opening is never rebuilt. If it is not
                    // ready it is sent to its current position; otherwise it toggles between pause
                    // and resume.
                    if (TTSEntryUtils.getInstance() != null || initializing) {
                        if (!TTSEntryUtils.isTTSReady()) {
                            TTSEntryUtils.goToPosition(TTSEntryUtils.getCurtTTSPosition());
                            return;
                        } else if (TTSEntryUtils.isTTSPlaying()) {
                            TTSEntryUtils.pauseTTS();
                            if (activeMode) {
                                sendClickStatistic(bookId, "TTS听书AI朗读", "暂停");
                            }
                        } else {
                            TTSEntryUtils.resumeTTS();
                            if (activeMode) {
                                sendClickStatistic(bookId, "TTS听书AI朗读", "播放");
                            }
                        }
                    } else {
                        // The flag is set before init so a second tap during the asynchronous open
                        // does not build another engine. It is reset right away if init fails.
                        initializing = true;
                        final TTSEntryUtils tts = new TTSEntryUtils();
                        if (!tts.init(saveBean, null)) {
                            initializing = false;
                            PluginRely.showToast(R.string.str_tts_failed);
                            return;
                        }
                        ttsInitLiveData = new MsgLiveData<>();
                        // what 1 is a successful open: the engine becomes the shared instance, its
                        // position is refreshed, the flag is cleared, and the player starts if it
                        // is not ready yet. what 3 is a failure: a toast shows errMsg when it is
                        // non-empty, else a generic message.
                        ttsInitObserver = new Observer<MsgLiveData.MsgData<Object>>() {
                            @Override
                            public void onChanged(MsgLiveData.MsgData<Object> data) {
                                switch (data.what) {
                                    case 1:
                                        APP.hideProgressDialog();
                                        TTSEntryUtils.setInstance(tts);
                                        TTSEntryUtils.getInstance().mTtsManager.refreshCurtPosition();
                                        initializing = false;
                                        if (!TTSEntryUtils.getInstance().mTtsManager.isTTSReady()) {
                                            TTSEntryUtils.getInstance().mTtsManager.startTTSPlayer(null);
                                            if (activeMode) {
                                                sendClickStatistic(bookId, "TTS听书AI朗读", "播放");
                                            }
                                        }
                                        break;
                                    case 3:
                                        if (data.errMsg == null || data.errMsg.isEmpty()) {
                                            PluginRely.showToast(R.string.str_tts_failed);
                                        } else {
                                            PluginRely.showToast(data.errMsg);
                                        }
                                        initializing = false;
                                        break;
                                }
                            }
                        };
                        // The observer is registered before openBook is called, so the open result
                        // has a listener.
                        ttsInitLiveData.observeForever(ttsInitObserver);
                        tts.mEngineManager.openBook(ttsInitLiveData);
                    }
                } else if (PluginRely.isDebuggable()) {
                    LOG.D("LISTEN_AND_READ", "tts 插件未下载");
                }
            }
        }
    }

    /**
     * For TTS, a visible player fragment only pauses the engine and sets the short-style flag;
     * otherwise the engine instance is exited. For club, the player is stopped and the state
     * dropped. With neither, both are torn down and the window is reset.
     */
    public static void stopPlayback(boolean activeMode, int bookId) {
        if (getPlayType() == 1) {
            if (TTSPlayerFragment.sPlayerFragment != null) {
                TTSEntryUtils.pauseTTS();
                ContinueReadHelper.setShortStyleFlag(true);
            } else {
                TTSEntryUtils.exitInstance();
            }
            if (activeMode) {
                MineRely.pushTimingTask();
                sendClickStatistic(bookId, "TTS听书AI朗读", "关闭");
            }
        } else if (getPlayType() == 2) {
            VoicePlayer.getInstance().stop();
            clearState();
            if (activeMode) {
                MineRely.pushTimingTask();
                sendClickStatistic(bookId, "真人听书", "关闭");
            }
        } else {
            TTSEntryUtils.exitInstance();
            VoicePlayer.getInstance().stop();
            clearState();
            FloatWindowHelper.getInstance().onStatusChange(0, 0, 0, -1, null);
        }
        // Detaching the pending init observer also resets initializing, so a stop during an open
        // lets the next tap start fresh.
        removeInitObserver();
    }

    /**
     * A bookId of 0 or less is treated as nothing to continue, so everything is stopped.
     */
    public static void continuePlayback(boolean activeMode, int bookId, int type, String title, TTSSaveBean ttsBean) {
        if (bookId <= 0) {
            stopPlaybackQuietly();
            return;
        }
        // Club path, which needs a current activity. If no chapter or another book is loaded,
        // playback resumes from the last play tasker's chapter when one is recorded, and the
        // playlist is then loaded without auto-start. Otherwise the playlist is loaded and its
        // first chapter started.
        if (type == 26 && APP.getCurrActivity() != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "尝试去播放或者暂停有声：" + bookId);
            }
            ChapterBean chapter = VoicePlayer.getInstance().getCurrentChapter();
            if (chapter == null || chapter.mBookId != bookId) {
                Bundle last = PluginRely.getLastPlayTasker(bookId);
                if (last != null) {
                    int chapterId = last.getInt("mChapterId", -1);
                    if (chapterId != -1) {
                        PluginRely.play(bookId, title, chapterId,
                                last.getString("mChapterName"), type);
                        loadPlaylist(title, bookId, false);
                        if (activeMode) {
                            sendClickStatistic(bookId, "真人听书", "播放");
                        }
                        return;
                    }
                }
                loadPlaylist(title, bookId, true);
            } else {
                // Same book already loaded: status 5 or 1 is ignored, and any other status sends
                // the play broadcast to toggle playback.
                int status = VoicePlayer.getInstance().getPlayState();
                if (status == 5 || status == 5 || status == 1) {
                    return;
                }
                Intent playing = new Intent(APP.getPackageName() + "com.torbedor.iReader.voice.media.play");
                IreaderApplication.getInstance().sendBroadcast(playing);
                if (activeMode) {
                    sendClickStatistic(bookId, "真人听书", status == 3 ? "暂停" : "播放");
                }
            }
            return;
        }
        // The TTS path falls back to the bean saved in prefs when none is passed.
        if (ttsBean == null) {
            ttsBean = UtilTools.getTTSBeanFromSp();
        }
        if (ttsBean == null) {
            stopPlaybackQuietly();
            return;
        }
        if (ttsBean.isForbid()) {
            APP.showToast(R.string.book_forbiden_tts);
            stopPlaybackQuietly();
            return;
        }
        // Same pause, resume or seek handling as togglePlayback, but without the plugin-install
        // and download checks.
        if (TTSEntryUtils.getInstance() != null || initializing) {
            if (!TTSEntryUtils.isTTSReady()) {
                TTSEntryUtils.goToPosition(TTSEntryUtils.getCurtTTSPosition());
            } else if (TTSEntryUtils.isTTSPlaying()) {
                TTSEntryUtils.pauseTTS();
                if (activeMode) {
                    sendClickStatistic(bookId, "TTS听书AI朗读", "暂停");
                }
            } else {
                TTSEntryUtils.resumeTTS();
                if (activeMode) {
                    sendClickStatistic(bookId, "TTS听书AI朗读", "播放");
                }
            }
        } else {
            initializing = true;
            final TTSEntryUtils tts = new TTSEntryUtils();
            if (!tts.init(ttsBean, null)) {
                initializing = false;
                PluginRely.showToast(R.string.str_tts_failed);
                return;
            }
            ttsInitLiveData = new MsgLiveData<>();
            ttsInitObserver = new Observer<MsgLiveData.MsgData<Object>>() {
                @Override
                public void onChanged(MsgLiveData.MsgData<Object> data) {
                    switch (data.what) {
                        case 1:
                            APP.hideProgressDialog();
                            TTSEntryUtils.setInstance(tts);
                            TTSEntryUtils.getInstance().mTtsManager.refreshCurtPosition();
                            initializing = false;
                            // Unlike togglePlayback, when startTTSPlayer returns false and the TTS
                            // player fragment is not showing, the TTS play screen is opened.
                            if (!TTSEntryUtils.getInstance().mTtsManager.isTTSReady()) {
                                if (!TTSEntryUtils.getInstance().mTtsManager.startTTSPlayer(null)
                                        && !TTSEntryUtils.isTTSPlayerFragment()) {
                                    TTSEntryUtils.entryTTSPlayScreen();
                                }
                                if (activeMode) {
                                    sendClickStatistic(bookId, "TTS听书AI朗读", "播放");
                                }
                            }
                            break;
                        case 3:
                            if (data.errMsg == null || data.errMsg.isEmpty()) {
                                PluginRely.showToast(R.string.str_tts_failed);
                            } else {
                                PluginRely.showToast(data.errMsg);
                            }
                            initializing = false;
                            break;
                    }
                }
            };
            ttsInitLiveData.observeForever(ttsInitObserver);
            tts.mEngineManager.openBook(ttsInitLiveData);
        }
    }

    public static EntryState getState() {
        return currentState;
    }

    // 2: club audio book, 1: saved TTS book, -1: nothing to show
    private static int getPlayType() {
        // The club check runs first, so a recorded club state wins over a saved TTS bean. TTS
        // additionally requires the plugin to be installed.
        if (isClubBookActive()) {
            return 2;
        }
        ZipPlugin installer = new ZipPlugin("plugin_tts");
        if (!installer.isInstall(0.0, false)) {
            return -1;
        }
        if (UtilTools.getTTSBeanFromSp() != null) {
            return 1;
        }
        return -1;
    }

    /**
     * Needs a current activity. A club state opens the club player for the recorded book and type;
     * any other state stops playback and drops the state.
     */
    private static void resumeClubPlayback(boolean activeMode, int bookId) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (!isClubBookActive()) {
            stopPlaybackQuietly();
            clearState();
        } else if (isClubBookActive()) {
            openClubPlayer(activeMode, currentState.bookId, currentState.type);
        } else {
            stopPlaybackQuietly();
            clearState();
        }
    }

    /**
     * True for a TTS session with a live manager, or whenever any state is recorded, including
     * inactive and bundle states.
     */
    public static boolean hasActiveSession() {
        return (getPlayType() == 1
                && TTSEntryUtils.getInstance() != null
                && TTSEntryUtils.getInstance().mTtsManager != null)
                || currentState != null;
    }

    private static void ensureState() {
        if (currentState == null) {
            currentState = new EntryState();
        }
    }

    /**
     * Ignores the active flag, so a deactivated club state still counts. Example: type 27, bookId
     * 10 and active false gives true.
     */
    private static boolean isClubBookActive() {
        return currentState != null
                && (currentState.type == 26
                || currentState.type == 27)
                && currentState.bookId > 0;
    }

    public static boolean isEntryDisplayed() {
        return currentState != null && currentState.active;
    }

    public static boolean isInitializing() {
        return initializing;
    }

    public static void resetTrendsView(PlayTrendsView trendsView) {
    }

    // ========== Helper methods ==========

    private static void loadPlaylist(String title, int bookId, boolean startPlayback) {
        // Loads the type-26 chapter list for bookId using cache-then-network. A load error shows a
        // toast; an empty or null list is ignored.
        VoiceCache.loadChapterList(26,
                bookId,
                -1,
                0,
                new PluginRely.OnChapterLoadListener() {
                    @Override
                    public void onError(Exception e) {
                        PluginRely.showToast("加载失败，请稍后再试");
                    }

                    @Override
                    public void onFinish(int bookType, int chapterId, String syncKey, List list) {
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        Object chapterObj = list.get(0);
                        if (PluginRely.isDebuggable()) {
                            LOG.D("ContinueRead", "加载播放列表完成");
                        }
                        // With startPlayback set, the first chapter is played and the list
                        // installed as the playlist. Otherwise the list is only installed if the
                        // current club tasker is still this book, so a late result is not applied
                        // to a different book.
                        if (startPlayback && chapterObj instanceof ChapterBean) {
                            ChapterBean first = (ChapterBean) chapterObj;
                            PluginRely.play(first.mBookId, first.mBookName,
                                    first.mChapterId, first.mChapterName, first.mType);
                            PluginRely.setPlaylist(list, title);
                            sendClickStatistic(bookId, "真人听书", "播放");
                        } else {
                            Bundle current = PluginRely.getCurPlayTaskerClub();
                            if (current != null && current.getInt("mBookId") == bookId) {
                                PluginRely.setPlaylist(list, title);
                            }
                        }
                    }
                },
                HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType());
    }

    /**
     * Passes activeMode false, so no click statistic is sent.
     */
    private static void stopPlaybackQuietly() {
        stopPlayback(false, 0);
    }

    /**
     * Launches ClubPlayerActivity for a result from the current activity. The player is told not
     * to autoplay on open and to use bottom enter and exit animations.
     */
    private static void openClubPlayer(boolean activeMode, int bookId, int type) {
        if (activeMode) {
            sendClickStatistic(bookId, "真人听书", "点击内容");
        }
        Intent intent = new Intent(APP.getCurrActivity(), ClubPlayerActivity.class);
        intent.putExtra("reqType", type);
        intent.putExtra("albumId", bookId);
        intent.putExtra("firstCanPlay", false);
        intent.putExtra("inBottomAnim", true);
        intent.putExtra("outBottomAnim", true);
        APP.getCurrActivity().startActivityForResult(intent, 8452);
    }

    /**
     * Does nothing when no init is pending. Otherwise it detaches the observer and clears the
     * pending open.
     */
    private static void removeInitObserver() {
        if (ttsInitLiveData != null) {
            ttsInitLiveData.removeObserver(ttsInitObserver);
            ttsInitLiveData = null;
            ttsInitObserver = null;
            initializing = false;
        }
    }
}
