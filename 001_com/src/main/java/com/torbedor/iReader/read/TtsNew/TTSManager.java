/*
 * Runs text-to-speech playback for one open book: a player class is loaded by reflection from the
 * "plugin_tts" package and fed sentence units read from the native engine. Its callbacks are
 * turned into highlights, notifications, listening-time sessions, gold timing and analytics. The
 * inner ContentManager is the player's listener, so content loading, progress and status handling
 * run through it, often reposted to the main thread. Without the free-listening privilege, spoken
 * tips with synthetic "tip_" positions are queued instead of book text. Construction registers
 * receivers and callbacks, startTTSPlayer loads the plugin, onInitComplete applies settings and
 * starts play, and release undoes these steps.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.read.TtsNew.listener.GetTTSContentCallback;
import app.privilege.PrivilegeSwitch;
import app.privilege.TtsFreeDurationManager;
import app.ads.TtsTimeDialogManager;
import app.voice.AudioPlayEntryUtils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeCallback;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.AppForegroundTracker;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.plugin.PluginBase;
import com.torbedor.iReader.plugin.PluginCallback;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.ZipPlugin;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tts.TTSPosition;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSEntryCallback;
import com.torbedor.iReader.read.TtsNew.listener.TTSListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSManagerListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSNotInstallListener;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.read.util.ReadUtil;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.TimeSlotListener;
import com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming;
import com.torbedor.iReader.task.gold.task.GoldTaskParam;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.media.VoiceNotificationManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Registered as the audio-focus listener both when onInitComplete requests focus and when
 * maybeRequestFocus requests it again; stopTTSPlayer abandons focus with this same object.
 */
public class TTSManager implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = "TTS_Manager";

    /**
     * Tip sentences are not engine positions: their TTSPosition is built from these prefixes plus
     * a type suffix, for example "tip_start_useup" and "tip_end_useup". The is...Tip methods
     * recognize them with startsWith, so every tip type also matches isTipTTSContent.
     */
    private static final String TIP_TTS_POSITION_START = "tip_start_";
    private static final String TIP_TTS_POSITION_END = "tip_end_";

    /**
     * Type suffixes appended to the two tip prefixes; each one pairs a tip builder (getGoldTip,
     * getRemindGetMoreFreeTTSTimeTip, getListenReadAdTip, getFreeTTSTimeUseUpTip) with its
     * recognizer.
     */
    private static final String TIP_TYPE_HAS_GOLD = "hasgold";
    private static final String TIP_TYPE_NOT_ENOUGH = "notenough";
    private static final String TIP_TYPE_RED_AD = "redad";
    private static final String TIP_TYPE_USE_UP = "useup";
    /**
     * Preference keys that cache the plugin version and engine descriptor. UNINSTALL is stored as
     * a marker value, and the getters turn it into an empty string.
     */
    public static final String SP_KEY_TTS_VERSION = "sp_key_tts_version";
    public static final String SP_KEY_TTS_TYPE = "sp_key_tts_type";
    public static final String UNINSTALL = "uninstall";
    public static final String EVENT_DESC_BYTEDANCE = "bytedance";
    public static final String EVENT_DESC_BAIDU = "baidu";
    private static final int UPLOAD_TIMEOUT = 60000;

    /**
     * Last status the player reported through onStatusChange. It is static, so it is shared by all
     * instances. release sets it to null; isTTSPlay_Pause_StopStatus reads it once the player is
     * gone, and onSpeakProgress drops progress unless it is Play.
     */
    private static TTSStatus mTTSStatus;

    /**
     * Assigned in initTTSPlugin and set to null in stopTTSPlayer while holding this object's lock,
     * because player callbacks arrive asynchronously. Almost every caller checks it for null
     * first.
     */
    private ITtsPlay mTTSPlayer;
    private PlatForm mTTSPlatForm;

    private EngineBaseCore mEngineCore;

    private Context mContext;
    BookItem mBookItem;

    /**
     * Parallel arrays: for each mode, an ID at index i goes with the name at the same index. L
     * holds local voices and O holds online voices. They are filled by initVoice (reflection or
     * resource defaults) or by onInitComplete, and fixOnlineVoiceIdsAndNames can shorten both
     * online arrays together.
     */
    private String[] mVoiceNamesL;
    private String[] mVoiceNamesO;
    private String[] mVoiceIdsL;
    private String[] mVoiceIdsO;

    /**
     * Capability bitmask. setTTSVolume tests bit 1, setTTSVoice bit 2, setTTSSpeed bit 4,
     * setTTSMode bit 8 and getSupplier bit 0x10; a call is ignored when its bit is clear.
     */
    private int mPlayerFlag;

    /**
     * Last content passed to onContentChange, so a repeated notification for the same object
     * neither saves the position again nor re-marks the page.
     */
    private TTSContent mPrettsContent;

    /**
     * Set true on Play and false on Pause by ttsStatisticWhenStatusChanged. Only a pause that
     * follows real play cancels the save chain and schedules mPendingUploadReadTime.
     */
    private boolean mIsPlaying;

    private AudioManager mAudioManager;
    private boolean isNeedRequestFocus;// 失去焦点后，下次播放时需要重新申请焦点
    private ComponentName mMediaButtonReciver;
    private BroadcastReceiver mTTSReceiver;

    private boolean mIsPauseByAudio = false;// 被外部中断暂停的
    private boolean mHasFinishPlayLastChapter;// 当前是否已经播放完了最后一章

    private boolean isListenReadAdPause;// 是否因播放边听边读红包提示而中断
    private boolean isNeedSetVoice;

    /**
     * Read from the plugin's "isOnlineMode" method by reflection. When true, onInitComplete forces
     * online mode and stops at once if there is no network.
     */
    private boolean isOnlySupportOnline;
    /**
     * Set true in onInitComplete's success path and not reset anywhere in this class.
     */
    private boolean isInitCompletedSuccess;

    // 监听app回到前台，书籍文件被删除时退出tts
    private final ApplicationLifeCallback mOnApplicationLifeCallback;
    // 阅读时长统计
    private ReadDurationTracker mTtsReadDuration;

    /**
     * Owning entry object. The ContentManager constructor copies its mTTSData and mEngineManager,
     * so this field must be assigned before mContentManager is built.
     */
    private TTSEntryUtils mInstance = null;
    /**
     * Created once in the constructor. It is passed to the player as both the play listener and
     * the progress listener, which makes it the route for every player callback.
     */
    private ContentManager mContentManager = null;
    private TTSListener mTTSListener;
    /**
     * Becomes true only after initTTSPlugin has called init. goToPositionWithCheck does nothing
     * until then.
     */
    private boolean mIsInstalled = false;
    /**
     * Obtained lazily by starGoldTiming on the first Play and reused after that. It is paused on
     * Pause and stopped on Stop.
     */
    BookBrowserGoldTiming mGoldTiming;
    /**
     * Progress and catalog listeners keyed by a caller-chosen object, so one key holds one
     * listener. release clears it and sets it to null, which is why every reader checks it for
     * null.
     */
    private Map<Object, TTSManagerListener> mTtsManagerListenerMap = new HashMap<>(2);


    private IReadTaskProgressManager iReadTaskProgressManager;

    /**
     * Voice state cleared by clearPlugInVoiceInfo whenever the player starts, stops, or switches
     * mode or voice. A mode of -1 marks it as unset.
     */
    public String mPlugInVoiceIdL = null;

    public String mPlugInVoiceIdO = null;

    public String mPlugInVoiceNameCurt = null;

    public int mPlugInVoiceMode = -1;

    // 默认的tts状态回调
    private final CopyOnWriteArrayList<ITTSStatusListener> ITTSStatusListeners = new CopyOnWriteArrayList<>();

    // 实时上报阶段累计的时长
    private long curRealTimeDuration = 0;
    /**
     * While the duration tracker is in real-time mode, saves are timed to land at 35 s and 65 s of
     * accumulated listening. After that, mPendingSaveReadTime repeats every SAVE_TIMEOUT (3
     * minutes). getPendingSaveReadTimeDelayDuration turns these into delays.
     */
    private static final int FIRST_REALTIME_SAVE_DURATION = 35 * 1000;
    private static final int SECOND_REALTIME_SAVE_DURATION = 65 * 1000;// 65秒
    private static final int SAVE_TIMEOUT = 3 * 60 * 1000;

    /**
     * Each finished time slot adds its length to curRealTimeDuration, but only while real-time
     * mode is on. For example, slots of 30 s, 30 s and 10 s give 70000 ms, which is past 65000, so
     * real-time reporting is switched off and later saves use the 3-minute delay.
     */
    private TimeSlotListener readDurationLifeCallback = new TimeSlotListener() {
        @Override
        public void onTimeSlotFinish(long duration) {
            if (mTtsReadDuration != null && mTtsReadDuration.isRealTime()) {
                curRealTimeDuration += duration;
                if (curRealTimeDuration > SECOND_REALTIME_SAVE_DURATION) {
                    // 超过实时上报时长，关闭实时上报
                    setTTSReadDurationRealTimeEvent(false);
                }
            }
        }
    };

    public long ttsReadTimeEvent;

    /**
     * Posted 60 s after a pause that follows real play. If playback has not resumed by then, it
     * closes the duration session without reopening it. A Play status or release removes it.
     */
    private final Runnable mPendingUploadReadTime = new Runnable() {
        @Override
        public void run() {
           uploadTimeEvent(false);
        }
    };
    /**
     * Self-rescheduling save: it closes the current duration session and, if the player is still
     * playing, opens a new one and posts itself again with the next delay. A pause or release
     * breaks the chain by removing it from the main handler.
     */
    private final Runnable mPendingSaveReadTime = new Runnable() {
        @Override
        public void run() {
            if (mTtsReadDuration != null) {
                mTtsReadDuration.endSession(false);
                if (isTTSStatus(TTSStatus.Play)) {
                    dealReadDurationStart();
                    IreaderApplication.getInstance().getMainHandler().postDelayed(mPendingSaveReadTime, getPendingSaveReadTimeDelayDuration());
                }
            }
        }
    };

    /**
     * Returns false from both hooks. Only the after-change hook does any work, passing both
     * account names on to onAccountChange.
     */
    private final IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String beforeAccount, String afterAccount) {
            onAccountChange(beforeAccount, afterAccount);
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String beforeAccount, String afterAccount) {
            return false;
        }
    };

    /**
     * Registers the account callback, the foreground callback and, when a context is given, the
     * broadcast receiver. release removes all three, so an instance that is never released stays
     * reachable from those registries.
     */
    public TTSManager(Context context, EngineBaseCore engine, BookItem book, TTSEntryUtils tts) {
        super();
        mEngineCore = engine;
        mBookItem = book;
        mContext = context;
        mInstance = tts;
        // Must come after mInstance is assigned, because the ContentManager constructor reads
        // mInstance.mTTSData and mInstance.mEngineManager.
        mContentManager = new ContentManager();
        if (context != null) {
            mAudioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            // The media-button ComponentName is built on the UI thread. When the constructor runs
            // on another thread, the field is filled in later. It is used when onInitComplete
            // registers the media button receiver and when stopTTSPlayer unregisters it.
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMediaButtonReciver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
                }
            });
            initTTSBroadcastReceiver(context);// 开启状态栏的播放和退出
        }

        Account.getInstance().addCallback(mAccountChangeCallback);

        // When the app comes back to the foreground and the open book's file no longer exists, the
        // whole TTS instance is exited rather than just this player.
        mOnApplicationLifeCallback = new ApplicationLifeCallback() {

            @Override
            public void onApplicationForground() {

                if (mBookItem != null) {
                    if (!FILE.isExist(mBookItem.mFile)) {
                        // 文件被删除了，退出TTS
                        TTSEntryUtils.exitInstance();
                        return;
                    }
                }
            }

            @Override
            public void onApplicationBackgroud() {
            }
        };
        AppForegroundTracker.getInstance().registerLifeCallback(mOnApplicationLifeCallback);
    }

    /**
     * Looks up "isOnlineMode" on the live player's runtime class and invokes it reflectively. A
     * missing method leaves isOnlySupportOnline unchanged, and any exception is ignored.
     */
    private void checkSupportOnLine() {
        try {
            if (mTTSPlayer != null) {
                Method method = Util.getMethod(mTTSPlayer.getClass(), "isOnlineMode");
                if (method != null) {
                    method.setAccessible(true);
                    isOnlySupportOnline = (boolean) method.invoke(mTTSPlayer);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts how many times the remind tip has finished playing. isNeedRemindGetMoreFreeTTSTime
     * compares this count with the limit in the video-unlock bundle, and
     * onCompleteRemindGetMoreFreeTTSTimeTip increments it.
     */
    private int getShowRemindGetTTSDurationCounts() {
        return SPHelper.getInstance().getInt("key_show_tts_remind_tts_duration_tips_count", 0);
    }

    private void addShowRemindGetTTSDurationCounts() {
        SPHelper.getInstance().setInt("key_show_tts_remind_tts_duration_tips_count", getShowRemindGetTTSDurationCounts() + 1);
    }

    /**
     * 是否可以显示TTS剩余时长提醒
     */
    public boolean canShowRemindGetTTSDurationTip() {
        // Defaults to true when the preference has never been written;
        // onCompleteRemindGetMoreFreeTTSTimeTip turns it off through AudioRecoverUtils.
        return SPHelper.getInstance().getBoolean("key_show_tts_remind_tts_duration_tips", true);
    }

    /**
     * Notification changes go through NewTTSService by intent action instead of being made here.
     * showTTSNotification and updateTTSNotification use the same pattern.
     */
    private void clearTTSNotification() {
        Intent intent = new Intent(mContext, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.clearnotification");
        mContext.startService(intent);
    }

    /**
     * Refreshes the tracker's book and chapter parameters before each start, so every new session
     * records the chapter that is current at that moment.
     */
    private void dealReadDurationStart() {
        if (mTtsReadDuration != null) {
            setTTSDurationParam();
            mTtsReadDuration.start();
        }
    }

    /**
     * Always hides the progress dialog first. A caller-supplied listener takes over the
     * not-installed case. Without one, the download page is skipped while the player fragment is
     * showing; otherwise the plugin download is started for the current activity.
     */
    private void downloadPluginTTS(final TTSNotInstallListener ttsNotInstallListener) {
        APP.hideProgressDialog();
        if (ttsNotInstallListener == null) {
            // 播放页存在时不再调出下载
            if (TTSPlayerFragment.sPlayerFragment != null) {
                return;
            }
            String name = "plugin_tts";
            String url = FileDownloadConfig.getDownloadFullPath(name);
            Plugin.startPlugin(APP.getCurrActivity(), new String[]{url});
        } else {
            ttsNotInstallListener.onPluginNotInstall();
        }
    }

    /**
     * Records where a pause or stop came from by attaching a fresh stack trace as "block". A null
     * book item or a JSON error is absorbed by the catch, so logging never interrupts the pause or
     * stop itself.
     */
    private void eventPauseOrStop(String handleType) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("book_id", String.valueOf(mBookItem.mBookID));
            jobj.put("ver", String.valueOf(SPHelperTemp.getInstance().getFloat("tts_plug_version",
                    0f)));
            jobj.put("item_type", "pauseOrStopInfo");
            jobj.put("position", handleType);
            jobj.put("block", Log.getStackTraceString(new Throwable()));
            SensorsDataHelper.trackWithPageCheck("tts_error", jobj);
        } catch (Exception ie) {
        }
    }

    /**
     * Chooses between the membership-expired text and the TTS-expired text by whether the listen
     * time is zero, then sends the "tts_end" event. Exceptions are swallowed.
     */
    private void eventTTSEnd() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "时长到期");
            String content = TtsFreeDurationManager.getInstance().isListenTimeZero() ? "会员时长到期" : "TTS时长到期";
            jsonObject.put("content", content);
            SensorsDataHelper.trackWithPageCheck("tts_end", jsonObject);
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the "##_##_##" sentinel with the first ID of the list for the configured mode: 1
     * uses the online list, 0 the local list. With mode 1 and mVoiceIdsO = ["x","y"] it returns
     * "x". Any other mode, or an empty or null list, returns the sentinel unchanged; a
     * non-sentinel ID passes through as it is.
     */
    private String fixDefaultEmptyVoiceId(String voiceId) {

        if (voiceId != null && voiceId.equals("##_##_##")) {// 默认语音ID
            int mode = ConfigMgr.getInstance().getReadConfig().mTTSMode;
            if (mode == 1) {// 在线
                if (mVoiceIdsO != null && mVoiceIdsO.length > 0) {
                    voiceId = mVoiceIdsO[0];
                }
            } else if (mode == 0) {// 本地
                if (mVoiceIdsL != null && mVoiceIdsL.length > 0) {
                    voiceId = mVoiceIdsL[0];
                }
            }
        }

        return voiceId;
    }

    /**
     * 修正在线语音列表：按是否过期移除部分语音
     */
    private void fixOnlineVoiceIdsAndNames() {
        // Runs only when the online ID and name arrays are non-null and the same length.
        // Arrays.asList gives a fixed-size view, so removals are made on the ArrayList copies, and
        // the arrays are rebuilt from those copies at the end.
        if (mVoiceIdsO != null && mVoiceNamesO != null && mVoiceNamesO.length == mVoiceIdsO.length) {
            List<String> listId = Arrays.asList(mVoiceIdsO);
            List<String> listIdNew = new ArrayList<>();
            listIdNew.addAll(listId);

            List<String> listName = Arrays.asList(mVoiceNamesO);
            List<String> listNameNew = new ArrayList<>();
            listNameNew.addAll(listName);

            boolean isNeedMineVoice = false;
            // The filtering applies only if at least one online ID starts with
            // CONSTANT.TTS_ONLINE_GUAGUA; otherwise both arrays stay as they are.
            for (String id : listId) {
                if (id.startsWith(CONSTANT.TTS_ONLINE_GUAGUA)) {
                    isNeedMineVoice = true;
                    break;
                }
            }
            if (isNeedMineVoice) {
                // 需要按条件移除的语音ID
                List<String> vipId = new ArrayList<>();
                vipId.add("4114");
                vipId.add("4118");
                vipId.add("4117");
                vipId.add("4103");

                Config_Read configRead = ConfigMgr.getInstance().getReadConfig();
                boolean isOnline = (configRead.mTTSMode == 1);// 是否为在线语音
                String curVoiceOnline = configRead.mTTSVoiceO;// 在线语音当前的voiceId

                // Expiry is decided only in online mode. On first open, the voice always counts as
                // expired, and the config is reset to the default mode and sentinel voice when the
                // current voice lacks the prefix. Later opens expire when the day offset since
                // lastOpenTimeStamp exceeds CONSTANT.TTS_MAX_DURATION_INTERVAL.
                boolean isExpire = false;// 在线语音是否过期
                if (mInstance != null && mInstance.mTTSData != null) {
                    TTSData mTTSData = mInstance.mTTSData;
                    if (isOnline) {
                        if (mTTSData.isFirstOpen) {
                            if (!curVoiceOnline.startsWith(CONSTANT.TTS_ONLINE_GUAGUA)) {
                                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(
                                        AppModeConfig.getDefaultTTSMode());
                                ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
                                ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                            }
                            isExpire = true;
                        } else {
                            long startPlayTime = mTTSData.lastOpenTimeStamp;
                            long curTime = Util.getServerTimeOrPhoneTime();
                            int days = DATE.getOffsetDay(curTime, startPlayTime);

                            // 在线语音到期
                            if (days > CONSTANT.TTS_MAX_DURATION_INTERVAL) {
                                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(
                                        AppModeConfig.getDefaultTTSMode());
                                ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
                                ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                                isExpire = true;
                            }
                        }
                    }
                }


                // A listed ID is kept only when the mode is online, the voice has not expired, and
                // that ID is the current online voice. With IDs [a, 4114, b], online mode, not
                // expired and current voice b, 4114 and its name are dropped, giving [a, b]. If
                // the current voice were 4114, it would stay. Index i reads the original arrays,
                // and remove(name) drops the first equal name.
                for (int i = 0; i < listId.size(); i++) {
                    if (vipId.contains(listId.get(i))) {// 移除该voice
                        if (!isOnline || isExpire || !curVoiceOnline.equals(listId.get(i))) {
                            String name = mVoiceNamesO[i];
                            listIdNew.remove(mVoiceIdsO[i]);
                            listNameNew.remove(name);
                        }
                    }
                }
                mVoiceNamesO = listNameNew.toArray(new String[0]);
                mVoiceIdsO = listIdNew.toArray(new String[0]);
            }
        }
    }

    /**
     * A one-item list holding the use-up tip. Its text depends on whether a reward video can
     * currently be offered for unlocking more time.
     */
    private List<TTSContent> getFreeTTSTimeUseUpTip() {
        List<TTSContent> contentList = new ArrayList<>();

        TTSPosition position = new TTSPosition(TIP_TTS_POSITION_START + TIP_TYPE_USE_UP,
                TIP_TTS_POSITION_END + TIP_TYPE_USE_UP);
        String content = "";
        if (TtsTimeDialogManager.canShowRewardVideo("VIDEOFREE", "VIDEOUNLOCKTIME")) {
            content = "听书时间已用完，快来看视频解锁更多时间吧";
        } else {
            content = "免费听书时长已用完，您可开通会员继续免费收听";
        }

        contentList.add(new TTSContent(position, content));
        return contentList;
    }

    /**
     * Builds the gold tip from config.getTime() seconds and config.getCoin(). For example, a time
     * of 90 is formatted by getTimeString as 1 minute 30 seconds inside the sentence.
     */
    private List<TTSContent> getGoldTip(ConfigItem config) {
        List<TTSContent> contentList = new ArrayList<>();

        TTSPosition position = new TTSPosition(TIP_TTS_POSITION_START + TIP_TYPE_HAS_GOLD,
                TIP_TTS_POSITION_END + TIP_TYPE_HAS_GOLD);

        String timeTip = getTimeString(config.getTime());

        String tipTextEnd = "，快来" + APP.getResources().getString(R.string.app_name) + "领取";
        int goldCoin = config.getCoin();
        String content = "您的听书时长已经超过" + timeTip + tipTextEnd + goldCoin + "金币吧";
        contentList.add(new TTSContent(position, content));
        return contentList;
    }

    /**
     * The red-packet tip carries the "redad" positions, so onNeedMoreContent and onContentComplete
     * can pick it out when it ends.
     */
    private List<TTSContent> getListenReadAdTip() {
        List<TTSContent> contentList = new ArrayList<>();

        TTSPosition position = new TTSPosition(TIP_TTS_POSITION_START
                + TIP_TYPE_RED_AD, TIP_TTS_POSITION_END + TIP_TYPE_RED_AD);

        StringBuilder builder = new StringBuilder();
        builder.append("您有一个限时红包到账，请打开");
        builder.append(APP.getResources().getString(R.string.app_name));
        builder.append("领取");
        String content = builder.toString();
        contentList.add(new TTSContent(position, content));
        return contentList;
    }

    /**
     * Returns 3 while playing and 4 otherwise. NewTTSService receives it as the "status" extra on
     * both show and update.
     */
    private int getNotificationStatus() {
        int status = 4;
        if (isTTSStatus(TTSStatus.Play)) {
            status = 3;
        }
        return status;
    }

    /**
     * Delay until the next save. For example, in real-time mode with 20000 ms accumulated it is
     * 35000 - 20000 = 15000. At 50000 ms it is 65000 - 50000 = 15000. At 70000 ms real-time mode
     * is switched off and the result is 180000. Outside real-time mode it is always 180000.
     */
    private long getPendingSaveReadTimeDelayDuration() {
        long delayDuration = SAVE_TIMEOUT;
        if (mTtsReadDuration != null && mTtsReadDuration.isRealTime()) {
            if (curRealTimeDuration < SECOND_REALTIME_SAVE_DURATION) {
                if (curRealTimeDuration < FIRST_REALTIME_SAVE_DURATION) {
                    // 实时上报阶段，分别在35秒、65秒节点保存
                    delayDuration = FIRST_REALTIME_SAVE_DURATION - curRealTimeDuration;
                } else {
                    delayDuration = SECOND_REALTIME_SAVE_DURATION - curRealTimeDuration;
                }
            } else {
                // 超过实时上报时长，关闭实时上报
                setTTSReadDurationRealTimeEvent(false);
            }
        }
        return delayDuration;
    }

    /**
     * Remaining minutes come from integer division of getListenTimeTotal by 60000: 150000 ms gives
     * 2 and includes the number in the text. Below 60000 ms the result is 0, and a generic "not
     * much left" sentence is used instead.
     */
    private List<TTSContent> getRemindGetMoreFreeTTSTimeTip() {
        List<TTSContent> contentList = new ArrayList<>();

        TTSPosition position = new TTSPosition(TIP_TTS_POSITION_START + TIP_TYPE_NOT_ENOUGH,
                TIP_TTS_POSITION_END + TIP_TYPE_NOT_ENOUGH);
        String content = "";

        int remainTime = (int) (TtsFreeDurationManager.getInstance().getListenTimeTotal() / (60 * 1000));
        StringBuilder builder = new StringBuilder();
        if (remainTime > 0) {
            builder.append("你听书时长剩余");
            builder.append(remainTime);
            builder.append("分钟，观看一段小视频，提前解锁更多时长，听书过程不被打扰");
        } else {
            builder.append("你听书时长不多啦，观看一段小视频，提前解锁更多时长，听书过程不被打扰");
        }
        content = builder.toString();

        contentList.add(new TTSContent(position, content));

        return contentList;
    }

    private String getString(int id) {
        return APP.getString(id);
    }

    /**
     * Debug text for one content item, including whether it is cache content and its start, end
     * and text; it is used by printTTSContentString.
     */
    private String getTTSContentString(TTSContent content) {
        String des = "";
        if (content != null) {
            TTSPosition p = (TTSPosition) content.mPos;
            String pStart = p.positionStart;
            String pEnd = p.positionEnd;
            des = ",TTSContent:" + ",isCacheTTSContent:" + isCacheTTSContent(content) + ",pStart:" + pStart + ",pEnd:" + pEnd + ",mContent:" + content.mContent;
        } else {
            des += ",TTSContent is null";
        }
        return des;
    }

    /**
     * Seconds under 60 keep the seconds-only form. Otherwise minutes and leftover seconds are
     * shown, and a zero remainder is omitted. For example, 45 gives 45 seconds, 120 gives 2
     * minutes, and 125 gives 2 minutes 5 seconds.
     */
    private String getTimeString(int second) {
        String value;
        if (second < 60) {
            value = second + "秒";
        } else {
            int min = second / 60;
            int sec = second % 60;
            if (sec > 0) {
                value = min + "分钟" + sec + "秒";
            } else {
                value = min + "分钟";
            }
        }
        return value;
    }

    /**
     * The first call with nothing cached asks an installed ZipPlugin for its meta version and
     * stores it, or stores UNINSTALL; that first call returns "" when uninstalled. Later calls
     * read only the preference, so the value is not re-read from the plugin until
     * setTtsPluginVersion overwrites it.
     */
    public static String getTtsPluginVersion() {
        String old = SPHelper.getInstance().getString(SP_KEY_TTS_VERSION, "");
        if (StringUtil.isEmpty(old)) {
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            old = "";
            if (plugin instanceof ZipPlugin && plugin.isInstall(0, false)) {
                old = String.valueOf(((ZipPlugin) plugin).getInstalledMeta().getVersion());
                setTtsPluginVersion(old);
            } else {
                setTtsPluginVersion(UNINSTALL);
            }
        } else if (UNINSTALL.equals(old)) {
            return "";
        }
        return old;
    }

    /**
     * Reads KEY_TTS_ENGINE from the installed plugin's otherInfo JSON. optInt yields 0 when the
     * key is absent, which maps to "" and is stored as empty, so the next call checks again. A
     * parse failure stores the descriptor for supplier 1. An uninstalled plugin stores UNINSTALL,
     * and later calls return "".
     */
    public static String getTtsType() {
        String old = SPHelper.getInstance().getString(SP_KEY_TTS_TYPE, "");
        if (StringUtil.isEmpty(old)) {
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            old = "";
            if (plugin instanceof ZipPlugin && plugin.isInstall(0, false)) {
                try {
                    String otherInfo = ((ZipPlugin) plugin).getInstalledMeta().otherInfo;
                    int ttsEngineFlag = new JSONObject(otherInfo).optInt("KEY_TTS_ENGINE");
                    old = getSupplierEventDesc(ttsEngineFlag);
                    setTtsType(old);
                } catch (Exception e) {
                    // 解析失败时默认按百度处理
                    old = getSupplierEventDesc(1);
                    setTtsType(old);
                }
            } else {
                setTtsType(UNINSTALL);
            }
        } else if (UNINSTALL.equals(old)) {
            return "";
        }
        return old;
    }

    /**
     * 供应商对应的事件描述
     */
    public static String getSupplierEventDesc(int supplierEngin) {
        String desc;
        switch (supplierEngin) {
            case 1:
                desc = EVENT_DESC_BAIDU;
                break;
            case 3:
                desc = EVENT_DESC_BYTEDANCE;
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Any receiver registered earlier is unregistered first, so one instance never holds two.
     * Branch order matters: the unprefixed unplug and playmedia actions are handled only while a
     * player exists, and their package-prefixed forms fall through to the last two branches.
     */
    private void initTTSBroadcastReceiver(Context context) {

        uninitTTSBroadcastReceiver();

        mTTSReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // In TWS mode every action here is ignored, leaving media control to the other
                // audio path.
                if(AudioReadManager.isTwsMode()){
                    return;
                }
                String action = arg1.getAction();
                // A play request that arrives after the player has been released rebuilds it. The
                // position saved in preferences is copied into the entry's start position before
                // startTTSPlayer, so playback resumes where it stopped.
                if (mTTSPlayer == null
                        && ((APP.getPackageName() + "com.torbedor.iReader.tts.play").equals(action)
                        || "com.torbedor.iReader.mediabutton.playmedia".equals(action))) {
                    // 播放器已释放时，从保存的位置重新初始化TTS
                    if (TTSEntryUtils.getInstance() != null) {
                        TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
                        if (ttsSaveBean != null) {
                            TTSEntryUtils.getInstance().mTTSData.setStartPos(ttsSaveBean.getCurPositon());
                        }
                        startTTSPlayer(null);
                    }
                }
                // tts正常播放暂停stop事件等
                else if (mTTSPlayer != null
                        && ((APP.getPackageName() + "com.torbedor.iReader.tts.play").equals(action)
                        || "com.torbedor.iReader.mediabutton.playmedia".equals(action))) {// 状态栏点击播放
                    TTSStatus status = mTTSPlayer.getStatus();
                    boolean reporEvent = true;
                    String event;
                    if (status == TTSStatus.Play) {
                        mTTSPlayer.pause();
                        event = "暂停";
                        eventPauseOrStop("pause：广播");
                    } else if (status == TTSStatus.Pause) {
                        // 设置持续上报
                        setTTSReadDurationRealTimeEvent(true);
                        resume();
                        event = "播放";
                    } else {
                        event = "暂停";
                        reporEvent = false;
                    }
                    if (reporEvent) {
                        AudioNotificationServiceBase.reportPlayClickEvent(3, event);
                    }
                } else if (mTTSPlayer != null && (APP.getPackageName() + "com.torbedor.iReader.tts.exit").equals(action)) {
                    if (TTSPlayerFragment.sPlayerFragment == null) {
                        TTSEntryUtils.exitInstance();
                    } else {
                        stop(BID.TTSStopBy.statusbar, true, 2);
                    }
                } else if (mTTSPlayer != null && "com.torbedor.iReader.mediabutton.unpluged".equals(action)) {
                    if (mTTSPlayer.getStatus() == TTSStatus.Play) {
                        mTTSPlayer.pause();
                        eventPauseOrStop("pause：广播");
                    }
                } else if (mTTSPlayer != null && "com.torbedor.iReader.mediabutton.nextmedia".equals(action)) {
                    mTTSPlayer.nextSentence();
                } else if (mTTSPlayer != null && "com.torbedor.iReader.mediabutton.prevmedia".equals(action)) {
                    mTTSPlayer.preSentence();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    showTTSNotification();
                } else if ((APP.getPackageName() + "com.torbedor.iReader.mediabutton.unpluged")
                        .equals(action)) {
                    TTSEntryUtils.pauseTTS();
                } else if ((APP.getPackageName() + "com.torbedor.iReader.mediabutton.playmedia").equals(action)) {
                    // 点击播放按钮，继续播放
                    boolean isFromFee = arg1.getBooleanExtra("fromFee", false);
                    boolean needShowDialog = arg1.getBooleanExtra("needShowDialogOfNoFreeDuration", false);
                    if(needShowDialog && !hasTTSVipPrivilege()){
                        sendVipExpireTTSMsg();
                    }else {
                        TTSEntryUtils.continuePlayTTS(isFromFee);
                    }
                }
            }
        };
        // Both unprefixed and package-prefixed forms are registered for unplug and playmedia,
        // matching the two sets of branches in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.play");
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.exit");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.mediabutton.unpluged");
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.mediabutton.playmedia");
        try {
            context.registerReceiver(mTTSReceiver, intentFilter);
        } catch (Throwable e) {
            LOG.e(e);
        }

    }

    /**
     * Creates the tracker only once per manager. The read-task manager is linked only if it was
     * set before this call; setting it later does not pass the tracker on.
     */
    private void initTTSDurationManager() {
        if (mTtsReadDuration == null) {
            mTtsReadDuration = ReadDurationTracker.create().setReadType("TTS") //设置阅读类型（书架阅读/听书）
                    .setBookId(String.valueOf(mBookItem.mBookID)) //设置书籍ID
                    .setFilePath(mBookItem.mFile)
                    .setBookType(ReadUtil.getBookTypeName(mBookItem.mType)) //设置格式类型（文本/Epub/PDF/... ...）
                    .setTimeSlotListener(readDurationLifeCallback);
            if (iReadTaskProgressManager != null) {
                iReadTaskProgressManager.setReadTaskReadDuration(mTtsReadDuration);
            }
        }
    }

    /**
     * Returns false and leaves mIsInstalled unchanged when the class is null, cannot be
     * instantiated, or the platform has no context. The progress listener and play listener are
     * attached before init, because init reports back through mContentManager.onInitComplete.
     */
    private boolean initTTSPlugin(PlatForm platForm, Class<?> plugIn) {
        if (plugIn == null) {
            return false;
        }

        try {
            mTTSPlayer = (ITtsPlay) plugIn.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            LOG.e(e);
            return false;
        }
        if (platForm.getAPPContext() == null) {
            return false;
        }
        ((IPlug) mTTSPlayer).setPlatform(platForm);

        if (mTTSListener != null) {
            mTTSListener.setTtsSource(plugIn.getName());
        }
        String logBookID = TTSEntryUtils.getBookId();
        LOG.D("TTS_check", "startTTSPlayer 真正调用了初始化init，此时bookID：" + (logBookID == null ? "null" : logBookID));
        mTTSPlayer.setPlayProgressListener(mContentManager);
        mTTSPlayer.init(mContentManager);
        mIsInstalled = true;
        return true;
    }

    /**
     * Content whose mId is "IGNORE_TTS_CANCEL" counts as cache content. onNeedMoreContent loads
     * after it without a callback and stops caching once the chapter-end pause flag is set.
     */
    private boolean isCacheTTSContent(TTSContent content) {
        return content != null && TextUtils.equals(content.mId, "IGNORE_TTS_CANCEL");
    }

    private boolean isFreeTTSTimeUseUpTip(TTSContent content) {
        boolean is = false;
        if (content == null) {
            return is;
        }
        TTSPosition position = (TTSPosition) content.mPos;
        if (position != null && position.positionStart.startsWith(TIP_TTS_POSITION_START + TIP_TYPE_USE_UP) && position.positionEnd.startsWith(TIP_TTS_POSITION_END + TIP_TYPE_USE_UP)) {
            is = true;
        }
        return is;
    }

    private boolean isListReadAdTip(TTSContent content) {
        boolean is = false;
        if (content == null) {
            return is;
        }
        TTSPosition position = (TTSPosition) content.mPos;
        if (position != null && position.positionStart.startsWith(TIP_TTS_POSITION_START + TIP_TYPE_RED_AD) && position.positionEnd.startsWith(TIP_TTS_POSITION_END + TIP_TYPE_RED_AD)) {
            is = true;
        }
        return is;
    }

    /**
     * Each gate must pass: the privilege switch is open, no unlock is available, the tip is still
     * enabled, no free listening time remains, the unlock bundle exists, the shown count is below
     * "param_tts_video_hint_counts", and total listen time is at least one minute and at most
     * "param_tts_video_hint_remainingTime" minutes. For example, 240000 ms is 4 minutes, so with a
     * limit of 5 the tip is due.
     */
    private boolean isNeedRemindGetMoreFreeTTSTime() {
        if(!PrivilegeSwitch.isPrivilegeSwitchOpen()){
            return false;
        }

        if (TtsFreeDurationManager.getInstance().isUnlockAvailable(false)) {
            return false;
        }

        if (!canShowRemindGetTTSDurationTip()) {
            return false;
        }

        // 检测免费时长是否还有剩余。如果有剩余，则不提醒
        if (TtsFreeDurationManager.getInstance().getListenRemain() > 0) {
            return false;
        }
        Bundle param = VideoAdHelper.getTtsVideoUnlockData();
        if (param == null) {
            return false;
        }
        int reminderShowTimes = param.getInt("param_tts_video_hint_counts");
        int reminderShowTimesAlreadyShow = getShowRemindGetTTSDurationCounts();
        if (reminderShowTimesAlreadyShow >= reminderShowTimes) {
            return false;
        }
        int startRemindGetVipTimeLimit = param.getInt("param_tts_video_hint_remainingTime");

        long totalListenTime = TtsFreeDurationManager.getInstance().getListenTimeTotal();
        if (totalListenTime < 60 * 1000) {
            return false;
        }
        int listenTimeMin = (int) (totalListenTime / (60 * 1000));
        if (listenTimeMin > startRemindGetVipTimeLimit) {
            return false;
        }
        return true;
    }

    private boolean isRemindGetMoreFreeTTSTimeTip(TTSContent content) {
        boolean is = false;
        if (content == null) {
            return is;
        }
        TTSPosition position = (TTSPosition) content.mPos;
        if (position != null && position.positionStart.startsWith(TIP_TTS_POSITION_START + TIP_TYPE_NOT_ENOUGH) && position.positionEnd.startsWith(TIP_TTS_POSITION_END + TIP_TYPE_NOT_ENOUGH)) {
            is = true;
        }
        return is;
    }

    /**
     * Matches any tip type, because all tips share the same start and end prefixes; the specific
     * recognizers above add a type suffix.
     */
    private boolean isTipTTSContent(TTSContent content) {
        boolean is = false;
        if (content == null) {
            return is;
        }
        TTSPosition position = (TTSPosition) content.mPos;
        if (position != null && position.positionStart.startsWith(TIP_TTS_POSITION_START) && position.positionEnd.startsWith(TIP_TTS_POSITION_END)) {
            is = true;
        }
        return is;
    }

    /**
     * Focus is requested again only after AUDIOFOCUS_LOSS arrived while paused or without a
     * player. The flag is cleared before the request, so one loss triggers one request.
     */
    private void maybeRequestFocus() {
        // 失去焦点后需要重新申请
        if (isNeedRequestFocus) {
            isNeedRequestFocus = false;
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void pauseReadTask() {
        if (iReadTaskProgressManager != null) {
            iReadTaskProgressManager.pauseReadTask();
        }
    }

    private void printTTSContentString(List<TTSContent> ttsContents) {
        if (ttsContents != null && ttsContents.size() > 0) {
            for (TTSContent c : ttsContents) {
                LOG.D("TTS_Manager", getTTSContentString(c));
            }
        }
    }

    /**
     * 通知界面弹出会员弹窗
     */
    private void sendVipExpireTTSMsg() {
        eventTTSEnd();
        APP.removeMessage(920035);
        APP.sendMessage(920035, mBookItem
                .mBookID, 1);
    }

    /**
     * Adds the current chapter ID (catalog ID + 1) on each call, so a session that spans chapters
     * collects each chapter it passed.
     */
    private void setTTSDurationParam() {
        if (mTtsReadDuration != null) {
            mTtsReadDuration.setReadType("TTS") //设置阅读类型（书架阅读/听书）
                    .setBookId(String.valueOf(mBookItem.mBookID)) //设置书籍ID
                    .setBookType(ReadUtil.getBookTypeName(mBookItem.mType)) //设置格式类型（文本/Epub/PDF/... ...）
                    .addChapterId(String.valueOf(getCurChapterItemId())) //设置章节传ChapterID
                    .setFilePath(mBookItem.mFile);
        }
    }

    public static void setTtsPluginVersion(String version) {
        SPHelper.getInstance().setString(SP_KEY_TTS_VERSION, version);
    }

    public static void setTtsType(String ttsType) {
        SPHelper.getInstance().setString(SP_KEY_TTS_TYPE, ttsType);
    }

    /**
     * Needs mEngineCore and mBookItem to be non-null. A cover URL is only built for a non-zero
     * book ID; local books send an empty URL and rely on coverpath.
     */
    private void showTTSNotification() {

        String subTitle = mEngineCore.getChapterNameCur();
        String title = mBookItem.mName;
        String coverPath = mBookItem.mCoverPath;
        String coverUrl = "";
        if (mBookItem.mBookID != 0) {
            coverUrl = URL.URL_COVER_DOWNLOAD + mBookItem.mBookID;
            coverUrl = URL.appendURLParam(coverUrl);
        }

        Intent intent = new Intent(mContext, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.shownotification");
        intent.putExtra("title", title);
        intent.putExtra("message", subTitle);
        intent.putExtra("coverpath", coverPath);
        intent.putExtra("coverurl", coverUrl);
        intent.putExtra("status", getNotificationStatus());
        mContext.startService(intent);
    }

    /**
     * A fresh GoldTaskParam is set on every start, while the timing object itself is reused across
     * plays.
     */
    private void starGoldTiming() {
        if (mGoldTiming == null) {
            mGoldTiming = BookBrowserGoldTiming.obtain("2");
        }
        GoldTaskParam param = new GoldTaskParam();
        mGoldTiming.setTaskParam(param);
        mGoldTiming.setActive(true);
        mGoldTiming.setBookId(mBookItem.mBookID);
        mGoldTiming.start();
    }

    private void startReadTask() {
        if (iReadTaskProgressManager != null) {
            iReadTaskProgressManager.startReadTask();
        }
    }

    /**
     * The player is stopped and set to null before listeners are told of the exit, so listener
     * code already sees isTTSReady() as false. The notification stays when the stop came from
     * audio focus or when another audio entry is active. Media button and focus release are
     * wrapped because either may throw.
     */
    private void stopTTSPlayer(BID.TTSStopBy layer, int resultCode) {

        clearPlugInVoiceInfo();
        if (mTTSPlayer != null) {
            mTTSPlayer.stop();
            eventPauseOrStop("stop");
            // 音频回调是异步的，这里加锁置空mTTSPlayer
            synchronized (TTSManager.this) {
                mTTSPlayer = null;
            }
            if (mTTSListener != null) {
                mTTSListener.onExitTTS(resultCode);
            }

            // 音频焦点丢失或有其它音频播放时保留通知栏
            if (layer != BID.TTSStopBy.audioFoucs && AudioPlayEntryUtils.getState() == null) {
                clearTTSNotification();
            }

            if (mAudioManager != null) {
                try {
                    mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReciver);
                    mAudioManager.abandonAudioFocus(this);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Null entries and entries with empty text are skipped. Null or empty input returns
     * Collections.emptyList(), which cannot be modified, so callers only test isEmpty.
     */
    private List<TTSContent> toTTSContent(JNIPositionContent[] contents) {
        if (contents == null || contents.length <= 0) {
            return Collections.emptyList();
        }

        List<TTSContent> result = new ArrayList<TTSContent>();

        for (JNIPositionContent content : contents) {
            if (content == null || TextUtils.isEmpty(content.content)) {
                continue;
            }
            TTSPosition posresult = new TTSPosition(content.posStart, content.posEnd);
            TTSContent tts = new TTSContent(posresult, content.content);
            result.add(tts);
        }
        return result;
    }

    /**
     * Failures, for example when nothing is registered, are logged and leave mTTSReceiver as it
     * was.
     */
    private void uninitTTSBroadcastReceiver() {
        try {
            mContext.unregisterReceiver(mTTSReceiver);
            mTTSReceiver = null;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Unlike showTTSNotification, this sends no cover. Service start failures are caught, since
     * onStatusChange calls it on every status change.
     */
    private void updateTTSNotification() {
        String subTitle = mEngineCore.getChapterNameCur();
        String title = mBookItem.mName;
        Intent intent = new Intent(mContext, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.updatenotification");
        intent.putExtra("title", title);
        intent.putExtra("message", subTitle);
        intent.putExtra("status", getNotificationStatus());
        try {
            mContext.startService(intent);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Closes the current duration session. With isRestart, it opens a new one with refreshed
     * parameters right away, as onAccountChange needs after an account switch.
     */
    private void uploadTimeEvent(boolean isRestart) {
        if (mTtsReadDuration != null) {
            mTtsReadDuration.endSession(false);
            if (isRestart) {
                dealReadDurationStart();
            }
        }
    }

    /**
     * Duplicates are ignored, so adding the same listener twice still gives one callback per
     * status change.
     */
    public void addStatusListener(ITTSStatusListener listener) {
        if (ITTSStatusListeners.contains(listener)) {
            return;
        }
        ITTSStatusListeners.add(listener);
    }

    /**
     * Only event code 11 starts the plugin download; every other code simply closes the dialog.
     * alertTTSUpdate behaves the same with softer texts.
     */
    public void alertTTSForceUpdate(final TTSNotInstallListener ttsNotInstallListener) {
        final IDefaultFooterListener listener = new IDefaultFooterListener() {

            @Override
            public void onEvent(int eventcode, Object object) {
                switch (eventcode) {
                    case 11:
                        downloadPluginTTS(ttsNotInstallListener);
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }
        };
        APP.showDialog_custom(getString(R.string.update_tip), getString(R.string.tts_dlg_force_update_message),
                R.array.alert_btn_tip_update_tts, listener, true, null);
    }

    public void alertTTSUpdate(final TTSNotInstallListener ttsNotInstallListener) {
        final IDefaultFooterListener listener = new IDefaultFooterListener() {

            @Override
            public void onEvent(int eventcode, Object object) {

                switch (eventcode) {
                    case 11:
                        downloadPluginTTS(ttsNotInstallListener);
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }
        };
        APP.showDialog_custom(getString(R.string.tts_dlg_restmind_title),
                getString(R.string.tts_dlg_has_update_message), R.array.alert_btn_tip_update_tts, listener, true, null);
    }

    public void cancel(boolean needCallback) {
        if (mTTSPlayer != null) {
            mTTSPlayer.cancel(needCallback);
        }
    }

    public void changeTTSToOfflineMode() {
        ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(0);
    }

    public void clearPlugInVoiceInfo() {
        mPlugInVoiceMode = -1;

        mPlugInVoiceIdL = null;

        mPlugInVoiceIdO = null;

        mPlugInVoiceNameCurt = null;
    }

    /**
     * Returns -1 when there is no engine; otherwise the engine answers for that chapter index.
     */
    public int getChapterVersionId(int chapterIndex) {
        return mEngineCore != null ? mEngineCore.getChapterVersionId(chapterIndex) : -1;
    }

    public int getCurBookId() {
        if (mBookItem == null) {
            return 0;
        }
        return mBookItem.mBookID;
    }

    /**
     * Returns 0 without an engine and -1 when the current catalog item is not a ChapterItem;
     * otherwise the ID is shifted to count from 1, so item 0 gives 1.
     */
    public int getCurChapterItemId() {
        if (mEngineCore == null) {
            return 0;
        }
        Object o = mEngineCore.getCatalogItemCur();

        int chapterId = -1;
        if (o instanceof ChapterItem) {
            ChapterItem catalogItem = (ChapterItem) o;
            chapterId = catalogItem.getId() + 1; // 从0开始
        }
        return chapterId;
    }

    public String[] getLocalVoiceIds() {
        return mVoiceIdsL;
    }

    public String[] getLocalVoiceNames() {
        return mVoiceNamesL;
    }

    /**
     * Passes false to the engine and returns null without an engine. getValidNextChapterPosition
     * refines this result to the first speakable unit.
     */
    public String getNextChapterPosition(int chapterIndex) {
        if (mEngineCore != null) {
            // 这里是调用C++，可能会堵塞UI线程
            String postion = mEngineCore.getNextChapterPosition(chapterIndex, false);
            return postion;
        } else {
            return null;
        }
    }

    public String[] getOnlineVoiceIds() {
        return mVoiceIdsO;
    }

    public String[] getOnlineVoiceNames() {
        return mVoiceNamesO;
    }

    /**
     * Returns 0 unless a player exists and bit 0x10 of the capability flag is set.
     */
    public int getSupplier() {
        if (mTTSPlayer == null || (mPlayerFlag & 0x10) != 0x10) {
            return 0;
        }
        return mTTSPlayer.getSupplier();
    }

    public int getTTSContentHash(String position) {
        return mEngineCore == null ? -1 : mEngineCore.getContentStrHash(position);
    }

    public ReadDurationTracker getTTSDuration() {
        return mTtsReadDuration;
    }

    public TTSManagerListener getTTSManagerListener(Object key) {
        if (key == null || mTtsManagerListenerMap == null) {
            return null;
        }
        return mTtsManagerListenerMap.get(key);
    }

    public TTSStatus getTTSStatus() {
        return mTTSPlayer == null ? null : mTTSPlayer.getStatus();
    }

    /**
     * The raw next-chapter position may not start on speakable text. One unit of content is read
     * from it, and the first unit's start is returned, or null when the engine returns nothing.
     */
    public String getValidNextChapterPosition(int chapterIndex) {
        // 这里是调用C++，可能会堵塞UI线程
        if (mEngineCore == null) {
            return null;
        }
        String position = mEngineCore.getNextChapterPosition(chapterIndex, false);

        JNIPositionContent[] contents = mEngineCore.getTTSContent(position, LoadDirction.next_here.ordinal(), 1, 2, false, null);

        if (contents != null && contents.length > 0) {
            JNIPositionContent firstContent = contents[0];
            return firstContent.posStart;
        } else {
            return null;
        }
    }

    public void goToPosition(String position) {
        mContentManager.goToPosition(position);
    }

    public void goToPositionFromSentenceStart(String position) {
        if (mContentManager != null) {
            mContentManager.goToPositionFromSentenceStart(position);
        }
    }

    /**
     * tryUnlock runs on every call, so each play, resume and content load re-checks the privilege
     * instead of caching it.
     */
    public boolean hasTTSVipPrivilege() {
        return TtsFreeDurationManager.getInstance().tryUnlock();
    }

    /**
     * When all four voice arrays are already filled, only the online-only flag is refreshed.
     * Otherwise a separate plugin instance, not the live player, is built to read the voice arrays
     * and FLAG_SUPPORT reflectively. The call returns quietly when the plugin is not installed.
     */
    public void initVoice() {
        if (mVoiceIdsL != null && mVoiceIdsO != null && mVoiceNamesL != null && mVoiceNamesO != null) {
            checkSupportOnLine();
            return;
        }
        // The cast assumes the factory returns a ZipPlugin for this name.
        PluginBase installer = (ZipPlugin) PluginFactory.createPlugin("plugin_tts");
        if (!installer.isInstall(0, false)) {
            return;
        }
        PlatForm platForm = new PlatForm("plugin_tts");
        Context ctx = platForm.getAPPContext();
        Class<?> plugIn;

        try {
            plugIn = ctx.getClassLoader().loadClass(installer.getPluginMeta().mainClass);
            IPlug ttsPlug = (IPlug) plugIn.newInstance();
            ttsPlug.setPlatform(platForm);
            mVoiceNamesL = (String[]) Util.getField(ttsPlug, "mVoicesNameL");
            mVoiceNamesO = (String[]) Util.getField(ttsPlug, "mVoicesNameO");
            mVoiceIdsO = (String[]) Util.getField(ttsPlug, "VOICES_ID_O");
            mVoiceIdsL = (String[]) Util.getField(ttsPlug, "VOICES_ID_L");
            mPlayerFlag = (int) Util.getField(ttsPlug, "FLAG_SUPPORT");

            // 是否只支持在线
            Method method = Util.getMethod(plugIn, "isOnlineMode");
            if (method != null) {
                method.setAccessible(true);
                isOnlySupportOnline = (boolean) method.invoke(ttsPlug);
            }
        } catch (Exception e) {
            // 当语音插件无法使用时，使用默认的语音设置
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVoiceNamesL = IreaderApplication.getInstance().getResources().getStringArray(R.array.voice_local_name);
                    mVoiceNamesO = IreaderApplication.getInstance().getResources().getStringArray(R.array.voice_online_name);
                    mVoiceIdsO = IreaderApplication.getInstance().getResources().getStringArray(R.array.voice_online_id);
                    mVoiceIdsL = IreaderApplication.getInstance().getResources().getStringArray(R.array.voice_local_id);
                    mPlayerFlag = 30;
                }
            });
        }
    }

    public boolean isInitCompletedSuccess() {
        return isInitCompletedSuccess;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

    public boolean isOnlySupportOnline() {
        return isOnlySupportOnline;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * With a live player, true only for Play or Pause. Without one, true when the last status
     * reported before the player went away was Stop.
     */
    public boolean isTTSPlay_Pause_StopStatus() {

        if (mTTSPlayer != null) {
            if (mTTSPlayer.getStatus() == TTSStatus.Play || mTTSPlayer.getStatus() == TTSStatus.Pause) {
                return true;
            }
        } else if (mTTSStatus != null && mTTSStatus.equals(TTSStatus.Stop)) {
            return true;
        }
        return false;
    }

    public boolean isTTSReady() {
        return mTTSPlayer != null;
    }

    public boolean isTTSStatus(TTSStatus ttsStatus) {
        return mTTSPlayer != null && ttsStatus == mTTSPlayer.getStatus();
    }

    public boolean isTTSVaild() {
        return mTTSPlayer != null;
    }

    /**
     * True only after the last chapter finished while the player page was open and the player has
     * since been released.
     */
    public boolean needAutoReleaseResourceWhenCloseTTSPage() {
        if (!isTTSReady() && mHasFinishPlayLastChapter) {
            return true;
        }
        return false;
    }

    public void nextSentence() {
        if (mTTSPlayer != null) {
            mTTSPlayer.nextSentence();
        }
    }

    /**
     * Acts only when tracking exists, the user is logged in and the account name really changed.
     * The old session is closed and a new one opened; the following initTTSDurationManager call
     * does nothing here, because the tracker already exists.
     */
    public void onAccountChange(String beforeAccount, String afterAccount) {
        if (mTtsReadDuration == null || !PluginRely.isLoginSuccess()) {
            return;
        }

        if (beforeAccount != null && !beforeAccount.equals(afterAccount)) {
            uploadTimeEvent(true);
            initTTSDurationManager();
        }
    }

    /**
     * Runs on the main thread. A transient loss pauses and remembers that audio focus caused it,
     * so only that pause is undone on AUDIOFOCUS_GAIN. A permanent loss stops playback unless it
     * is already paused or there is no player, in which case focus is requested again on the next
     * resume or replay.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (isTTSStatus(TTSStatus.Play)) {
                            mIsPauseByAudio = true;
                            mTTSPlayer.pause();
                            eventPauseOrStop("pause：onAudioFocusChange");
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (mTTSPlayer == null || isTTSStatus(TTSStatus.Pause)) {
                            isNeedRequestFocus = true;
                        } else {
                            stop(BID.TTSStopBy.audioFoucs, true, 2);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (isTTSStatus(TTSStatus.Pause) && mIsPauseByAudio) {
                            mIsPauseByAudio = false;
                            resume();
                        }
                        break;
                }
            }
        };
        IreaderApplication.getInstance().runOnMainThread(runnable);
    }

    public void pause() {
        if (mTTSPlayer != null) {
            mTTSPlayer.pause();
            eventPauseOrStop("pause");
        }
    }

    /**
     * Without the privilege, the player is paused and the membership dialog requested instead of
     * playing.
     */
    public void play() {
        if (hasTTSVipPrivilege()) {
            if (mTTSPlayer != null) {
                mTTSPlayer.play();
            }
        } else {
            pause();
            sendVipExpireTTSMsg();
        }
    }

    /**
     * Sets isListenReadAdPause before posting, so resume or playTTS later jumps back to the
     * position saved in preferences. The posted work copies that position into the start position,
     * cancels without a callback, queues the tip and plays it.
     */
    public void playListenReadAdTip() {
        isPlaying();
        isListenReadAdPause = true;

        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTTSPlayer == null) {
                    return;
                }
                saveStartPos();
                cancel(false);
                mTTSPlayer.pushContent(getListenReadAdTip());
                if(mTTSPlayer != null) {//返回时可能mTTSPlayer为空！
                    mTTSPlayer.play();
                }
            }
        });
    }

    /**
     * Only acts after an ad tip interrupted playback: it seeks to the saved position, which
     * reloads content through goToPosition, then clears the flag.
     */
    public void playTTS() {
        if (isListenReadAdPause) {// 从边听边读提示中断处恢复播放
            TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
            if (ttsSaveBean != null && !TextUtils.isEmpty(ttsSaveBean.getCurPositon())) {
                goToPosition(UtilTools.getTTSBeanFromSp().getCurPositon());
            }
            isListenReadAdPause = false;
        }
    }

    public void prevSentence() {
        if (mTTSPlayer != null) {
            mTTSPlayer.preSentence();
        }
    }

    /**
     * Prefers the real-time start and progress; otherwise it reports the current position with
     * progress 0. Nothing is sent when both are empty.
     */
    public void refreshCurtPosition() {
        if (mInstance != null && mInstance.mTTSData != null) {
            if (!TextUtils.isEmpty(mInstance.mTTSData.getStartPositionRealTime())) {
                mContentManager.onSpeakProgressNotify(mInstance.mTTSData.getStartPositionRealTime(), mInstance.mTTSData.getProgressRealTime());
            } else if (!TextUtils.isEmpty(mInstance.mTTSData.getCurtPos())) {
                mContentManager.onSpeakProgressNotify(mInstance.mTTSData.getCurtPos(), 0);
            }
        }
    }

    /**
     * Order matters: the entry callback hears the exit first. The static status is set to null so
     * isTTSPlay_Pause_StopStatus reports false. The player is then stopped, and the callbacks,
     * delayed runnables, receiver and notification are removed. After this the listener map is
     * null and setPlayProgressListener ignores new keys.
     */
    public void release() {
        TTSEntryCallback entryCallback = mInstance.mTTSData.mEntryCallback;
        if (entryCallback != null) {
            entryCallback.onExitTTS();
        }

        mTTSStatus = null;

        stop(BID.TTSStopBy.menu, true, 2);
  
        Account.getInstance().removeCallback(mAccountChangeCallback);

        IreaderApplication.getInstance().getMainHandler().removeCallbacks(mPendingSaveReadTime);
        IreaderApplication.getInstance().getMainHandler().removeCallbacks(mPendingUploadReadTime);

        AppForegroundTracker.getInstance().unregisterLifeCallback(mOnApplicationLifeCallback);

        uninitTTSBroadcastReceiver();
        clearTTSNotification();
        setTTSListener(null);
        if (mTtsManagerListenerMap != null) {
            mTtsManagerListenerMap.clear();
            mTtsManagerListenerMap = null;
        }

        ITTSStatusListeners.clear();
    }

    public void reloadChapterByCatalogIndex(int catalogIndex) {
        if (mEngineCore != null) {
            mEngineCore.reloadChapterByCatalogIndex(catalogIndex);
        }
    }

    public void removeStatusListener(ITTSStatusListener status) {
        ITTSStatusListeners.remove(status);
    }

    /**
     * Rebuilds the queue around the saved start position from one unit before and one unit from
     * that position onward. Nothing is played when the engine returns nothing or only empty units.
     * Otherwise the queue is replaced with a callback-raising cancel and playback goes through
     * play(), which re-checks the privilege.
     */
    public void replay() {
        String position = mContentManager.mTTSData.getStartPos();

        // 这里是调用C++，可能会堵塞UI线程
        JNIPositionContent[] astNext = mInstance.mEngineManager.getTTSContent(position, LoadDirction.next_here, 1, null);
        JNIPositionContent[] astPre = mInstance.mEngineManager.getTTSContent(position, LoadDirction.pre, 1, null);
        JNIPositionContent[] ast = UtilTools.concat(astPre, astNext);// 向前合并
        if (ast == null) {
            return;
        }
        List<TTSContent> ttsContents = toTTSContent(ast);
        if (ttsContents.isEmpty()) {
            return;
        }

        APP.hideProgressDialog();

        if (mTTSPlayer != null) {
            cancel(true);
            mTTSPlayer.pushContent(ttsContents);
            maybeRequestFocus();
            play();
        }
    }

    /**
     * Returns true when a player exists and the privilege holds, including the case where it only
     * seeks back after an ad tip without calling the player's resume. Returns false without a
     * player, and also without the privilege, after requesting the dialog.
     */
    public boolean resume() {
        if (hasTTSVipPrivilege()) {
            if (mTTSPlayer != null) {
                if (isListenReadAdPause) {
                    TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
                    if (ttsSaveBean != null && !TextUtils.isEmpty(ttsSaveBean.getCurPositon())) {
                        goToPosition(UtilTools.getTTSBeanFromSp().getCurPositon());
                    }
                    isListenReadAdPause = false;
                    return true;
                }

                if (isNeedSetVoice) {
                    isNeedSetVoice = false;
                    String value = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
                    setTTSVoice(value);
                }
                maybeRequestFocus();
                mTTSPlayer.resume();
                return true;
            }
        } else {
            sendVipExpireTTSMsg();
        }
        return false;
    }

    /**
     * Copies the position saved in preferences into the shared start position, which
     * onNeedMoreContent and goToPositionWithCheck read when they load content again.
     */
    public void saveStartPos() {
        if (mContentManager != null) {
            TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
            if (ttsSaveBean != null) {
                mContentManager.mTTSData.setStartPos(ttsSaveBean.getCurPositon());
            }
        }
    }

    public void setCore(EngineBaseCore core) {
        mEngineCore = core;
    }

    /**
     * A null listener removes the key. Calls are ignored after release, because the map is then
     * null.
     */
    public void setPlayProgressListener(Object key, TTSManagerListener ttsManagerListener) {
        if (key == null || mTtsManagerListenerMap == null) {
            return;
        }
        if (ttsManagerListener != null) {
            mTtsManagerListenerMap.put(key, ttsManagerListener);
        } else {
            mTtsManagerListenerMap.remove(key);
        }
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager iReadTaskProgressManager) {
        this.iReadTaskProgressManager = iReadTaskProgressManager;
    }

    public void setTTSListener(TTSListener listener) {
        mTTSListener = listener;
    }

    /**
     * Requires capability bit 8. Type 0 selects local (false) and any other value online (true);
     * the listener is told the same type.
     */
    public void setTTSMode(int type) {
        if (mTTSPlayer == null || (mPlayerFlag & 8) != 8) {
            return;
        }
        clearPlugInVoiceInfo();// 切换云和本地语音都要清除缓存
        mTTSPlayer.setTTSMode(type == 0 ? false : true);
        if (mTTSListener != null) {
            mTTSListener.setTtsMode(type);
        }

    }

    /**
     * The tracker is switched only when the state actually changes. Turning real-time on always
     * resets the accumulated time, even if it was already on, so the 35 s and 65 s save points
     * count again from zero.
     */
    public void setTTSReadDurationRealTimeEvent(boolean realTime) {
        if (mTtsReadDuration != null) {
            if (mTtsReadDuration.isRealTime() != realTime) {//状态不同才触发切换
                mTtsReadDuration.setRealTime(realTime);
            }
            if (realTime) {
                curRealTimeDuration = 0;
            }
        }
    }

    public void setTTSSpeed(int value) {
        if (mTTSPlayer == null || (mPlayerFlag & 4) != 4) {
            return;
        }
        mTTSPlayer.setSpeed(value);
    }

    /**
     * Requires capability bit 2. The sentinel ID is resolved to the first voice of the current
     * mode's list before the player sees it; any exception from the player is logged.
     */
    public void setTTSVoice(String voiceId) {
        if (mTTSPlayer == null || (mPlayerFlag & 2) != 2) {
            return;
        }
        try {
            clearPlugInVoiceInfo();// 切换云和本地语音都要清除缓存
            String fixVoiceId = fixDefaultEmptyVoiceId(voiceId);
            mTTSPlayer.setVoice(fixVoiceId);

        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    public void setTTSVolume(int value) {
        if (mTTSPlayer == null || (mPlayerFlag & 1) != 1) {
            return;
        }
        mTTSPlayer.setVolume(value);

    }

    /**
     * Returns false while a voice resource download is running, or when this call starts one;
     * playback is then not started. Returns true otherwise, including when the plugin load
     * finishes later through the callback, or when a player already exists and only its voice info
     * is cleared.
     */
    public boolean startTTSPlayer(final TTSNotInstallListener ttsNotInstallListener) {

        // 语音资源正在下载或需要下载时，先不启动播放
        if (TTSilentSDownloadManager.getInstance().isDownloading()) {
            return false;
        }

        if (TTSilentSDownloadManager.getInstance().hasPluginUpdate()) {
            if (TTSilentSDownloadManager.getInstance().canDownloadNow()) {
                TTSilentSDownloadManager.getInstance().checkAndDownload();
                return false;
            }
        } else {
            if (TTSilentSDownloadManager.getInstance().needsDownload()
                    && TTSilentSDownloadManager.getInstance().canDownloadNow()) {
                TTSilentSDownloadManager.getInstance().startDownloadIfNeeded();
                return false;
            }
        }

        clearPlugInVoiceInfo();

        // Only loads when no player exists; the shared voice player's component is cleared first.
        // The platform object is created once and reused on later loads.
        if (mTTSPlayer == null) {
            VoicePlayer.getInstance().clearComponent();
            // 反射插件
            ZipPlugin installer = new ZipPlugin("plugin_tts");

            if (mTTSPlatForm == null) {
                mTTSPlatForm = new PlatForm("plugin_tts");
            }

            LOG.D("TTS_check", "startTTSPlayer loadMainClass");
            installer.load(mTTSPlatForm, new PluginCallback() {

                @Override
                public void onNotAllowTraffic() {
                    APP.hideProgressDialog();
                }

                @Override
                public void onPluginFailed() {
                    downloadPluginTTS(ttsNotInstallListener);
                }

                @Override
                public void onPluginIsLoading() {
                    APP.showProgressDialog(getString(R.string.tts_plg_init_progress));
                }

                @Override
                public void onPluginLoadFinish() {

                }

                @Override
                public void onPluginNotSupport() {
                    downloadPluginTTS(ttsNotInstallListener);
                }

                @Override
                public void onPlugingNotInstalled() {
                    downloadPluginTTS(ttsNotInstallListener);
                }

                @Override
                public void onSuccess(Class<?> arg0) {
                    // A successful load still shows the failure toast when initTTSPlugin rejects
                    // the class or the platform has no context.
                    if (!initTTSPlugin(mTTSPlatForm, arg0)) {
                        APP.showToast(R.string.tts_tip_init_tts_fail);
                    }

                }
            });

        }
        return true;
    }

    /**
     * On low system versions a playing player is paused before the stop. The stop itself is
     * skipped when there is no player.
     */
    public void stop(BID.TTSStopBy layer, boolean needCallBack, int resultCode) {
        if (mTTSPlayer != null) {
            if (isTTSStatus(TTSStatus.Play) && UtilTools.isLowVersion()) {
                pause();
            }
            stopTTSPlayer(layer, resultCode);
        }
    }

    /**
     * True only for Play or Pause with a live player; unlike isTTSPlay_Pause_StopStatus, the
     * static status is ignored.
     */
    public boolean isTTSStatus() {
        return mTTSPlayer != null && (mTTSPlayer.getStatus() == TTSStatus.Play || mTTSPlayer.getStatus() == TTSStatus.Pause);
    }

    /**
     * References to the entry's TTSData and EngineManager are captured at construction, so a later
     * replacement of those objects on the entry is not seen here. latestContent lets
     * onSpeakProgress save the position only once per content item.
     */
    class ContentManager implements ITtsPlayListener, ITtsPlayProgressListener {

        TTSData mTTSData = null;
        EngineManager mEngineManager = null;

        TTSContent latestContent;

        public ContentManager() {
            mTTSData = mInstance.mTTSData;
            mEngineManager = mInstance.mEngineManager;
        }

        /**
         * A configured voice not found in the given list is reset to the sentinel, and a null list
         * resets it too. For example, local IDs ["a","b"] with configured "c" become "##_##_##",
         * which setTTSVoice later resolves to "a".
         */
        private void fixTTSVoiceID(String[] localIds, String[] onlineIds, Config_Read configRead) {
            // 配置中的语音ID不在当前语音列表中时，重置为默认ID
            boolean isVoiceLExist = false;
            boolean isVoiceOExist = false;
            if (localIds != null) {
                for (String value : localIds) {
                    if (value.equals(configRead.mTTSVoiceL)) {
                        isVoiceLExist = true;
                        break;
                    }
                }
            }
            if (!isVoiceLExist) {
                configRead.mTTSVoiceL = "##_##_##";
            }

            if (onlineIds != null) {
                for (String value : onlineIds) {
                    if (value.equals(configRead.mTTSVoiceO)) {
                        isVoiceOExist = true;
                        break;
                    }
                }
            }
            if (!isVoiceOExist) {
                configRead.mTTSVoiceO = "##_##_##";
            }
        }

        /**
         * The saved start is where real content resumes after the gold tip: the content's start
         * when loading backwards, its end otherwise. When the tip finishes, onNeedMoreContent sees
         * tip content and loads from that start.
         */
        private void pushGoldTip(LoadDirction direction, TTSContent content, ConfigItem goldConfig) {
            // 先设置当前播放位置
            if (mContentManager != null && mContentManager.mTTSData != null) {
                String startPos = "";
                if (direction == LoadDirction.pre) {
                    startPos = ((TTSPosition) content.mPos).positionStart;
                } else {
                    startPos = ((TTSPosition) content.mPos).positionEnd;
                }
                mContentManager.mTTSData.setStartPos(startPos);
            }
            if (mTTSPlayer != null) {
                //到点给金币的文案
                List<TTSContent> ttsContent = getGoldTip(goldConfig);
                mTTSPlayer.pushContent(ttsContent);
            }
        }

        /**
         * Rebuilds the current position at the start of the current catalog entry and saves it, so
         * the next session starts at that chapter's beginning.
         */
        private void resetPositionToChapterStart() {
            if (mEngineCore == null || mTTSData == null) {
                return;
            }
            String position = mEngineCore.createPositionByCatalog(mTTSData.getCurtCatalogIndexNew(), false);
            mTTSData.setCurtPos(position);
            TTSEntryUtils.saveCurtInstanceBean();
        }

        /**
         * The copy-on-write list lets a listener remove itself during onStateChange without
         * breaking the loop.
         */
        private void sendStatus(TTSStatus status) {
            for (ITTSStatusListener item : ITTSStatusListeners) {
                item.onStateChange(status, getCurBookId());
            }
        }

        /**
         * Only Play maps to 3; every other status, and null, maps to 0.
         */
        private int transPlayerState(TTSStatus status) {
            int state = 0;
            if (status != null && status.equals(TTSStatus.Play)) {
                state = 3;
            }
            return state;
        }

        /**
         * Stop closes the analytics record, gold timing and duration session. Pause does the same
         * but keeps them resumable; if playback was active, it cancels the save chain and
         * schedules the upload 60 s later. Play starts all of them and cancels that upload.
         * Exceptions are logged, so a failure here never blocks the listeners in onStatusChange.
         */
        private void ttsStatisticWhenStatusChanged(TTSStatus status) {
            try {

                switch (status) {
                    case Stop:
                        // 发送神策埋点数据-结束听书
                        if (mBookItem != null) {
                            long current = System.currentTimeMillis();
                            SensorsTracker.trackReadDuration(current, "tts", mBookItem.mBookID + "", mBookItem.mName,
                                    getCurChapterItemId());
                            SensorsTracker.startTime = 0;
                            SensorsTracker.bookId = "";
                            SensorsTracker.bookName = "";

                            SensorsTracker.chapterId = 0;
                        }

                        if (mGoldTiming != null) {
                            mGoldTiming.stop();
                        }

                        if (mTtsReadDuration != null) {
                            mTtsReadDuration.endSession(false);
                        }

                        break;

                    case Pause:
                        // 发送神策埋点数据-暂停听书
                        if (mBookItem != null) {
                            long current = System.currentTimeMillis();
                            SensorsTracker.trackReadDuration(current, "tts", mBookItem.mBookID + "", mBookItem.mName,
                                    getCurChapterItemId());
                            SensorsTracker.isPaused = true;
                        }
                        if (mTtsReadDuration != null) {
                            mTtsReadDuration.pause();
                        }
                        if (mGoldTiming != null) {
                            mGoldTiming.pause();
                        }
                        if (mIsPlaying) {
                            mIsPlaying = false;
                            IreaderApplication.getInstance().getMainHandler().removeCallbacks(mPendingSaveReadTime);
                            IreaderApplication.getInstance().getMainHandler().removeCallbacks(mPendingUploadReadTime);
                            IreaderApplication.getInstance().getMainHandler().postDelayed(mPendingUploadReadTime, 60000);
                        }
                        pauseReadTask();
                        break;
                    case Play:
                        // 发送神策埋点数据-进入听书状态
                        if (mBookItem != null) {
                            SensorsTracker.startTime = System.currentTimeMillis();
                            SensorsTracker.bookId = mBookItem.mBookID + "";
                            SensorsTracker.bookName = mBookItem.mName;
                            SensorsTracker.isPaused = false;
                            SensorsTracker.chapterId = getCurChapterItemId();
                        }
                        dealReadDurationStart();
                        starGoldTiming();
                        mHasFinishPlayLastChapter = false;
                        IreaderApplication.getInstance().getMainHandler().removeCallbacks(mPendingUploadReadTime);
                        IreaderApplication.getInstance().getMainHandler().postDelayed(mPendingSaveReadTime, getPendingSaveReadTimeDelayDuration());
                        mIsPlaying = true;
                        startReadTask();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }

        /**
         * Used for continuing through the book. Delivered content replaces the queue and plays. On
         * failure the player is stopped and the position saved; errcode 510 is handled as the book
         * end, and the position is reset to the chapter start. onLoading only cancels the queue
         * with a callback.
         */
        public GetTTSContentCallback createTTSCallbackByContent() {
            // 按内容续播的回调，只处理返回的内容
            return new GetTTSContentCallback() {

                @Override
                public void onChapDownloadFinish(JNIPositionContent[] content) {
                    if (content == null) {
                        return;
                    }
                    List<TTSContent> ttscontent = toTTSContent(content);
                    if (ttscontent.isEmpty()) {
                        return;
                    }
                    APP.hideProgressDialog();
                    if (mTTSPlayer != null) {
                        cancel(true);
                        mTTSPlayer.pushContent(ttscontent);
                        maybeRequestFocus();
                        play();// 默认播放
                    }
                }

                // A chapter that needs payment pauses playback and saves the position before the
                // purchase guide appears, so listening can continue there after paying.
                @Override
                public void onChapNeedFee(int type, int price) {
                    pause();
                    saveStartPos();
                    VoicePlayer.getInstance().showGuideAndPause(4, true);
                }

                @Override
                public void onFail(int errcode, String errDesc, Object extran) {
                    if (errcode != GetTTSContentCallback.ERROR_USER_CANCEL) {
                        if (errDesc != null && errDesc.length() > 0) {
                            APP.showToast(errDesc);
                        } else {
                            PluginRely.showToast(R.string.str_tts_failed);
                        }
                    }
                    stop(BID.TTSStopBy.notRecord, true, 2);
                    TTSEntryUtils.saveCurtInstanceBean();

                    // Besides notifying onArrivedBookEnd, it exits the instance when the player
                    // page is closed. With the page open, it only records that the last chapter
                    // finished, so closing the page later releases resources.
                    if (errcode == 510) {
                        // 失败就重置掉
                        resetPositionToChapterStart();
                        VoicePlayer.getInstance().showGuideAndPause(5, true);
                        if (mTTSListener != null) {
                            mTTSListener.onArrivedBookEnd();
                        }
                        //播放到书籍末尾，不在播放页时自动退出TTS
                        if (TTSPlayerFragment.sPlayerFragment == null) {
                            TTSEntryUtils.exitInstance();
                        } else {
                            mHasFinishPlayLastChapter = true;
                        }

                    }
                }

                @Override
                public void onLoading() {
                    cancel(true);
                }
            };
        }

        /**
         * Used for user-driven jumps. Missing content or player goes through onFail with code 0
         * and an empty description, which stops playback. Content plays only with the privilege
         * and when the player page does not ask to interrupt. Without the privilege, the position
         * is saved and the membership dialog requested. On errcode 510 the position is not reset.
         */
        public GetTTSContentCallback createTTSCallbackByUI() {
            return new GetTTSContentCallback() {

                @Override
                public void onChapDownloadFinish(JNIPositionContent[] content) {

                    if (content == null || mTTSPlayer == null) {
                        onFail(0, "", null);
                        return;
                    }
                    List<TTSContent> ttscontent = toTTSContent(content);
                    if (ttscontent.isEmpty()) {
                        onFail(0, "", null);
                        return;
                    }
                    APP.hideProgressDialog();
                    if (mTTSPlayer != null) {
                        cancel(true);
                        boolean hasVip = hasTTSVipPrivilege();
                        if (hasVip) {
                            if (TTSPlayerFragment.sPlayerFragment != null
                                    && TTSPlayerFragment.sPlayerFragment
                                    .isNeedInterruptUserAction()) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("TTS_Manager", "在播放页，需要打断听书，所以不播放");
                                }
                                return;
                            }
                            mTTSPlayer.pushContent(ttscontent);
                            maybeRequestFocus();
                            play();// 默认播放
                        } else {
                            saveStartPos();
                            sendVipExpireTTSMsg();
                        }

                        // The playing state is reported only when the privilege held, including
                        // the case where the player page interrupted and nothing was pushed.
                        if (hasVip && mTTSListener != null) {
                            mTTSListener.onTingPlayStateChange(3);
                        }
                    }
                }

                @Override
                public void onChapNeedFee(int type, int price) {
                    pause();
                    saveStartPos();
                    VoicePlayer.getInstance().showGuideAndPause(4, true);
                }

                @Override
                public void onFail(int errcode, String errDesc, Object extran) {
                    if (errcode != GetTTSContentCallback.ERROR_USER_CANCEL) {
                        if (errDesc != null && errDesc.length() > 0) {
                            APP.showToast(errDesc);
                        } else {
                            PluginRely.showToast(R.string.str_tts_failed);
                        }
                    }
                    stop(BID.TTSStopBy.notRecord, true, 2);
                    TTSEntryUtils.saveCurtInstanceBean();

                    if (errcode == 510) {
                        VoicePlayer.getInstance().showGuideAndPause(5, true);
                        if (mTTSListener != null) {
                            mTTSListener.onArrivedBookEnd();
                        }

                        //播放到书籍末尾，不在播放页时自动退出TTS
                        if (TTSPlayerFragment.sPlayerFragment == null) {
                            TTSEntryUtils.exitInstance();
                        } else {
                            mHasFinishPlayLastChapter = true;
                        }


                    }
                }

                @Override
                public void onLoading() {
                    // Loading pauses the player and reports state 1; goToPositionWithCheck reports
                    // the same state before it asks for content.
                    pause();
                    if (mTTSListener != null) {
                        mTTSListener.onTingPlayStateChange(1);
                    }
                }
            };
        }

        public void goToPosition(String position) {
            goToPositionWithCheck(position, false);
        }

        public void goToPositionFromSentenceStart(String position) {
            goToPositionWithCheck(position, true);
        }

        /**
         * Does nothing until the plugin is installed and an engine exists. Without a player, the
         * target becomes the start position and the player is started. With needToSentenceStart,
         * the position moves back to the start of the sentence that contains it. Up to 2 units are
         * then requested with the UI callback; a null result returns here without calling it.
         */
        public void goToPositionWithCheck(String position, boolean needToSentenceStart) {
            if (!isInstalled() || mEngineCore == null) {
                return;
            }

            if (mTTSListener != null) {
                mTTSListener.onTingPlayStateChange(1);
            }

            if (mTTSPlayer == null) {
                mTTSData.setStartPos(position);
                startTTSPlayer(null);
                return;
            }

            GetTTSContentCallback callback = createTTSCallbackByUI();

            if (needToSentenceStart) {
                ZLError error = new ZLError();
                JNIPositionContent[] ttsContents = mEngineCore.getTTSContent(position, error);
                if (ttsContents != null && ttsContents.length > 0) {
                    position = ttsContents[0].posStart;
                }
            }

            // 这里是调用C++，可能会堵塞UI线程
            // 这里从指定位置重新开始播放
            JNIPositionContent[] content = mInstance.mEngineManager.getTTSContent(position, LoadDirction.next_here, 2, callback);
            if (content != null) {
                for (int i = 0, len = content.length; i < len; ++i) {
                    LOG.E(TAG, String.format("goToPosition::%s", content[i].content));
                }
            } else {
                return;
            }
            callback.onChapDownloadFinish(content);
        }

        /**
         * Disables further remind tips and counts this one, so isNeedRemindGetMoreFreeTTSTime
         * stops once the count reaches its limit.
         */
        public void onCompleteRemindGetMoreFreeTTSTimeTip() {
            AudioRecoverUtils.setCanShowRemindGetTTSDurationTip(false);
            addShowRemindGetTTSDurationCounts();
        }

        /**
         * A repeat of the previous object is ignored. Tip content is recorded but neither saved as
         * the position nor marked on the page. Real content saves its start, reports progress 0,
         * then marks the page on the UI thread.
         */
        @Override
        public void onContentChange(TTSContent content) {
            if (content == null || mEngineCore == null) {
                return;
            }

            if (content != mPrettsContent) {
                if (isTipTTSContent(content)) {
                    mPrettsContent = content;
                    return;
                }
                TTSEntryUtils.saveCurtInstanceBean(((TTSPosition) content.mPos).positionStart);
                onSpeakProgress(content, 0);

                // 放到ui线程执行
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TTSPosition pos = (TTSPosition) content.mPos;

                        TTSEntryCallback entryCallback = mTTSData.mEntryCallback;
                        if (entryCallback != null) {
                            String addTTSMarkStartPos = pos.positionStart;
                            int status = entryCallback.addTTSMarkFlipPage(addTTSMarkStartPos, pos.positionEnd, addTTSMarkStartPos);
                            // A flip-page status of 2 marks the unit as crossing a page, so
                            // onSpeakProgress later calls addTTSMarkFlipPage again with the live
                            // position until it returns 3.
                            pos.acrossPage = status == 2;
                        }

                        entryCallback = mTTSData.mEntryCallback;
                        if (entryCallback != null) {
                            entryCallback.addTTSMark(pos.positionStart, pos.positionEnd, true);
                        }

                        mTTSData.mMarkStartPosition = pos.positionStart;
                        mTTSData.mMarkEndPosition = pos.positionEnd;
                    }
                });
            }

            mPrettsContent = content;
        }

        /**
         * When the ad tip finishes, playback stays paused while the red-packet dialog is showing;
         * otherwise playTTS seeks back to the saved position. When the remind tip finishes, it is
         * counted as shown.
         */
        @Override
        public void onContentComplete(TTSContent content) {
            boolean hasVip = hasTTSVipPrivilege();
            boolean isListReadAdTip = isListReadAdTip(content);
            boolean isFreeTTSTimeUseUpTip = isFreeTTSTimeUseUpTip(content);
            boolean needRemindGetMoreFreeTTSTime = isNeedRemindGetMoreFreeTTSTime();
            boolean isRemindGetMoreFreeTTSTimeTipContent = isRemindGetMoreFreeTTSTimeTip(content);

            if (isListReadAdTip) {
                if (AdUtil.isListenReadDialogShow()) {
                    LOG.E("lrAd", "【边听边读】当前边听边读红包在展示可以暂停语音");
                    pause();
                } else {
                    LOG.E("lrAd", "【边听边读】边听边读弹窗还没有播完，就点击关闭按钮，重启tts");
                    playTTS();
                }
            }

            if (isRemindGetMoreFreeTTSTimeTipContent) {
                onCompleteRemindGetMoreFreeTTSTimeTip();
            }
        }

        @Override
        public void onError(ErrorCode code) {
            APP.showToast("error:" + code.name());
        }

        /**
         * On success, the flag and local lists are stored. Online lists come from the listener's
         * cache when there is no network (type -1), and the fresh lists are cached otherwise. The
         * online lists are then filtered and the rest of the setup is posted to the main thread.
         * On failure, the entry callback hears false and any player is stopped. Both paths hide
         * the progress dialog.
         */
        @Override
        public void onInitComplete(boolean isInited, final int playerFlag, String[] voiceIdsLocal, String[] voiceNamesLocal, String[] voiceIdsOnline, String[] voiceNamesOnline) {
            String[] voiceIds = null;
            String[] voiceNames = null;

            if (isInited) {
                mPlayerFlag = playerFlag;
                mVoiceIdsL = voiceIdsLocal;
                mVoiceNamesL = voiceNamesLocal;

                if (mTTSListener != null && Device.getNetType() == -1) {// 无网络时使用缓存的在线语音列表

                    voiceIds = mTTSListener.getVoiceIdsOnline();
                    voiceNames = mTTSListener.getVoiceNamesOnline();
                } else if (mTTSListener != null) {
                    mTTSListener.cacheVoicesOnline(voiceNamesOnline, voiceIdsOnline);
                }

                // Cached lists are used only when both exist and have the same length. For
                // example, three IDs with two names fall back to the fresh lists.
                if (voiceIds == null || voiceNames == null || voiceIds.length != voiceNames.length) {
                    voiceIds = voiceIdsOnline;
                    voiceNames = voiceNamesOnline;
                }
                mVoiceIdsO = voiceIds;
                mVoiceNamesO = voiceNames;

                fixOnlineVoiceIdsAndNames();
                checkSupportOnLine();
                isInitCompletedSuccess = true;
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (mTTSPlayer == null) {
                            APP.showToast(R.string.tts_tip_init_tts_fail);
                            APP.hideProgressDialog();
                            return;
                        }
                        int netWorkType = Device.getNetType();
                        // An online-only player without a network stops at once, without the exit
                        // callback's usual result code.
                        if (isOnlySupportOnline && netWorkType == -1) {
                            APP.showToast("离线语音升级中，请联网使用在线语音");
                            stopTTSPlayer(BID.TTSStopBy.notRecord, 2);
                            return;
                        }

                        TaskMgr.getInstance().addFeatureTask(10);

                        Config_Read configRead = ConfigMgr.getInstance()
                                .getReadConfig();

                        String voiceID;

                        String voiceName = null;

                        String name;

                        // Validation uses the unfiltered lists passed to init, not mVoiceIdsO
                        // after fixOnlineVoiceIdsAndNames.
                        fixTTSVoiceID(voiceIdsLocal, voiceIdsOnline, configRead);
                        if (isOnlySupportOnline) {
                            configRead.mTTSMode = 1;
                            ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(1);
                            if (mTTSListener != null) {
                                mTTSListener.onChangeTTSMode(1);
                            }
                        }

                        // Tracking is set up and switched to real-time before the entry is
                        // announced, so the first save falls at 35 s of playback.
                        initTTSDurationManager();
                        setTTSReadDurationRealTimeEvent(true);

                        if (mTTSListener != null) {
                            mTTSListener.onEnterTTS();
                        }

                        TTSEntryCallback entryCallback = mInstance.mTTSData.mEntryCallback;
                        if (entryCallback != null) {
                            entryCallback.onEnterTTS(true);
                        }
                        VoiceNotificationManager.getInstance().release();
                        PluginRely.startService(1, mContext, null, "com.torbedor.ireader.subscribe.clearnotification");

                        int cureentMode = configRead.mTTSMode;

                        //在线模式，但是无网络，切换到本地
                        if (cureentMode == 1 && netWorkType == -1) {
                            changeTTSToOfflineMode();
                            if (mTTSListener != null) {
                                mTTSListener.onChangeTTSMode(0);
                            }
                            cureentMode = 0;

                            setTTSMode(cureentMode);
                            setTTSSpeed(configRead.mTTSSpeed);
                            setTTSVoice(configRead.mTTSVoiceL);
                            setTTSVolume(100);

                            if (mTTSPlayer != null) {
                                mTTSPlayer.play();
                            }

                            try {
                                mAudioManager
                                        .registerMediaButtonEventReceiver(mMediaButtonReciver);
                            } catch (Exception e) {
                            }

                            mAudioManager.requestAudioFocus(TTSManager.this,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);

                            showTTSNotification();
                            if (TextUtils.isEmpty(configRead.mTTSNameL)) {
                                for (int i = 0; i < mVoiceIdsL.length; ++i) {
                                    if (mVoiceIdsL[i].equals(configRead.mTTSVoiceL)) {
                                        voiceName = mVoiceNamesL[i];
                                        configRead.mTTSNameL = voiceName;
                                        configRead.changeTTSVoiceNameLocalTo(voiceName);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // In the normal path, the voice ID and stored name come from the
                            // current mode. Settings are applied before play, and mode is applied
                            // first, so the voice is set on the matching engine.
                            if (cureentMode == 0) {
                                voiceID = configRead.mTTSVoiceL;
                            } else {
                                voiceID = configRead.mTTSVoiceO;
                            }

                            if (cureentMode == 0) {
                                name = configRead.mTTSNameL;
                            } else {
                                name = configRead.mTTSNameO;
                            }

                            setTTSMode(cureentMode);
                            setTTSSpeed(configRead.mTTSSpeed);
                            setTTSVoice(voiceID);
                            setTTSVolume(100);

                            if (mTTSPlayer != null) {
                                mTTSPlayer.play();
                            }

                            try {
                                mAudioManager
                                        .registerMediaButtonEventReceiver(mMediaButtonReciver);
                            } catch (Exception e) {
                                LOG.e(e);
                            }

                            mAudioManager.requestAudioFocus(TTSManager.this,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);

                            showTTSNotification();
                            // A missing name is looked up by the ID's index in the current mode's
                            // ID array and taken from the name array at the same index, then
                            // written back to the config.
                            if (TextUtils.isEmpty(name)) {
                                String[] ids;
                                if (configRead.mTTSMode == 0) {
                                    ids = mVoiceIdsL;
                                } else {
                                    ids = mVoiceIdsO;
                                }

                                for (int i = 0; i < ids.length; ++i) {
                                    if (ids[i].equals(voiceID)) {
                                        if (configRead.mTTSMode == 0) {
                                            voiceName = mVoiceNamesL[i];
                                            configRead.mTTSNameL = voiceName;
                                            configRead.changeTTSVoiceNameLocalTo(voiceName);
                                        } else {
                                            voiceName = mVoiceNamesO[i];
                                            configRead.mTTSNameO = voiceName;
                                            configRead.changeTTSVoiceNameOnlineTo(voiceName);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                TTSEntryCallback entryCallback = mInstance.mTTSData.mEntryCallback;
                if (entryCallback != null) {
                    entryCallback.onEnterTTS(false);
                }
                if (mTTSPlayer != null) {
                    stopTTSPlayer(BID.TTSStopBy.notRecord, 2);
                    APP.showToast(R.string.tts_tip_init_tts_fail);
                }
            }
            APP.hideProgressDialog();
        }

        /**
         * 总事件处理入口
         */
        @Override
        public void onNeedMoreContent(final LoadDirction pos,
                                      final TTSContent content) {
            // Every flag is computed up front on the calling thread. The order then matters: ad
            // tips load nothing, missing privilege switches to the use-up tip or dialog, a due
            // remind tip replaces content, a gold tip comes before content, and only otherwise is
            // more book text loaded.
            final boolean isCacheTTSContent = isCacheTTSContent(content);
            final boolean isListReadAdTip = isListReadAdTip(content);
            final boolean hasVip = hasTTSVipPrivilege();
            final boolean isFreeTTSTimeUseUpTip = isFreeTTSTimeUseUpTip(content);
            final boolean needRemindGetMoreFreeTTSTime = isNeedRemindGetMoreFreeTTSTime();
            final boolean isRemindGetMoreFreeTTSTimeTipContent = isRemindGetMoreFreeTTSTimeTip(content);
            if (isListReadAdTip) {
                LOG.E("lrAd", "【边听边读】ttsmanager # onNeedMoreContent 边听边读红包 提示音 返回");
                return;
            }
            // Without the privilege, cache content is ignored. If the use-up tip has just played,
            // the queue is cancelled without a callback and the dialog requested; otherwise the
            // use-up tip is queued.
            if (!hasVip) {
                if (isCacheTTSContent) {
                    // 不处理
                } else {
                    // 播放提示音，提示音播完后弹窗
                    if (isFreeTTSTimeUseUpTip) {
                        cancel(false);
                        sendVipExpireTTSMsg();
                    } else {
                        playFreeTTSTimeUseUpTip();
                    }
                }
            } else {
                if (needRemindGetMoreFreeTTSTime) {
                    if (!isCacheTTSContent) {
                        if (content != null) {
                            if (mContentManager != null && mContentManager.mTTSData != null) {
                                String endPos = ((TTSPosition) (content.mPos)).positionEnd;
                                String startPos = endPos;
                                // Loading backwards resumes from the content's start, forwards
                                // from its end; the remind tip is then pushed in place of book
                                // text.
                                if (pos == LoadDirction.pre) {
                                    startPos = ((TTSPosition) (content.mPos)).positionStart;
                                }
                                mContentManager.mTTSData.setStartPos(startPos);
                            }
                        }
                        // This runs on the calling thread, unlike the posted branches below, so
                        // the player is read once and checked before use.
                        ITtsPlay player = mTTSPlayer;
                        if (player != null) {
                            player.pushContent(getRemindGetMoreFreeTTSTimeTip());
                        }
                    }
                } else {
                    if (content != null && !isRemindGetMoreFreeTTSTimeTipContent) {
                        // 达到金币任务时长时，插入领取金币的提示
                        ConfigItem config = AudioRecoverUtils.getPlayGoldTaskConfig();
                        if (config != null) {
                            IreaderApplication.getInstance().getMainHandler().post(() -> pushGoldTip(pos, content, config));
                            return;
                        }
                    }
                    // 加载后续内容
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEngineCore == null || mTTSPlayer == null) {
                                return;
                            }
                            LoadDirction tmpPos = pos;
                            String rePos = null;
                            int chapterLength = 2;

                            // Loading restarts from the saved start position for null content or
                            // tip content. Otherwise backwards loads use the content's start, and
                            // forward loads use its end with direction next. For example, a
                            // finished unit ending at position P loads 2 more units after P.
                            if (content == null) {// 一般只在全部加载时有null
                                tmpPos = LoadDirction.next_here;
                            }
                            if (content == null || isTipTTSContent(content)) {// 出现提示语时，从保存的起始位置加载
                                rePos = mTTSData.getStartPos();
                            } else {
                                if (tmpPos == LoadDirction.pre) {
                                    if (isCacheTTSContent && TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver) {
                                        // 当前是取缓存内容,并且完成标志已置位,不再缓存内容
                                        return;
                                    }
                                    rePos = ((TTSPosition) (content.mPos)).positionStart;
                                } else {// 往后取
                                    if (isCacheTTSContent && TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver) {
                                        // 当前是取缓存内容,并且完成标志已置位,不再缓存下一章内容
                                        return;
                                    }
                                    rePos = ((TTSPosition) (content.mPos)).positionEnd;
                                    tmpPos = LoadDirction.next;
                                }
                            }

                            // No usable position means nothing more can be loaded, so the player
                            // is paused instead of waiting.
                            if (rePos == null || rePos.isEmpty()) {
                                if (mTTSPlayer == null) {
                                    return;
                                }
                                mTTSPlayer.pause();
                                eventPauseOrStop("pause: onNeedMoreContent");
                                return;
                            }

                            // Cache content is loaded without a callback; other loads get the
                            // continue callback for asynchronous chapter downloads, fees and
                            // failures.
                            boolean isNeedCallBack = content != null && "IGNORE_TTS_CANCEL".equals(content.mId) ? false : true;
                            GetTTSContentCallback callback = isNeedCallBack ? createTTSCallbackByContent() : null;

                            // 这里是调用C++，可能会堵塞UI线程
                            JNIPositionContent[] posContent = mEngineManager.getTTSContent(rePos, tmpPos, chapterLength, callback);
                            if (posContent != null) {
                                List<TTSContent> ttscontent = toTTSContent(posContent);// 转换为播放的格式
                                if (!ttscontent.isEmpty()) {
                                    if (mTTSPlayer == null) {
                                        return;
                                    }
                                    mTTSPlayer.pushContent(ttscontent);

                                    // 当添加新内容时，清空播放进度数据
                                    mTTSData.mProgressData = null;
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Position saving runs for every state, once per new content object. Progress to the
         * engine and page is only handled while the status is Play, and that status is checked
         * again on the UI thread because it can change before the posted work runs.
         */
        @Override
        public void onSpeakProgress(final TTSContent content, final float progress) {
            if ((content == null) || (content.mContent == null)) {
                return;
            }

            if (isTipTTSContent(content)) {
                return;
            }

            final int index = Math.round(content.mContent.length() * progress);
            final int curIndex = Math.min(Math.max(0, index),
                    content.mContent.length() - 1);
            if (latestContent != content) {// 不设置多次了
                TTSEntryUtils.saveCurtInstanceBean(((TTSPosition) content.mPos).positionStart);
                latestContent = content;
            }

            if (mTTSStatus != TTSStatus.Play) {// 只接受正常播放的进度通知
                return;
            }

            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (content == null) {
                        return;
                    }

                    if (mTTSStatus != TTSStatus.Play) {
                        return;
                    }
                    // The character index is clamped to the text. For example, 20 characters at
                    // progress 0.5 give 10, while progress 1.0 rounds to 20 and is clamped to 19,
                    // so convertPosition stays inside the unit.
                    final int index = Math.round(content.mContent.length() * progress);
                    final int curIndex = Math.min(Math.max(0, index), content.mContent.length() - 1);
                    // 加上最大值限制，防止位置越界
                    final String curPos = mEngineCore.convertPosition(((TTSPosition) content.mPos).positionStart,
                            curIndex);
                    if (curPos == null || curPos.isEmpty()) {
                        return;
                    }
                    int chapterIndex = mEngineCore.getPositionChapterIndex(curPos);
                    int catalogueIndex = mEngineCore.getPositionCatalogIndex(curPos);
                    boolean catachanged = (catalogueIndex != mTTSData.getCurtCatalogIndex());
                    boolean chapchanged = (chapterIndex != mTTSData.getCurtChapterIndex());
                    mTTSData.setCurtPos(curPos, chapterIndex, catalogueIndex);
                    mTTSData.setStartPositionRealTime(((TTSPosition) content.mPos).positionStart, progress);
                    // Catalog 0 is not reported as a finished chapter. Any catalog change updates
                    // the chapter ID, engine position, saved bean, listeners, duration chapter
                    // (index + 1) and notification, and caches the following chapters.
                    if (catalogueIndex != 0
                            && catachanged
                            && mBookItem != null) {
                        long current = System.currentTimeMillis();
                        SensorsTracker.trackReadDuration(current, "tts", mBookItem.mBookID + "", mBookItem.mName,
                                getCurChapterItemId());
                    }
                    if (catachanged) {
                        SensorsTracker.chapterId = getCurChapterItemId();
                        mEngineCore.onGotoPosition(curPos);
                        TTSEntryUtils.saveCurtInstanceBean();
                        if (mTtsManagerListenerMap != null) {
                            for (TTSManagerListener listener : mTtsManagerListenerMap.values()) {
                                listener.onCatalogIndexChange(catalogueIndex);
                            }
                        }

                        if (mTtsReadDuration != null) {
                            mTtsReadDuration.addChapterId(String.valueOf(catalogueIndex + 1));
                        }
                        showTTSNotification();
                        // 目录变化后继续缓存后面的章节
                        mInstance.mEngineManager.cacheMoreChapter(catalogueIndex);
                    } else if (chapchanged) {
                        mEngineCore.onGotoPosition(curPos);
                    }
                    TTSPosition pos = (TTSPosition) content.mPos;
                    onSpeakProgressNotify(pos.positionStart, progress);

                    TTSEntryCallback entryCallback = mTTSData.mEntryCallback;
                    if (entryCallback != null) {
                        if (pos.acrossPage && !pos.hasAcrossPage) {
                            int status = entryCallback.addTTSMarkFlipPage(pos.positionStart, pos.positionEnd,
                                    curPos);
                            pos.hasAcrossPage = status == 3;
                        }
                    }
                }
            });
        }

        /**
         * 根据当前播放位置计算并通知播放进度
         */
        public void onSpeakProgressNotify(String positionStart, float progress) {
            if (positionStart == null) {
                return;
            }

            TTSData mTTSData = mInstance.mTTSData;
            // 是否重新建立了进度数据
            final boolean curntReplay;
            // 是否定位到进度数据的最后一条
            boolean moveToTail = false;
            int curntHashCode = positionStart.hashCode();// 当前播放位置的hashcode

            // 查找当前播放位置是否已经缓存到播放进度map中
            if ((mTTSData.mProgressData != null && mTTSData.mProgressData.mMap.containsKey(curntHashCode))) {
                curntReplay = false;
            } else {
                mTTSData.mProgressData = null;

                JNIPositionContent[] nextCntArrat = mInstance.mEngineManager.getTTSContent(positionStart,
                        LoadDirction.next_here, 1, null);
                JNIPositionContent[] tmpCntArrat = mInstance.mEngineManager.getTTSContent(positionStart,
                        LoadDirction.pre, 1, null);
                JNIPositionContent[] contentArrat = UtilTools.concat(tmpCntArrat, nextCntArrat);// 向前合并
                if (contentArrat == null) {
                    return;
                }

                // 初始化数据
                mTTSData.mProgressData = mTTSData.new ProgressData();
                mTTSData.mProgressData.mMap = new LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>>(
                        contentArrat.length);
                mTTSData.mProgressData.mLen = 0;

                for (JNIPositionContent content : contentArrat) {
                    mTTSData.mProgressData.mMap.put(content.posStart.hashCode(),
                            Pair.create(content, mTTSData.mProgressData.mLen));
                    mTTSData.mProgressData.mLen += content.content.length();
                }
                mTTSData.mProgressData.mDuration = UtilTools.getWordsPlayTimes(mTTSData.mProgressData.mLen);
                // With nothing after the position, the last window entry is used at progress 1.0,
                // so the bar reaches the end. Otherwise the lookup key becomes the first following
                // unit's start.
                if (nextCntArrat == null) {// 之后没有内容了
                    moveToTail = true;
                } else {
                    curntHashCode = nextCntArrat[0].posStart.hashCode();
                }
                curntReplay = true;
            }

            if (moveToTail && mTTSData.mProgressData.mMap.size() > 0) {
                // 将curntHashcode定位到最后一条记录，并处理当前播放进度为100%
                Map.Entry<Integer, Pair<JNIPositionContent, Integer>> finalRecord = UtilTools
                        .getTail(mTTSData.mProgressData.mMap);
                if (finalRecord != null) {
                    curntHashCode = finalRecord.getKey();
                    progress = 1.0f;
                }
            }

            // A zero total duration skips all notifications, which also avoids dividing by zero.
            if (mTTSData.mProgressData != null && mTTSData.mProgressData.mMap.containsKey(curntHashCode)
                    && mTTSData.mProgressData.mDuration != 0) {
                int tmpCircPos = Math.min(
                        Math.max(0, Math.round(progress * mTTSData.mProgressData.mMap.get(curntHashCode).first.content.length())),
                        mTTSData.mProgressData.mMap.get(curntHashCode).first.content.length());
                mTTSData.mProgressData.mCurtCharIndex = tmpCircPos
                        + mTTSData.mProgressData.mMap.get(curntHashCode).second;
                // 计算当前的播放时间
                mTTSData.mProgressData.mCurtDuration = UtilTools.getWordsPlayTimes(mTTSData.mProgressData.mCurtCharIndex);

                // 当前播放时间与总时长的百分比
                float tmpedComplete = mTTSData.mProgressData.mCurtDuration * 100.0f / mTTSData.mProgressData.mDuration;

                if (mTtsManagerListenerMap != null) {
                    for (TTSManagerListener ttsManagerListener : mTtsManagerListenerMap.values()) {
                        ttsManagerListener.onSpeakProgress(tmpedComplete, mTTSData.mProgressData.mCurtDuration,
                                mTTSData.mProgressData.mDuration, curntReplay);
                    }
                }

                // 进度通知悬浮窗
                FloatWindowHelper.getInstance().onProgressChange(tmpedComplete);

                // 设置了播完本章暂停，且已播放完
                if (TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver && mTTSData.mProgressData.mCurtDuration >= mTTSData.mProgressData.mDuration) {

                    if (mTTSListener != null) {
                        mTTSListener.onTingPlayStateChange(0);
                    }
                    TTSEntryUtils.stopTTS(BID.TTSStopBy.statusbar);
                    PluginRely.setTimeSelectIndex(0);
                    TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver = false;

                    //获取是否有下一章
                    boolean hasNextChapter = true;
                    if (mEngineCore != null) {
                        hasNextChapter = mEngineCore.hasNextChap();
                    }
                    if (TTSPlayerFragment.sPlayerFragment != null) {
                        TTSPlayerFragment.sPlayerFragment.resetTiming();

                        //在播放页时，记录已播放完最后一章
                        if (!hasNextChapter) {
                            mHasFinishPlayLastChapter = true;
                        }
                    } else {
                        if (!hasNextChapter) {
                            //不在播放页且没有下一章，自动退出tts
                            TTSEntryUtils.exitInstance();
                        }
                    }

                }
            }
        }

        /**
         * The static status is stored first, so the statistics, listeners and notification that
         * follow see the new value. The whitelist list always holds four strings: tag, mapped
         * state, book ID and chapter index.
         */
        @Override
        public void onStatusChange(TTSStatus status) {
            mTTSStatus = status;
            ttsStatisticWhenStatusChanged(status);
            if (mTTSListener != null) {
                mTTSListener.onStateChange(status);
            }
            //告诉界面要更新状态
            sendStatus(status);

            TTSEntryCallback entryCallback = mTTSData.mEntryCallback;
            if (entryCallback != null) {
                entryCallback.onStateChange(status);
            }

            ArrayList<String> ttsList = new ArrayList<>();
            ttsList.add("payload_update_unlock_time_count_down_status");
            ttsList.add(String.valueOf(transPlayerState(status)));
            ttsList.add(String.valueOf(mBookItem.mBookID));
            ttsList.add(String.valueOf(mTTSData.getCurtChapterIndex()));

            TtsFreeDurationManager.getInstance().updateWhitelist(ttsList);

            AudioPlayEntryUtils.onTtsStatusChanged(status, mBookItem.mBookID, mBookItem.mName, mBookItem.mType);
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateTTSNotification();
                }
            });
        }

        /**
         * Cancels without a callback before queuing the use-up tip. When the tip finishes and more
         * content is needed, isFreeTTSTimeUseUpTip sends onNeedMoreContent to the dialog instead
         * of replaying the tip.
         */
        public void playFreeTTSTimeUseUpTip() {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mTTSPlayer == null) {
                        return;
                    }
                    saveStartPos();
                    cancel(false);
                    mTTSPlayer.pushContent(getFreeTTSTimeUseUpTip());
                    if(mTTSPlayer!=null) {//返回时可能mTTSPlayer为空！
                        mTTSPlayer.play();
                    }
                }
            });
        }

        /**
         * Unlike the use-up and ad tips, this cancels with a callback before queuing the remind
         * tip.
         */
        public void playRemindOpenVipTip() {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mTTSPlayer == null) {
                        return;
                    }
                    saveStartPos();
                    cancel(true);
                    mTTSPlayer.pushContent(getRemindGetMoreFreeTTSTimeTip());
                    if(mTTSPlayer != null) {//返回时可能mTTSPlayer为空！
                        mTTSPlayer.play();
                    }
                }
            });
        }

    }
}
