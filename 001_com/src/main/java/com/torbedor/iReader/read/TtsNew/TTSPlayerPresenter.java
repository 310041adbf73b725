/*
 * Drives the text-to-speech player page. Book data comes from the fragment arguments. The
 * presenter either reuses the global TTSEntryUtils instance or creates one and opens the book
 * asynchronously, then feeds the fragment through BindFunData fields it observes. onCreate builds
 * those fields and the ad loaders, onViewCreated chooses the book and instance, and initOnBookSuc
 * wires the manager's state and progress callbacks, starts or resumes playback and launches the
 * config, fee, cloud-progress and download-status loads. User actions such as chapter jumps,
 * seeking, skipping, play and pause, chapter download and VIP purchase go through guard checks and
 * then to the shared TTS manager. Feed and patch ad loaders, free-listening timer state and
 * analytics events share this state, and releaseResource detaches the observers and decides
 * whether the engine instance is released or left running.
 */
package com.torbedor.iReader.read.TtsNew;

import app.ixbebex.IxbeBexDownloadTask;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.cloud.CloudSync;
import app.privilege.TtsFreeDurationManager;
import app.reading.net.ReadFeeLoader;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginBase;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.ZipPlugin;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.fetcher.FeedAdLoader;
import com.torbedor.iReader.read.TtsNew.fetcher.SoundConfigFetcher;
import com.torbedor.iReader.read.TtsNew.fetcher.TTSFetcher;
import com.torbedor.iReader.read.TtsNew.listener.TTSListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSManagerListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSNetListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSNotInstallListener;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.read.TtsNew.utils.BindFunData;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.TTSDownloadUtil;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.fetcher.VipFetcher;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.torbedor.iReader.core.ebk3.ChapDownloadProgressListener;
import com.torbedor.iReader.core.ebk3.ChapDownloadProgress;
/**
 * Receives the sound configuration through onSuccess and onFailure as
 * SoundConfigFetcher.IConfigListener, and serves the feed-ad card through the TtsPlayPresenter
 * methods at the end of the class.
 */
public class TTSPlayerPresenter extends FragmentPresenter<TTSPlayerFragment> implements SoundConfigFetcher.IConfigListener, TtsPlayPresenter {
    private static final String TAG = "TTS_PlayerPage";
    public static String TTS_OPEN_SCREEN = "tts_open_screen";
    public static String TTS_OPEN_BEAN_DATA = "tts_open_bean_data";
    public static String TTS_OPEN_BOOKPATH = "tts_open_bookpath";
    public static String TTS_FROM_DOWNLOAD = "tts_from_download";
    public static String TTS_CLOSE_POSITION = "tts_close_with_position";
    /**
     * initTtsPlugStatus compares the installed plugin_tts version with this value; an installed
     * plugin below 42.0 goes down the not-installed path, which downloads the plugin again.
     */
    private static final double MIN_TTS_SUPPORT_VERSION = 42.0;

    /**
     * Filled only by the TTS listener's cacheVoicesOnline callback and handed back through
     * getVoiceIdsOnline and getVoiceNamesOnline, so both stay null until the manager caches a
     * list.
     */
    private String[] mVoiceIdsOnline;
    private String[] mVoiceNamesOnline;
    public BaseBook mBook;
    public EngineBaseCore mCore;
    private VipFetcher mVipFetcher; // VIP网络接口
    private VipBean mVipData; // vip信息
    public int mCurPlayDuration = -1;
    /**
     * Makes sure one cloud restore response raises the progress dialog at most once; doSynchCloud
     * resets it per response and handleAlertCloudSys sets it before its position checks.
     */
    private boolean mHasHandleCloudSys;
    /**
     * Either the existing global TTSEntryUtils or a new one built in onViewCreated; initOnBookSuc
     * may register it globally, and releaseResource may release it and set it to null.
     */
    public TTSEntryUtils mInstance = null;
    /**
     * Written by Progresser.onCatalogIndexChange on the main thread; onClickEvent reports it plus
     * one as chapters_id, so index 0 is sent as 1.
     */
    public int mCurChapterId;
    /**
     * Set to true in onCreate and required by canLoadPatchAd before a patch ad may load.
     */
    private boolean isPlayerVisibleChange;// 播放器页面是否可见
    private AdVideoStatusListener mAdVideoStatusListener;

    private ReadFeeLoader mFeeInfoFetcher = new ReadFeeLoader();
    private ReadUiBean mFeeInfo;

    /**
     * Comes from the arguments, or else from the running instance or SharedPreferences;
     * updateTtsSaveBean replaces it only with a bean for the same book id and file path.
     */
    private TTSSaveBean mBookBean = null;
    /**
     * isShouldDirectReturnBook reads this field and mOpenBookPath to decide whether leaving the
     * page hands a result back to the reader screen instead of opening a new one.
     */
    private String mOpenScreenName = null;
    private String mOpenBookPath = null;
    /**
     * First entry of the last cloud restore result; onSynchroDialogDismiss clears it so a
     * dismissed dialog cannot be shown again from stale data.
     */
    private BookNoteData mCRestoreRsp;
    private TTSFetcher mFetcher;
    /**
     * Carries the asynchronous chapter-list result from loadChapterList; its forever-observer is
     * removed in releaseResource.
     */
    MsgLiveData<ArrayList<ChapterItem>> mMsgChapterList;
    Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>> mObserverChapterList;

    /**
     * Reports the asynchronous open-book progress for a newly created instance; what codes 1, 2
     * and 3 are handled in onViewCreated.
     */
    MsgLiveData<Object> mMsgOpenBook;
    Observer<MsgLiveData.MsgData<Object>> mObserverOpenBook;
    public BindFunData<ArrayList<ChapterItem>> mLiveChapterItemList;

    /**
     * Holds the chapter index last reported by download progress; starts at 0.
     */
    public BindFunData<Integer> mLiveProcessCatalogIndex;
    public BindFunData<Integer> mLiveCurtCatalogIndex;// 当前章节的index
    public BindFunData<String> mLiveChapterName;// 章节名称
    public BindFunData<Integer> mLiveCurtSpeedIndex;// 当前速度的index
    public BindFunData<Integer> mLivePlayState;// 播放状态
    public BindFunData<String> mLiveVoiceName;//音色
    public BindFunData<TTSPlayPage.VoicePlay> mLiveHeaderData;// 头部模块
    public BindFunData<TTSPlayPage.FeedAdBean> mFeedAdBean;// 广告数据
    public BindFunData<TTSPlayPage.RecommendBean> mLiveSimilarityBookBean;// 相似推荐
    public BindFunData<TTSPlayPage.OtherInfo> mOtherInfo;// other信息

    public Bundle ttsTacticBundle;

    /**
     * Copied from TTSSaveBean.isForbid in setHeaderData; together with mBook.isTtsAllowed it
     * blocks playback actions and forces the generic voice label.
     */
    private boolean isForbid;// 当前书籍是否禁听

    /**
     * Stays null until the config fetch returns; onFailure stores an empty bean, so
     * loadConfigFinish turns true on both outcomes.
     */
    private SoundConfigBean mConfigBean;//配置
    private FeedAdLoader mFeedAdLoader;//信息流广告
    private FeedAdLoader mPatchAdLoader;
    private SoundConfigFetcher mConfigFetcher = new SoundConfigFetcher(this);//配置拉取器
    private boolean isPatchAdVisible;
    private boolean isFeedAdClosed;

    /**
     * Set from the patch-ad listener when a load made with a status listener succeeds or fails.
     */
    private boolean mPatchLoaded;
    /**
     * Set by the view when it evaluated patch-ad loading before the config arrived; the config
     * callbacks then ask the view to try again.
     */
    private boolean hasJudgeLoadPatchAdBeforeLoadedConfig;
    /**
     * Once true, canLoadPathAdRightNow returns true without reading the config's listening time.
     */
    private boolean hasJudgeLoadPatchAdAfterLoadedConfig;


    /**
     * Created lazily by their getters and shared by startDownloadChap and
     * handleIxbeBexDownloadFromPurchased, so both download paths report into the same progress
     * handling.
     */
    private IxbeBexDownloadTask.ProgressListener mIxbeBexDownloadListener;
    private TaskObserver mIxbeBexDownloadObserver;

    // 听书免广倒计时
    public long remainCountDownTime;

    /**
     * Makes the "get_Item" unlock-timer exposure event fire once; onClockTimerFinish resets it so
     * the next timer run reports again.
     */
    public boolean hasExposeUnlockTimer;
    /**
     * Read from the private bundle in onViewCreated; when true, initOnBookSuc starts the cloud
     * progress restore.
     */
    private boolean needSynchroServerReadPos;
    /**
     * Set once any chapter list is posted; for type 24 books handleAlertCloudSys waits for it
     * before showing the progress dialog.
     */
    private boolean mSerializedEpubChapListOk;

    //解锁视频返回广告墙参数
    private volatile boolean showAdWall;
    private volatile Bundle replyBundle;

    public TTSPlayerPresenter(TTSPlayerFragment baseView) {
        super(baseView);
    }


    /**
     * Sets up the bottom feed-ad loader for the "PLAYEBOTTOM" slot. Success clears the loading
     * flag and inserts a card through fetchFeedAdSucc; failure only clears the flag, so no card
     * appears. mFeedAdBean is created here because fetchFeedAdSucc writes to it.
     */
    private void initFeedAd() {
        mFeedAdLoader = new FeedAdLoader("PLAYEBOTTOM");

        mFeedAdLoader.setLoadListener(new FeedAdLoader.LoadFeedAdListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "【听书底部广告】听书页底部广告加载成功，插入广告");
                }
                setFeedAdLoading(false);
                fetchFeedAdSucc();
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoCompleted() {

            }

            @Override
            public void onFail() {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "【听书底部广告】听书页底部广告加载失败，本次不插入听书底部广告");
                }
                setFeedAdLoading(false);
            }
        });

        mFeedAdBean = new BindFunData<>();
    }


    /**
     * Creates the "PLAYERPATCH" loader and asks for its ad tactic with the view's activity, so the
     * view must be attached. onCreate passes a null status listener, so a tactic result only
     * configures the loader and never marks an ad as loaded.
     */
    private void initPatchAd(AdLoadStatusListener loadStatusListener) {

        mPatchAdLoader = new FeedAdLoader("PLAYERPATCH");
        mPatchAdLoader.setLoadListener(getPatchLoadListener(loadStatusListener));
        mPatchAdLoader.getAdTactic(getView().getActivity());
    }


    /**
     * Builds the patch-ad listener. Strategy values in a success bundle are copied into the
     * loader, and with a status listener present the ad is marked loaded and the listener told.
     * Video start and completion go to mAdVideoStatusListener.
     */
    private FeedAdLoader.LoadFeedAdListener getPatchLoadListener(final AdLoadStatusListener loadStatusListener) {
        return new FeedAdLoader.LoadFeedAdListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                setPatchAdLoading(false);

                // A missing bundle skips the strategy copy but still reaches the loaded
                // notification below.
                if (bundle != null) {
                    boolean adType = bundle.getBoolean("AD_TYPE_VIDEO");//是否是视频广告
                    boolean showCountDown = bundle.getBoolean("SHOW_AD_COUNT_DOWN");//是否展示倒计时
                    int interruptNum = bundle.getInt("SHOW_AD_INTERRUPT_LISTEN_NUM");
                    int intervalTime = bundle.getInt("SHOW_AD_INTERVAL_TIME");
                    String patchShowScene = bundle.getString("SHOW_AD_SHOWING_TIMING");

                    long minReadTime = bundle.getLong("SHOW_AD_READ_TIME");
                    long singleBookReadTime = bundle.getLong("SHOW_AD_READ_TIME_SINGLEBOOK");

                    if (null != mPatchAdLoader) {
                        mPatchAdLoader.setInterruptNum(interruptNum);
                        mPatchAdLoader.setShowingTime(patchShowScene);
                        mPatchAdLoader.setIntervalTime(intervalTime);
                        mPatchAdLoader.setPatchVideoAd(adType);
                        mPatchAdLoader.setShowCountDown(showCountDown);
                        mPatchAdLoader.setReadTime(minReadTime);
                        mPatchAdLoader.setSingleBookReadTime(singleBookReadTime);
                    }

                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "有声书贴片策略返回 "
                                + "\n======================= 贴片视频广告 ========================"
                                + "\n是否展示倒计时  ： " + showCountDown
                                + "\n贴片广告是否是视频类广告  ： " + adType
                                + "\n" + "第 " + interruptNum + " 次视频广告后打断听书" + "\n"
                                + "间隔时间  ： " + intervalTime + "\n"
                                + "展示场景  ： " + patchShowScene + "\n"
                                + "最低阅读时长  ： " + minReadTime + "\n"
                                + "单本书阅读时长  ： " + singleBookReadTime + "\n"
                                + "=================================================================");
                    }
                }

                // A null listener is the tactic request from onCreate, which must not set
                // mPatchLoaded.
                if (loadStatusListener != null) {
                    setPatchLoaded(true);
                    loadStatusListener.onAdLoadedSuccess();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "听书页贴片广告 本次拉取广告成功");
                    }
                }

            }

            @Override
            public void onVideoStart() {
                if (null != mAdVideoStatusListener) {
                    mAdVideoStatusListener.onVideoStart();
                }
            }

            @Override
            public void onVideoCompleted() {
                if (null != mAdVideoStatusListener) {
                    mAdVideoStatusListener.onVideoCompleted();
                }
            }

            // Besides reporting the failure, clears the ad-pause flag so listening is not left
            // held by an ad that will never show.
            @Override
            public void onFail() {
                setPatchAdLoading(false);

                if (loadStatusListener != null) {
                    setPatchLoaded(false);
                    loadStatusListener.onAdLoadedFail();
                }
                setAdPauseListen(false);
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "听书页贴片广告 本次加载广告失败 听书页不展示贴片广告");
                }
            }
        };

    }

    /**
     * Converts task progress for updateChapDownloadProgress, passing currentChapId minus one as
     * the progress index: a current id of 8 reports 7. The type 24 branch of
     * invalidateChapDownloadProgress uses the same offset.
     */
    private IxbeBexDownloadTask.ProgressListener getIxbeBexDownloadListener() {
        if (mIxbeBexDownloadListener == null) {
            mIxbeBexDownloadListener = new IxbeBexDownloadTask.ProgressListener() {
                @Override
                public void onEventProgress(IxbeBexDownloadTask.ChapProgress progress, boolean isEnd) {
                    updateChapDownloadProgress(isEnd, progress.endChapId, progress.startChapId, progress.currentChapId - 1);
                }
            };
        }
        return mIxbeBexDownloadListener;
    }

    /**
     * Reacts only to failed tasks, hiding any progress dialog and showing the failure toast;
     * success is left to the progress listener.
     */
    private TaskObserver getIxbeBexDownloadObserver() {
        if (mIxbeBexDownloadObserver == null) {
            mIxbeBexDownloadObserver = new TaskObserver() {
                @Override
                public void update(TaskObservable o, boolean success, Object value) {
                    if (!success) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return mIxbeBexDownloadObserver;
    }

    /**
     * 加载配置信息
     */
    private void loadConfigInfo() {
        // Fetches the sound config for the current book id with the "book" type; the result comes
        // back through onSuccess or onFailure. Before a book is loaded, getBookId yields "0".
        if (mConfigFetcher == null) {
            return;
        }
        mConfigFetcher.fetcherConfig(getBookId(), "book");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The patch loader is created before the live fields so its tactic request starts as early
        // as possible; it needs the view's activity.
        super.onCreate(savedInstanceState);
        // 初始化广告
        initPatchAd(null);

        setPlayerVisibleChange(true);
        mLiveCurtSpeedIndex = new BindFunData<>();
        mLiveProcessCatalogIndex = new BindFunData<>();
        // The catalog indexes start at 0 and the chapter list starts empty, so observers bound
        // before the book opens already have values to render.
        mLiveProcessCatalogIndex.setValue(0);
        final TTSPlayPage.VoicePlay header = new TTSPlayPage.VoicePlay();
        mLiveHeaderData = new BindFunData<>();
        mLiveHeaderData.setValue(header);
        mLiveChapterName = new BindFunData<>();
        mLiveVoiceName = new BindFunData<>();
        mLiveChapterItemList = new BindFunData<>();
        mLiveChapterItemList.setValue(new ArrayList<>());
        mLiveCurtCatalogIndex = new BindFunData<>();
        mLiveCurtCatalogIndex.setValue(0);
        mLivePlayState = new BindFunData<>();

        //相似推荐
        mFetcher = new TTSFetcher();
        mLiveSimilarityBookBean = new BindFunData<>();
        //信息流广告
        initFeedAd();
        mOtherInfo = new BindFunData<>();
        // Marks the app as being in a reading page for the continue-reading helper.
        com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper.setInReadPage(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Compares the shelf flag stored in the header with the current shelf state, so a shelf
        // change made while the page was in the background shows on return.
        if (isViewAttached() && null != mBook && mLiveHeaderData != null && mLiveHeaderData.getValue() != null) {
            boolean inShelf = mLiveHeaderData.getValue().isInBookShelf;
            boolean newInShelf = getIsInBookShelf(mBook);

            if (inShelf != newInShelf) {
                getView().updateShelfStatus(newInShelf);
            }
        }
        //进入听书页事件
        enterPageEvent();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mFeedAdLoader) {
            mFeedAdLoader.destroy();
        }

        if (null != mPatchAdLoader) {
            mPatchAdLoader.destroy();
        }

        setAdPauseListen(false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The private bundle under TTS_VOICE_FIX_KEY is passed on to mInstance.init and also
        // carries the server-position sync flag.
        Bundle privateBundle = null;
        if (getView() != null && getView().getArguments() != null) {
            mBookBean = (TTSSaveBean) getView().getArguments().getSerializable(TTS_OPEN_BEAN_DATA);
            mOpenScreenName = getView().getArguments().getString(TTS_OPEN_SCREEN, null);
            mOpenBookPath = getView().getArguments().getString(TTS_OPEN_BOOKPATH, null);
            privateBundle = getView().getArguments().getBundle(CONSTANT.TTS_VOICE_FIX_KEY);
            if (privateBundle != null) {
                needSynchroServerReadPos = privateBundle.getBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, false);
            }
        }
        boolean isForcePlay = true;
        // An explicit bean means a forced open. A running instance is released when its manager is
        // not ready or it plays another file; for the same file it is only stopped with notRecord
        // and then reused.
        if (mBookBean != null) {
            if (TTSEntryUtils.getInstance() != null) {
                if (TTSEntryUtils.getInstance().mTtsManager != null && !TTSEntryUtils.getInstance().mTtsManager.isTTSReady()) {
                    TTSEntryUtils.releaseInstance();
                } else if (!TTSEntryUtils.getInstance().mTTSData.mOpenBean.getFilePath().equals(mBookBean.getFilePath())) {
                    TTSEntryUtils.releaseInstance();
                } else {
                    //先停止当前播放
                    TTSEntryUtils.stopTTS(BID.TTSStopBy.notRecord);
                }
            }
        } else {
            // Without a bean the page reopens the current session, taking the bean from the
            // running instance or else from SharedPreferences. It does not force play, and it
            // finishes when no bean can be found.
            isForcePlay = false;
            if (TTSEntryUtils.getInstance() != null) {
                mBookBean = TTSEntryUtils.getTTSCurtBean();
            } else {
                mBookBean = UtilTools.getTTSBeanFromSp();
            }

            if (mBookBean == null) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
        }

        // A surviving global instance already holds the opened book, so initialisation continues
        // right away with the running voice; a new instance has to open the book first.
        if (TTSEntryUtils.getInstance() != null) {
            mInstance = TTSEntryUtils.getInstance();
            mInstance.init(mBookBean, privateBundle);
            setHeaderData(mInstance.mTTSData.mBook, mBookBean, true);
            initOnBookSuc(isForcePlay);
        } else {
            mInstance = new TTSEntryUtils();
            if (!mInstance.init(mBookBean, privateBundle)) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
            setHeaderData(mInstance.mTTSData.mBook, mBookBean, false);

            mMsgOpenBook = new MsgLiveData<>();
            final boolean finalIsForcePlay = isForcePlay;
            mObserverOpenBook = new Observer<MsgLiveData.MsgData<Object>>() {
                @Override
                public void onChanged(MsgLiveData.MsgData<Object> bean) {
                    // what 2 shows a progress dialog, 1 hides it and continues with the captured
                    // force-play flag, and 3 shows the error message, or a generic toast when it
                    // is empty, and closes the page.
                    switch (bean.what) {
                        case 2:
                            APP.showProgressDialog("");
                            break;
                        case 1:
                            APP.hideProgressDialog();
                            initOnBookSuc(finalIsForcePlay);
                            break;
                        case 3:
                            if (bean.errMsg == null || bean.errMsg.isEmpty()) {
                                PluginRely.showToast(R.string.str_tts_failed);
                            } else {
                                PluginRely.showToast(bean.errMsg);
                            }
                            if (isViewAttached()) {
                                getView().finish();
                            }
                            break;
                    }
                }
            };
            // observeForever ties the observer to no lifecycle owner, so releaseResource must
            // remove it.
            mMsgOpenBook.observeForever(mObserverOpenBook);
            mInstance.mEngineManager.openBook(mMsgOpenBook);
        }
    }

    /**
     * 设置头部模块数据
     */
    private void setHeaderData(BaseBook book, TTSSaveBean bean, boolean useCurVoice) {
        if (bean == null || book == null) {
            return;
        }
        TTSPlayPage.VoicePlay header = new TTSPlayPage.VoicePlay();
        header.bookId = bean.getBookID();
        header.bookName = book.getBookItem().mName;
        header.bookCoverUrl = bean.getBookCoverPath();
        header.chapterName = bean.getCurChapterName();
        if (header.chapterName == null) {
            header.chapterName = "";
        }
        header.isInBookShelf = getIsInBookShelf(book);
        isForbid = header.isForbidTTS = bean.isForbid();
        initTimerInfo(header);
        mLiveHeaderData.setValue(header);
        mLiveChapterName.setValue(header.chapterName);
        if (useCurVoice) {
            getView().notifyVoiceName(getCurVoiceStr());
        } else {
            getView().notifyVoiceName(getTTSVoiceName(ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1));
        }
    }

    /**
     * Mode 1 reads the online voice name, any other value the local one. An empty name falls back
     * to getCurVoiceStr, and the generic label is returned when the name is still empty, the
     * manager is missing or not ready, or the book is forbidden.
     */
    private String getTTSVoiceName(int mode) {
        String name;
        if (mode == 1) {
            name = ConfigMgr.getInstance().getReadConfig().mTTSNameO;
        } else {
            name = ConfigMgr.getInstance().getReadConfig().mTTSNameL;
        }
        if (TextUtils.isEmpty(name)) {
            name = getCurVoiceStr();
        }
        return TextUtils.isEmpty(name) || getTTSManager() == null || !getTTSManager().isTTSReady() || isForbid
                ? "机器朗读" : name;
    }

    /**
     * Requires mInstance to hold an opened book; a missing book or core closes the page. Order
     * matters: the screen data and listeners are bound before any play or resume, so the first
     * state callbacks already reach the live fields.
     */
    public void initOnBookSuc(boolean isForcePlay) {
        mBook = mInstance.mTTSData.mBook;
        mCore = mInstance.mEngineManager.mBaseCore;
        if (mBook == null || mCore == null) {
            PluginRely.showToast(R.string.str_tts_failed);
            if (isViewAttached()) {
                getView().finish();
            }
            return;
        }
        initScreenData();
        mInstance.mTtsManager.setPlayProgressListener(this, new Progresser());
        initTTSListener();
        // When forcing play with this instance already global and the plugin ready, an unready
        // manager is started, and a paused session of the same book is resumed and shown as
        // playing (3). Otherwise the instance becomes global and plugin installation is checked
        // unless the book is forbidden.
        if (isForcePlay) {
            if (mInstance == TTSEntryUtils.getInstance() && isTTSPlayerReady()) {
                if (!mInstance.mTtsManager.isTTSReady()) {
                    tryToStartTTS(null);
                } else if (TTSEntryUtils.isCurrentTTSPause(mBookBean.getFilePath(), mBookBean.getBookID())) {
                    mInstance.mTtsManager.resume();
                    mLivePlayState.postValue(3);
                }
            } else {
                TTSEntryUtils.setInstance(mInstance);
                if (!isForbidTTSRead()) {
                    initTtsPlugStatus();
                }
            }
        } else {
            // Without forcing, the instance only becomes global, and the page mirrors the current
            // state: 3 while playing, otherwise 4 plus a refresh of the current position.
            TTSEntryUtils.setInstance(mInstance);
            if (TTSEntryUtils.isTTSPlaying()) {
                mLivePlayState.postValue(3);
            } else {
                mLivePlayState.postValue(4);
                mInstance.mTtsManager.refreshCurtPosition();
            }
        }
        loadConfigInfo();
        //读取章节消费信息
        loadFeeInfo(getBookId(), getCurChapterItemId());

        // The second argument is true exactly when no chapter is left to download; for example, a
        // book with missing chapters gets "下载" and false.
        boolean has = hasNeedDownChap();
        //更新下载章节ui状态
        invalidateDownloadStatus(has ? "下载" : "已下载", !has);
        // A forbidden book stops here, so the preview toast, cloud sync, upgrade toast and
        // read-task fetch are all skipped.
        if (!mBook.isTtsAllowed()) {//禁听
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }

        if (mCore.isHtmlFeePageCur()) {//预览
            APP.showToast(R.string.book_pre_read_tts);
        }
        //判断是否需要同步服务器阅读进度
        if (needSynchroServerReadPos) {
            doSynchCloud();
        }
        // The plugin-upgrade toast is shown once and then switched off in the download manager.
        if (TTSilentSDownloadManager.getInstance().isSilentToastEnabled()) {
            APP.showToast("语音朗读插件已完成升级");
            TTSilentSDownloadManager.getInstance().setSilentToastEnabled(false);
        }

        if (mView != null) {
            mView.fetcherReadTask();
        }
    }

    /**
     * The chapter name is filled only when the header left it as an empty string; a null engine
     * name becomes "版权信息". The chapter list is loaded on a later pass of the view's handler, and
     * similar books and download, seek-bar and shelf states are refreshed at once.
     */
    private void initScreenData() {
        if (!isViewAttached()) {
            return;
        }
        if (mLiveChapterName.getValue() != null && mLiveChapterName.getValue().isEmpty()) {
            String chapterName = mCore.getChapterNameCur() == null ? "版权信息" : mCore.getChapterNameCur();
            mLiveChapterName.setValue(chapterName);
        }
        mLiveCurtSpeedIndex.postValue(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                // The message observer is created once, because loadChapterList may deliver the
                // list later through mMsgChapterList (what 1) instead of returning it.
                if (mMsgChapterList == null) {
                    mMsgChapterList = new MsgLiveData<>();
                    mObserverChapterList = new Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>>() {
                        @Override
                        public void onChanged(MsgLiveData.MsgData<ArrayList<ChapterItem>> data) {
                            if (data != null && data.what == 1 && data.value != null) {
                                if (mLiveChapterItemList != null) {
                                    mSerializedEpubChapListOk = true;
                                    mLiveChapterItemList.postValue(data.value);
                                }
                                if (mLiveCurtCatalogIndex != null) {
                                    mLiveCurtCatalogIndex.postValue(mBook.getCurChapIndex());
                                }
                            }
                        }
                    };
                    mMsgChapterList.observeForever(mObserverChapterList);
                }
                // A non-null return is a synchronous result; both paths set
                // mSerializedEpubChapListOk and post the list with the book's current chapter
                // index.
                ArrayList<ChapterItem> list = mBook.loadChapterList(false, mMsgChapterList);
                if (list != null) {
                    if (mLiveChapterItemList != null) {
                        mSerializedEpubChapListOk = true;
                        mLiveChapterItemList.postValue(list);
                    }
                    if (mLiveCurtCatalogIndex != null) {
                        mLiveCurtCatalogIndex.postValue(mBook.getCurChapIndex());
                    }
                }
            }
        });
        fetchSimilarityBooks();
        if (isViewAttached()) {
            getView().initDownloadStatus();
            getView().updateSeekBarStatus();
            getView().updateAddShelfStatus();
        }
    }

    /**
     * Results are applied on the UI thread only while the view is attached; a null bean leaves the
     * previous value, and failures are ignored.
     */
    public void fetchSimilarityBooks() {
        mFetcher.fetchSimilarityBooks(String.valueOf(mBookBean.getBookID()),
                new TTSNetListener<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo>() {
                    @Override
                    public void onSuccess(final TTSPlayPage.RecommendBean similarityBookBean, final TTSPlayPage.OtherInfo otherInfo) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isViewAttached() || getView() == null) {
                                    return;
                                }
                                if (similarityBookBean != null) {
                                    mLiveSimilarityBookBean.setValue(similarityBookBean);
                                }
                                if (otherInfo != null) {
                                    mOtherInfo.setValue(otherInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    /**
     * cloudsys
     */
    private void doSynchCloud() {
        //需要同步云端进度
        CloudSync.getInstance().startRestore(mCore, mBook.getBookItem().mID, new CloudNoteBookCallback() {
            @Override
            public void onError(int errCode) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 请求失败 " + errCode);
                }
            }

            @Override
            public void onFinish(ArrayList data) {
                int size = (data == null) ? 0 : data.size();
                if (mCore == null || mBook == null || size <= 0) {
                    return;
                }
                mCRestoreRsp = (BookNoteData) data.get(0);
                //重置弹窗标记
                mHasHandleCloudSys = false;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAlertCloudSys();
                    }
                });
            }
        });
    }

    /**
     * cloudsys
     * 弹窗同步云端进度
     */
    private void handleAlertCloudSys() {
        //引擎为空 或者 服务端返回的进度信息为空
        if (mCore == null || mCRestoreRsp == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 引擎为空 或者 服务端返回的进度信息为空 不弹窗提示");
            }
            return;
        }
        if (mHasHandleCloudSys) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 已经弹窗提示过了，不弹窗提示");
            }
            return;
        }

        // For type 24 books the chapter list loads asynchronously, so the dialog waits until a
        // list has been posted; the flag stays false so a later call can still show it.
        if (isSerializedEpub() && !mSerializedEpubChapListOk) {
            //精装书异步加载，目录列表是否有返回
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: epub精装连载且目录列表还未成功注入，不弹窗提示");
            }
            return;
        }
        // Set before the position checks, so a response rejected as temporary, empty, on the
        // current page or not ahead is never checked again.
        mHasHandleCloudSys = true;
        //临时章节位置 不需要弹窗提示
        if (mCore.isTempChapterPosition(mCRestoreRsp.readPosition)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度是临时章节，不弹窗提示");
            }
            return;
        }

        //empty 不需要弹窗提示
        if (StringUtil.isEmpty(mCRestoreRsp.readPosition) || StringUtil.isEmpty(mCore.getPosition())) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 empty 或者 引擎获取当前进度是 empty 不弹窗提示");
            }
            return;
        }

        //如果服务端返回的进度就是当前页 不需要提醒
        if (mCore.isPositionInCurPage(mCRestoreRsp.readPosition)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 就在当前页 不弹窗提示");
            }
            return;
        }

        // Only a negative comparison of the current and server positions reaches the dialog; a
        // result of 0 or 1 ends here.
        if (core.comparePosition(mCore.getPosition(), mCRestoreRsp.readPosition) >= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 和当前进度位置对比后不需要弹窗 不弹窗提示");
            }
            return;
        }

        // The shared global flag keeps this dialog from stacking on another global dialog; it is
        // set when shown and cleared in onSynchroDialogDismiss.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 已经弹出全局弹窗情况下，此次不提示进度弹框 不弹窗提示");
            }
            return;
        }
        if (!isViewAttached()) return;

        Context context = getView().getContext();
        BottomDialogContentView rootView = new BottomDialogContentView(context);
        String chapterName = mCore.getChapterNameByPosition(mCRestoreRsp.readPosition);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "handleAlertCloudSys: rsp.mReadpostion:" + mCRestoreRsp.readPosition + " chapName:" + chapterName);
        }
        if (StringUtil.isEmpty(chapterName)) {
            chapterName = APP.getString(R.string.chap_name_none);
        }
        final String desc = String.format(APP.getString(R.string.read_percent_synchro_desc_sound), chapterName);
        // When the server position falls in the chapter now playing, a fixed same-chapter prompt
        // replaces the formatted chapter-name text.
        rootView.updateDescText(chapterName.equals(getCurChapterName()) ? "检测到你上次听书进度为本章节其他位置，是否继续上次进度播放？" : desc, "取消", "确定");
        rootView.updateTitle("上次进度提醒");

        final Dialog mSynchroDialog = ZYDialog.newDialog(context)
                .setTheme(R.style.tts_bottom_Dialog)
                .setWindowFormat(android.graphics.PixelFormat.TRANSLUCENT)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)        // 设置窗口背景色
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();

        rootView.setListener(new CheckDialogListener() {
            @Override
            public void onClickClose(View v) {
                if (mSynchroDialog != null && mSynchroDialog.isShowing()) {
                    mSynchroDialog.dismiss();
                }
                SensorsDataHelper.trackDialogClick("播放器听书进度弹框", "播放器听书进度弹框", "关闭");

            }

            @Override
            public void onClickLeftBtn(View v) {
                if (mSynchroDialog != null && mSynchroDialog.isShowing()) {
                    mSynchroDialog.dismiss();
                }

                SensorsDataHelper.trackDialogClick("播放器听书进度弹框", "播放器听书进度弹框", "取消");

            }

            @Override
            public void onClickRightBtn(View v) {
                if (mSynchroDialog != null && mSynchroDialog.isShowing()) {
                    mSynchroDialog.dismiss();
                }
                // Confirming jumps playback to the server position, but only while the view and
                // manager still exist.
                if (isViewAttached() && mInstance != null && mInstance.mTtsManager != null) {
                    mInstance.mTtsManager.goToPosition(mCRestoreRsp.readPosition);
                }
                SensorsDataHelper.trackDialogClick("播放器听书进度弹框", "播放器听书进度弹框", "确认");
            }
        });

        // Every way of closing the dialog goes through this listener, so the global flag and
        // stored response are always cleared.
        mSynchroDialog.setOnDismissListener(dialog -> onSynchroDialogDismiss(dialog));
        mSynchroDialog.setContentView(rootView);
        mSynchroDialog.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        SensorsDataHelper.trackDialogShow("播放器听书进度弹框", "播放器听书进度弹框");
    }

    /**
     * cloudsys
     */
    private void onSynchroDialogDismiss(DialogInterface dialog) {
        GlobalFieldRely.isShowingGlobalDialog = false;
        mCRestoreRsp = null;
    }

    /**
     * Maps manager states to the play-state codes used on this page: Inited becomes 1 after a 1000
     * ms delay, Pause 4, Play 3 and Stop 0; other states are ignored. Plugin play states from
     * onTingPlayStateChange are posted unchanged.
     */
    private void initTTSListener() {
        if (mInstance == null || mInstance.mTtsManager == null) {
            return;
        }

        mInstance.mTtsManager.setTTSListener(new TTSListener() {
            @Override
            public void onStateChange(TTSStatus status) {
                if (getView() == null) return;
                switch (status) {
                    // The seek bar is refreshed on the main thread because the callback may arrive
                    // on another thread.
                    case Inited:
                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().updateSeekBarStatus();
                                }
                            }
                        });

                        mLivePlayState.postValue(1, 1000L);
                        break;
                    case Pause:
                        mLivePlayState.postValue(4);
                        break;
                    case Play:
                        mLivePlayState.postValue(3);
                        break;
                    case Stop:
                        mLivePlayState.postValue(0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEnterTTS() {
                if (getView() == null) return;
                getView().notifyVoiceName(getCurVoiceStr());
            }

            @Override
            public void onExitTTS(int state) {

            }

            @Override
            public void onChangeTTSMode(int mode) {
                if (getView() == null) return;

                getView().refreshWindowVoiceStatus(mode);
                getView().notifyVoiceName(getCurVoiceStr());
            }

            @Override
            public void setTtsSource(String oldPath) {
            }

            @Override
            public void setTtsMode(int modeNum) {

            }

            @Override
            public void cacheVoicesOnline(String[] voiceNames, String[] voiceIds) {
                mVoiceIdsOnline = voiceIds;
                mVoiceNamesOnline = voiceNames;
            }

            @Override
            public String[] getVoiceNamesOnline() {
                return mVoiceNamesOnline;
            }

            @Override
            public String[] getVoiceIdsOnline() {
                return mVoiceIdsOnline;
            }

            @Override
            public void onTingPlayStateChange(int playState) {
                mLivePlayState.postValue(playState);
            }

            // At the book end the progress bar and stored character index go back to 0 over the
            // same total duration.
            @Override
            public void onArrivedBookEnd() {
                if (!isViewAttached()) return;

                if (mInstance != null && mInstance.mTTSData != null && mInstance.mTTSData.mProgressData != null) {
                    getView().bindPlayPosition(0, mInstance.mTTSData.mProgressData.mDuration);
                    mInstance.mTTSData.mProgressData.mCurtCharIndex = 0;
                }
            }
        });
    }

    /**
     * Type 24 books are the ones handled as SerializedEpubBook in the download code.
     */
    private boolean isSerializedEpub() {
        return mBook != null && mBook.getBookItem() != null
                && mBook.getBookItem().mType == 24;
    }

    /**
     * True when the page was opened from Activity_BookBrowser_TXT for the same file; leaving then
     * returns the position as a result instead of launching the reader again.
     */
    private boolean isShouldDirectReturnBook() {
        return !TextUtils.isEmpty(mOpenScreenName) && mOpenScreenName.endsWith("Activity_BookBrowser_TXT")
                && mBook != null && mBook.getBookItem() != null && mOpenBookPath.equals(mBook.getBookItem().mFile);
    }

    /**
     * Reads the global instance, so TTSEntryUtils.getInstance() must be non-null. Returns the
     * 0-based chapter id plus one as text, e.g. id 4 gives "5", or "-1" when the current catalog
     * item is not a ChapterItem.
     */
    public String getCurChapterItemId() {
        Object obj = TTSEntryUtils.getInstance().mEngineManager.mBaseCore.getCatalogItemCur();
        return String.valueOf(obj instanceof ChapterItem ? ((ChapterItem) obj).getId() + 1 : -1);
    }

    /**
     * Returns true and shows a dialog when a chapter download for this book is still running, so
     * the caller holds off leaving. Without a book item, the path falls back to the presenter's
     * hash code and the task key uses "0". Footer index 1 dismisses; 12 cancels the task, flags
     * the view and leaves the listening page.
     */
    public boolean onCacheDownloadAlert() {
        BaseBook book = mBook;
        BookItem item = book == null ? null : book.getBookItem();
        final String path = item == null ? String.valueOf(this.hashCode()) : item.mFile;
        final String taskKey = SerializedEpubHelper.ixbeBexTaskKey1(item == null ? "0" : "" + item.mBookID);
        if (isSerializedEpub() ? ReadOrderTaskManager.getInstance().hasTask(taskKey) : EBK3ChapDownloadKey.getInstance().isKeyDownloading(path)) {
            APP.showDialog(
                    getView().getString(R.string.exit_reading),  // 标题
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int index, Object msg) {
                            if (index == 1) {
                                return;
                            } else if (index == 12) {
                                // 取消下载
                                if (isSerializedEpub()) {
                                    ReadOrderTaskManager.getInstance().cancelTask(taskKey);
                                } else {
                                    EBK3ChapDownloadKey.getInstance().cancelKeyDownload(path);
                                }
                                getView().mIsCancelDownload = true;
                                //退出听书页
                                getView().exitListen();
                            }
                        }
                    },
                    null);
            return true;
        }
        return false;
    }

    /**
     * Fetches the patch ad with scene "5", then jumps to the catalog entry. Tapping the chapter
     * already marked current while it plays does nothing, so playback is not restarted.
     */
    public void onGotoChapter(int curIndex) {
        if (checkIsInValid()) {//目录跳转
            return;
        }

        if (isViewAttached()) getView().fetchPatchAd("5");
        if (mLiveCurtCatalogIndex != null) {
            if (mLiveCurtCatalogIndex.getValue() != null) {
                if (mLiveCurtCatalogIndex.getValue() == curIndex) {
                    if (TTSEntryUtils.getInstance().mTtsManager.isTTSStatus(TTSStatus.Play)) {//如果点击当前播放中的目录，则不需重新播放
                        return;
                    }
                }
            }
        }

        String pos = mInstance.mEngineManager.createPositionByCatalog(curIndex);
        mInstance.mTtsManager.goToPosition(pos);
    }

    /**
     * Index 0 shows the first-chapter toast; a null previous position leaves playback unchanged
     * and sends no click event.
     */
    public void onPlayPrevious() {
        if (checkIsInValid()) {//上一章
            return;
        }
        if (isViewAttached()) getView().fetchPatchAd("5");
        if (mInstance.mTTSData.getCurtCatalogIndex() == 0) {
            APP.showToast(R.string.tts_already_is_first_chapter);
            return;
        }

        String pos = mInstance.mEngineManager.getPrevCatalogPosition();
        if (pos == null) {
            return;
        }
        onClickEvent("上一章");
        mInstance.mTtsManager.goToPosition(pos);
    }

    /**
     * When the remaining free time is under the configured unlock limit, the unlock sheet opens;
     * otherwise a toast shows the remaining hours.
     */
    public void onClickUnLockBtn() {
        if (!isViewAttached()) return;
        eventUnlockTimer("click_Item");
        if (isUnLock(getRemainFreeTTSDuration())) {
            getView().showUnlockBottomView(true);
        } else {
            APP.showToast("还可听" + UtilTools.millisecondsConvertToHours(getRemainFreeTTSDuration()) + "小时，快去听书吧～～");
        }
    }


    /**
     * The last index is chapter count minus one; e.g. with 120 chapters, index 119 shows the
     * last-chapter toast.
     */
    public void onPlayNext() {
        if (checkIsInValid()) {//下一章
            return;
        }

        if (isViewAttached()) getView().fetchPatchAd("5");
        int size = mBook.getChapterCount();
        if (mInstance.mTTSData.getCurtCatalogIndex() == size - 1) {
            APP.showToast(R.string.tts_already_is_last_chapter);
            return;
        }
        String pos = mInstance.mEngineManager.getNextCatalogPosition();
        if (pos == null) {
            return;
        }
        onClickEvent("下一章");
        mInstance.mTtsManager.goToPosition(pos);
    }

    /**
     * Needs a non-zero content length; the percent is scaled to a character index, e.g. 0.25 of
     * mLen 8000 seeks to character 2000.
     */
    public void onStopTrackingTouch(float percent) {
        if (isViewAttached() && isTTSPlayerReady() && mInstance != null && mInstance.mTTSData != null
                && mInstance.mTTSData.mProgressData != null && mInstance.mTTSData.mProgressData.mLen != 0) {
            TTSData data = mInstance.mTTSData;
            Util.timeToMediaString((long) (data.mProgressData.mDuration * percent));
            onClickEvent("听书进度条");
            onPlayTTSByCharIndex(data, Math.round(percent * data.mProgressData.mLen));
        }
    }

    /**
     * 开启/关闭语音朗读菜单
     */
    public void openVoiceMenu() {
        if (checkIsInValid()) {
            return;
        }
        getView().openVoiceMenu();
    }

    /**
     * Moves ahead by the number of characters read in 15000 ms at the current speed, unless a
     * patch video ad blocks user actions.
     */
    public void onPlayForward() {
        TTSData data = beforeRewindOrForward();
        if (data == null) {
            return;
        }
        if (isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return;
        }
        onPlayTTSByCharIndex(data, data.mProgressData.mCurtCharIndex + UtilTools.getTimesPlayWordsWithSpeed(15000));
        onClickEvent("后退15秒");
    }

    /**
     * Moves back by the characters of 15000 ms at the current speed; onPlayTTSByCharIndex clamps a
     * negative result to 0.
     */
    public void onPlayRewind() {
        TTSData data = beforeRewindOrForward();
        if (data == null) {
            return;
        }
        if (isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return;
        }
        onPlayTTSByCharIndex(data, data.mProgressData.mCurtCharIndex + UtilTools.getTimesPlayWordsWithSpeed(-15000));
        onClickEvent("前进15秒");
    }

    /**
     * Returns the TTS data only when the book may be read aloud, the plugin is ready, the view is
     * attached and progress data with non-zero length exists. An unready plugin starts the install
     * check, and each failure returns null.
     */
    private TTSData beforeRewindOrForward() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return null;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return null;
        }

        if(!isViewAttached()) return null;

        TTSData data = mInstance.mTTSData;
        if (data.mProgressData == null || data.mProgressData.mLen == 0) {
            return null;
        }
        return data;
    }

    /**
     * Clamps the index into 0..mLen, finds the content block holding it, turns it into an engine
     * position, jumps there and saves the bean.
     */
    private void onPlayTTSByCharIndex(TTSData data, int curtCharIndex) {
        data.mProgressData.mCurtCharIndex = Math.min(Math.max(0, curtCharIndex), data.mProgressData.mLen);

        // mMap keeps insertion order with ascending start offsets, so the loop keeps the last
        // block whose start is at or before the index. With blocks starting at 0, 120 and 200,
        // index 150 selects the block at 120.
        Iterator<Map.Entry<Integer, Pair<JNIPositionContent, Integer>>> iterator = data.mProgressData.mMap.entrySet().iterator();
        Map.Entry<Integer, Pair<JNIPositionContent, Integer>> first = null;
        while (iterator.hasNext()) {
            Map.Entry<Integer, Pair<JNIPositionContent, Integer>> item = iterator.next();
            if (item.getValue().second > data.mProgressData.mCurtCharIndex) {
                break;
            }
            first = item;
        }

        // No block is found when the map is empty or its first start lies after the index; the
        // seek is then dropped.
        if (first == null) {
            return;
        }
        core engineCore = mInstance.mEngineManager.baseCore();

        // 相对first的偏移量 然后计算在txt中的偏移量
        int offSet = Math.min(Math.max(0, data.mProgressData.mCurtCharIndex - first.getValue().second), first.getValue().first.content.length() - 1);

        data.mProgressData.mCurtDuration = UtilTools.getWordsPlayTimes(data.mProgressData.mCurtCharIndex);

        TTSPlayerFragment fragment = getView();
        if (fragment == null) {
            return;
        }
        fragment.bindPlayPosition(data.mProgressData.mCurtDuration, data.mProgressData.mDuration);
        //根据偏移量计算当前播放的字符
        String pos = engineCore.convertPosition(first.getValue().first.posStart, offSet);
        if (pos != null) {
            data.setCurtPos(pos);
            mInstance.mTtsManager.goToPosition(pos);
            TTSEntryUtils.saveCurtInstanceBean();
        }
    }


    /**
     * Ignores beans for another book id or file path, so a late update from a different book
     * cannot replace this page's bean.
     */
    public void updateTtsSaveBean(TTSSaveBean bookBean) {
        if (bookBean != null && mBookBean != null) {
            String mPath = bookBean.getFilePath();
            if (bookBean.getBookID() != mBookBean.getBookID() || !mBookBean.getFilePath().equals(mPath)) {
                return;
            }
            mBookBean = bookBean;
        }
    }

    /**
     * Any JSON error is swallowed, so a failed analytics payload never interrupts the menu action.
     */
    public void onMenuWindowEvent(String eventName, String position, String button) {
        try {
            JSONObject data = new JSONObject();
            data.put("block", "弹窗");
            data.put("position", position);
            data.put("content", "听书业务");
            data.put("button", button);
            data.put("item_id", getBookId());
            data.put("chapters_id", getCurChapterItemId());
            SensorsDataHelper.trackEvent(eventName, data);
        } catch (Exception e) {
        }
    }

    public void onBackPress() {
        // Listening held by an ad is resumed before leaving. When returning to the reader, -1 is
        // Activity.RESULT_OK and the current position travels in TTS_CLOSE_POSITION.
        if (isAdPauseListen()) {
            restartListen();
        }
        if (APP.getCurrActivity() != null && mInstance != null && mInstance.mTTSData != null && isShouldDirectReturnBook()) {
            Intent data = new Intent();
            data.putExtra(TTS_CLOSE_POSITION, mInstance.mTTSData.getCurtPos());
            getView().setResult(-1, data);
        }
    }

    public void onOpenBook() {
        if (APP.getCurrActivity() == null) {
            return;
        }

        if (!isViewAttached() || mBook == null) {
            return;
        }

        if (mInstance == null || mInstance.mTTSData == null) {
            return;
        }
        onClickEvent("阅读原文");
        // From the reader for the same file, the page returns the position and closes. Otherwise a
        // file on disk is opened at the position, and a book with no local file goes through
        // BookOpener by book id with the position in the bundle.
        if (isShouldDirectReturnBook()) {
            Intent data = new Intent();
            if (ABTestUtil.isReadOptimizeOpen() && ABTestUtil.isReadInitMakeFirst()) {
                data.putExtra(Activity_BookBrowser_TXT.KEY_SHOW_BOOK_READ_INIT_MAKE_FIRST, true);
            }
            data.putExtra(TTS_CLOSE_POSITION, mInstance.mTTSData.getCurtPos());
            getView().setResult(-1, data);
            getView().finish();
        } else {
            if (FILE.isExist(mBook.getBookItem().mFile)) {
                openBookToPosition(APP.getCurrActivity(), mBook.getBookItem().mFile, mInstance.mTTSData.getCurtPos(), !getIsInBookShelf(mBook));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(Activity_BookBrowser_TXT.KEY_EXT_PARAM_POSITION, mInstance.mTTSData.getCurtPos());
                if (ABTestUtil.isReadOptimizeOpen() && ABTestUtil.isReadInitMakeFirst()) {
                    bundle.putBoolean(Activity_BookBrowser_TXT.KEY_SHOW_BOOK_NEED_OPTIMIZE, false);
                    bundle.putBoolean(Activity_BookBrowser_TXT.KEY_SHOW_BOOK_READ_INIT_MAKE_FIRST, true);
                }
                BookOpener.openBook(getBookId_Int(), bundle);
            }
        }
    }

    /**
     * Launches the reader for a local file at the given position; callers pass true for
     * isAskSdCardBook when the book is not on the shelf.
     */
    private static void openBookToPosition(
            Activity activity, String path, String position, boolean isAskSdCardBook) {
        Intent intent = new Intent();
        intent.setClass(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, path);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_EXT_PARAM_POSITION, position);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_ASK_SD_CARD_BOOK, isAskSdCardBook);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_SHOW_BOOK_NEED_OPTIMIZE, false);
        if (ABTestUtil.isReadOptimizeOpen() && ABTestUtil.isReadInitMakeFirst()) {
            intent.putExtra(Activity_BookBrowser_TXT.KEY_SHOW_BOOK_READ_INIT_MAKE_FIRST, true);
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test", "openAct: " + Log.getStackTraceString(new Throwable()));
        }
        activity.startActivity(intent);
    }

    /**
     * Removes the forever-observers and view bindings first so no callback reaches a dead view. An
     * instance that is not the global one is released outright when there is no manager, the
     * release is forced or auto-release is off. When auto-release applies, exitInstance runs
     * instead.
     */
    public void releaseResource(boolean isForceRelease) {
        if (mInstance == null) return;

        if (mMsgChapterList != null && mObserverChapterList != null) {
            mMsgChapterList.removeObserver(mObserverChapterList);
        }
        if (mMsgOpenBook != null && mObserverOpenBook != null) {
            mMsgOpenBook.removeObserver(mObserverOpenBook);
        }

        if (mLiveHeaderData != null) {
            mLiveHeaderData.setBindFun(null);
            mLiveHeaderData = null;
        }

        if (mLiveChapterItemList != null) {
            mLiveChapterItemList.setBindFun(null);
            mLiveChapterItemList = null;
        }

        if (mInstance.mTtsManager != null) {
            mInstance.mTtsManager.setTTSListener(null);
            mInstance.mTtsManager.setPlayProgressListener(this, null);
        }

        if (mLiveCurtCatalogIndex != null) {
            mLiveCurtCatalogIndex.setBindFun(null);
            mLiveCurtCatalogIndex = null;
        }

        setReadTaskProgressManager(null);
        //自动释放资源
        if (mInstance.mTtsManager == null
                || isForceRelease
                || !mInstance.mTtsManager.needAutoReleaseResourceWhenCloseTTSPage()) {
            if (mInstance != TTSEntryUtils.getInstance()) {
                // The global instance is never released here, so background playback continues
                // after the page closes.
                if (mInstance != null && mInstance.mTtsManager != null && mInstance.mEngineManager != null) {
                    mInstance.mTtsManager.release();
                    mInstance.mEngineManager.release();
                    mInstance = null;
                }
            }
        } else {
            TTSEntryUtils.exitInstance();
        }
    }

    public void addToBookShelf(boolean added) {
        if (getView() != null) {
            getView().addBookShelf(added);
        }
    }

    /**
     * Inserts the book item into the database and records the add with ChapterRecBookManager;
     * returns false without a loaded book or attached view.
     */
    public boolean add2Bookshelf() {
        if (mBook == null || !isViewAttached()) {
            return false;
        }
        DBAdapter.getInstance().insertBook(mBook.getBookItem());
        ChapterRecBookManager.getInstance().fixAddShelf(getBookId_Int(), true);
        return true;
    }

    /**
     * 检测是否禁听阶段
     */
    public boolean isForbidTTSRead() {
        // Stays false until both book and engine are loaded, so early taps are not rejected as
        // forbidden.
        return mBook != null && mCore != null && (isForbid || !mBook.isTtsAllowed());
    }

    /**
     * Reads the id from the saved bean as an int with 0 as default, while getBookId reads the
     * loaded book item and returns "0" as text.
     */
    public int getBookId_Int() {
        return mBookBean == null ? 0 : mBookBean.getBookID();
    }

    public String getBookId() {
        return mBook == null || mBook.getBookItem() == null ? "0" : String.valueOf(mBook.getBookItem().mBookID);
    }

    private int getListenBookId() {
        if (mBook != null && mBook.getBookItem() != null) {
            return mBook.getBookItem().mBookID;
        }
        return 0;
    }

    public boolean getIsInBookShelf(BaseBook book) {
        if (book == null) {
            return false;
        }
        return PluginRely.isExistInBookshelf(book.getBookItem().mFile, book.getBookItem().mBookID);
    }

    /**
     * Starts the plugin check instead of buying when the book is allowed but the plugin is not
     * ready.
     */
    public void onBuyClick() {
        if (!isForbidTTSRead() && !isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (isViewAttached()) {
            fetchBuy();
        }
    }

    /**
     * The first call builds the fetcher and requests VIP data for the global instance's book and
     * the current chapter; later calls reuse mVipData. A failed request shows the plain package
     * order.
     */
    public void fetchBuy() {
        if (mVipData == null) {
            if (mVipFetcher == null) {
                VipFetcher.Callback2 callback = new VipFetcher.Callback2() {
                    // 页面拉取信息失败
                    @Override
                    public void onLoadFail() {
                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showVipBuy(null);

                            }
                        });
                    }

                    // 页面完成信息
                    @Override
                    public void onLoadSuccess(VipBean vip) {
                        mVipData = vip;
                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showVipBuy(mVipData);

                            }
                        });
                    }
                };
                mVipFetcher = new VipFetcher(callback);
            }
            if (isViewAttached()) {
                getView().showProgressDialog("请求中...");
            }
            mVipFetcher.fetch(String.valueOf(TTSEntryUtils.getInstance().mTTSData.mOpenBean.getBookID()), getCurChapterItemId());
        } else {
            showVipBuy(mVipData);
        }

    }

    /**
     * An SVIP offer with vBuy 1 takes precedence over a normal VIP offer; without either, or
     * without data, the package order opens at 0.
     */
    public void showVipBuy(VipBean vipBean) {
        if (getView() == null) {
            return;
        }
        if (vipBean == null) {
            getView().onPackOrder(0);
        } else {
            if (vipBean.svip != null && vipBean.svip.vBuy == 1) {
                getView().showVipDialog(true, vipBean.svip.isVipUser, vipBean.svip.isVipBook);
            } else if (vipBean.vBuy == 1) {
                getView().showVipDialog(false, vipBean.isVipUser, vipBean.isVipBook);
            } else {
                getView().onPackOrder(0);
            }
        }
    }

    /**
     * 初始化定时器相关数据
     */
    public void initTimerInfo(TTSPlayPage.VoicePlay header) {
        ttsTacticBundle = VideoAdHelper.getTtsVideoUnlockData();
        if (ttsTacticBundle == null) {// 未配置时不展示定时器
            header.isShowTimer = false;
            header.canUnlock = true;
            header.remainFreeTime = 0;
        } else {
            boolean needShowTimer = AudioRecoverUtils.isShowTimerLayout();
            long remainFreeTime = 0;
            if (needShowTimer) {
                remainFreeTime = getRemainFreeTTSDuration();
                header.canUnlock = isUnLock(remainFreeTime);
            }
            header.isShowTimer = needShowTimer;
            header.remainFreeTime = remainFreeTime;
        }
    }

    /**
     * Converts the remaining time to minutes and compares it with the bundle's maximum unlockable
     * duration: with a limit of 120, a remainder of 90 minutes allows unlocking and 150 does not.
     * No bundle means false.
     */
    public boolean isUnLock(long remainFreeTime) {
        if (ttsTacticBundle == null) {
            return false;
        }
        int maxUnLockTime = ttsTacticBundle.getInt("param_tts_video_max_had_unlockduration", 0);
        long time = UtilTools.convertToMinutes(remainFreeTime);
        return time < maxUnLockTime;
    }

    /**
     * Synchronized with updateAdWallParam so both fields are read as one pair.
     */
    public synchronized boolean canGoAdWall() {
        return showAdWall && replyBundle != null;
    }

    /**
     * 开始下载章节
     */
    public void startDownloadChap(int nums) {
        if (mBook == null) return;
        onClickEvent("下载");
        BookItem item = mBook.getBookItem();
        int bookId = item.mBookID;
        boolean hasTask;
        if (item.mType == 24) {//连载显示下载章节
            hasTask = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey1("" + bookId));
            if (!hasTask) {
                hasTask = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey2("" + bookId));
            }
        } else {
            hasTask = EBK3ChapDownloadKey.getInstance().isKeyDownloading(item.mFile);
        }
        if (hasTask) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }
        if (mBook instanceof Ebk3Book || mBook instanceof SerializedEpubBook) {
            int startIndex = mBook.getCurChapIndex();    //  开始响应下载的位置
            // 找到第一个需要下载的章节
            for (; startIndex < mBook.getChapterCount(); startIndex++) {
                boolean needDownload = item.mType == 24
                        ? ((SerializedEpubBook) mBook).isCatalogMissing(startIndex)
                        : ((Ebk3Book) mBook).isChapNeedDownload(startIndex);
                if (needDownload) {
                    break;
                }
            }

            // Turns the 0-based index into the 1-based start the download requests expect. If
            // chapters 3 and 4 are present and 5 is missing, the start is 6; with nothing missing
            // the start is chapter count plus one.
            startIndex += 1;

            if (item.mType == 24) {
                // 精装
                IxbeBexFeeInfo ebk3FeeInfo = new IxbeBexFeeInfo();
                ebk3FeeInfo.bookId = bookId;
                ebk3FeeInfo.bookName = item.mName;
                ebk3FeeInfo.startIndex = startIndex;
                String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
                // Users without the listening privilege are limited to nums chapters: start 6 and
                // nums 10 give an end of 15, and nums 0 or less downloads only the start chapter.
                if (!TtsFreeDurationManager.getInstance().isPrivilegedWithOption(false, true)) {
                    ebk3FeeInfo.onlyEndIndex = ebk3FeeInfo.startIndex + (nums > 0 ? nums - 1 : 0);
                }
                FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, url, ebk3FeeInfo, getIxbeBexDownloadObserver(), getIxbeBexDownloadListener());
            } else {
                // Other book types download keys from the start chapter through the last chapter
                // of the book.
                EBK3ChapDownloadKey.getInstance().downloadKey(bookId, startIndex, item.mFile, mBook.getChapterCount());
            }
        }
    }

    /**
     * 是否有未下载章节
     */
    public boolean hasNeedDownChap() {
        if (mBook == null) {
            return false;
        }
        return Util.hasNeedDownChap(mBook);
    }

    /**
     * 获取视图宽度
     */
    public int getWidth() {
        if (isViewAttached()) {
            return getView().getWidth();
        }
        return 0;
    }

    /**
     * Returns false for a forbidden book or a missing manager; pauseTTS below pauses without the
     * forbidden check or toast.
     */
    public boolean onTTSPause() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        if (mInstance != null && mInstance.mTtsManager != null) {
            mInstance.mTtsManager.pause();
            return true;
        }
        return false;
    }

    public void pauseTTS() {
        if (mInstance != null && mInstance.mTtsManager != null) {
            mInstance.mTtsManager.pause();
        }
    }


    /**
     * A manager that is not yet ready is sent to the saved position and false is returned.
     * Otherwise the separate VoicePlayer is released before resuming, so the two never play
     * together.
     */
    public boolean onTTSPlay() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return false;
        }
        if (mInstance != null && mInstance.mTtsManager != null) {
            if (!mInstance.mTtsManager.isTTSReady()) {
                String pos = mInstance.mTTSData.getCurtPos();
                mInstance.mTtsManager.goToPosition(pos);
                return false;
            } else {
                VoicePlayer.getInstance().release();
                return mInstance.mTtsManager.resume();
            }
        }
        return false;
    }

    /**
     * Before fee info loads, the chapter counts as free and getFeeType returns 0.
     */
    public boolean isCurrentFree() {
        if (mFeeInfo != null) {
            return mFeeInfo.isFree;
        }
        return true;
    }

    public int getFeeType() {
        if (mFeeInfo != null) {
            return mFeeInfo.feeType;
        }
        return 0;
    }

    public void setSeekBarIndicatorLocation(float x, float y) {
        if (isViewAttached()) {
            getView().setSeekBarIndicatorLocation(x, y);
        }
    }

    public void setSeekBarIndicatorText(String text) {
        if (isViewAttached()) {
            getView().setSeekBarIndicatorText(text);
        }
    }

    public void setSeekBarIndicatorVisibility(int visibility) {
        if (isViewAttached()) {
            getView().setSeekBarIndicatorVisibility(visibility);
        }
    }

    public int getSeekBarIndicatorVisibility() {
        if (isViewAttached()) {
            return getView().getSeekBarIndicatorVisibility();
        }
        // Reports VISIBLE when no view is attached.
        return View.VISIBLE;
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager readTaskProgressManager) {
        if (mInstance == null || mInstance.mTtsManager == null) {
            return;
        }
        mInstance.mTtsManager.setReadTaskProgressManager(readTaskProgressManager);
    }

    public Handler getEngineHandle() {
        if (mInstance != null && mInstance.mEngineManager != null) {
            return mInstance.mEngineManager.getEngineHandler();
        }
        return null;
    }


    /**
     * chapters_id uses mCurChapterId plus one, so the first chapter reports 1; JSON errors are
     * swallowed.
     */
    public void onClickEvent(String button) {
        try {
            JSONObject data = new JSONObject();
            data.put("block", "item");
            data.put("position", "TTS听书");
            data.put("content", "听书业务");
            data.put("button", button);
            data.put("item_id", getBookId());
            data.put("chapters_id", mCurChapterId + 1);
            SensorsDataHelper.trackEvent("click_Item", data);
        } catch (Exception e) {
        }
    }

    /**
     * 进入听书页展示BI上报
     */
    private void enterPageEvent() {
        try {
            JSONObject data = new JSONObject();
            data.put("block", "页面");
            data.put("position", "TTS听书页");
            data.put("position1", getCurSpeedStr());
            if (mInstance != null && mInstance.mTtsManager != null && mInstance.mTtsManager.isTTSReady() && mInstance.mTtsManager.isInitCompletedSuccess()) {
                data.put("position2", getCurVoiceStr());
            }
            data.put("content", "听书业务");
            data.put("item_id", getBookId_Int());
            try {
                data.put("chapters_id", getCurChapterItemId());
            } catch (Exception e) {
            }
            MineRely.sensorsTrack("enter_Page", data);
        } catch (Exception e) {
        }
    }


    public String getCurChapterName() {
        if (mCore == null) {
            return "";
        }
        // Returns "" without an engine or when the current catalog item is not a ChapterItem.
        Object catalogItem = mCore.getCatalogItemCur();
        return catalogItem instanceof ChapterItem ? ((ChapterItem) catalogItem).getName() : "";
    }

    public void jumpToUrl(String url) {
        if (isViewAttached() && !TextUtils.isEmpty(url)) {
            // gotoRead URLs are parsed to open an encrypted book from their query parameters; any
            // exception falls back to PageRouter, and other URLs open through
            // startActivityOrFragment.
            if (url.contains("/zybook3/u/p/gotoRead.php?")) {
                try {
                    Uri uri = Uri.parse(url);
                    BookOpener.openEncryptedBook(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"),
                            uri.getQueryParameter("previous_page"));
                } catch (Exception e) {
                    com.torbedor.iReader.plugin.dync.PageRouter.startPage(getView().getActivity(), url, null);
                }
            } else {
                PluginRely.startActivityOrFragment(getView().getActivity(), url, null);
            }
        }
    }

    /**
     * Toggles the ad-pause state: if the view reports listening paused, the flag is cleared;
     * otherwise the flag is set and listening is paused through AdUtil.
     */
    public void pauseListen() {
        if (!isViewAttached()) return;
        if (getView().isListenPause()) {
            AdUtil.isDebug();
            setAdPauseListen(false);
        } else {
            setAdPauseListen(true);
            AdUtil.pauseListen();

        }
    }

    public void restartListen() {
        if (PluginRely.isDebuggable()) {
            new StringBuilder()
                    .append("广告结束 ，重新打开听书 \n 是否是广告打断的听书 ？ : ")
                    .append(isAdPauseListen())
                    .append("\n 是否免费听书时长到期了 或者正在播放激励视频 ？ : ")
                    .append(AdUtil.isPlayUnlockTimeVideo())
                    .append("\n\n本次是否重启听书 ？ : ")
                    .append(isAdPauseListen() && !AdUtil.isPlayUnlockTimeVideo()).toString();
        }
        if (isAdPauseListen()) {
            if (PluginRely.isDebuggable()) {
                int lastTingBookId = AudioRecoverUtils.getLastTingBookId();
                int listenBookId = getListenBookId();
                new StringBuilder()
                        .append("重新启动听书  \n  关闭应用时最后的播放任务的id : ")
                        .append(lastTingBookId).append("\n  当前即将开始的bookId ？ : ")
                        .append(listenBookId).append("\n  是否满足播放要求  ？ : ")
                        .append(lastTingBookId == listenBookId).toString();
            }
            // Listening resumes only when an ad held it and no unlock-time video is playing; the
            // flag is cleared in every case.
            if (!AdUtil.isPlayUnlockTimeVideo()) {
                AdUtil.resumeTTSListen(getListenBookId());
            }
        }
        setAdPauseListen(false);
    }

    public void setAdPauseListen(boolean isPause) {
        AdUtil.setAdPauseListen(isPause);
    }

    public void loadFeeInfo(String bookId, String chapId) {
        if (mFeeInfoFetcher == null) {
            return;
        }
        // Only a successful load replaces mFeeInfo, so a failure keeps the previous chapter's fee
        // state, or the free default when none loaded yet.
        mFeeInfoFetcher.loadReadFee(bookId, chapId, new ReadFeeLoader.ReadFeeCallback() {
            @Override
            public void onLoadSuccess(ReadUiBean uiBean) {
                mFeeInfo = uiBean;
            }

            @Override
            public void onLoadFail() {

            }

            @Override
            public void onLoadFirstReadTask(BookRewardTask task) {

            }

            @Override
            public void onLoadGoldTask(GoldTask task) {

            }
        });
    }

    /**
     * Receives patch-ad video start and completion forwarded from getPatchLoadListener.
     */
    public interface AdVideoStatusListener {
        void onVideoStart();

        void onVideoCompleted();
    }


    /**
     * Registered on the manager in initOnBookSuc; speaking progress goes straight to the view's
     * progress bar.
     */
    class Progresser implements TTSManagerListener {
        @Override
        public void onSpeakProgress(float percent, int offset, int curDuration, boolean milliseconds) {
            TTSPlayerFragment fragment = getView();
            if (fragment == null) {
                return;
            }
            fragment.bindPlayPosition(offset, curDuration);
        }

        @Override
        public void onCatalogIndexChange(final int curIndex) {
            // A negative index asks the engine for the current one. The update is dropped only
            // when both are negative; otherwise the chapter name and index are posted.
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (curIndex < 0) {
                        mCurChapterId = mInstance.mEngineManager.getCurtCatalogIndex();
                    } else {
                        mCurChapterId = curIndex;
                    }
                    if (curIndex < 0 && mCurChapterId < 0) {
                        return;
                    }

                    mLiveChapterName.postValue(mInstance.mEngineManager.mBaseCore.getChapterNameCur());
                    if (mLiveCurtCatalogIndex != null) {
                        mLiveCurtCatalogIndex.postValue(mCurChapterId);
                    }

                }
            });
        }

        /**
         * Loads one content block before the position and one from it, concatenates them and
         * indexes each by its start position with its running character offset. Lengths 120 and 80
         * give offsets 0 and 120 and an mLen of 200. When nothing loads, mProgressData stays null
         * and seeking bails out.
         */
        void createContentMap(EngineBaseCore core, TTSData data, String position) {
            data.mProgressData = null;
            JNIPositionContent[] rtnNext = mInstance.mEngineManager.getTTSContent(position, LoadDirction.next_here, 1, null);
            JNIPositionContent[] rtnPre = mInstance.mEngineManager.getTTSContent(position, LoadDirction.pre, 1, null);
            JNIPositionContent[] rtn = UtilTools.concat(rtnPre, rtnNext);
            if (rtn == null) return;

            data.mProgressData = data.new ProgressData();
            data.mProgressData.mMap = new LinkedHashMap<>(rtn.length);
            data.mProgressData.mLen = 0;
            for (JNIPositionContent item : rtn) {
                data.mProgressData.mMap.put(item.posStart.hashCode(), Pair.create(item, data.mProgressData.mLen));
                data.mProgressData.mLen += item.content.length();
            }
            // The total duration is derived from the character count, the same way seeking derives
            // the current duration.
            data.mProgressData.mDuration = UtilTools.getWordsPlayTimes(data.mProgressData.mLen);
        }
    }

    /**
     * Maps the configured speed index to its display text; any lookup error yields "".
     */
    private String getCurSpeedStr() {
        try {
            int index = ConfigMgr.getInstance().getReadConfig().mTTSSpeed;
            return UtilTools.getTTSMapSpeedRealToShow().get(index);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A plugin-specified voice wins when its mode is not -1 and both ids are set. The fixed
     * "##_##_##" id selects the first name; otherwise the id is matched over the shorter of the
     * two arrays. Every miss returns the generic label.
     */
    public String getCurVoiceStr() {
        TTSManager ttsManager = getTTSManager();
        if (ttsManager == null || isForbid) {
            return "机器朗读";
        }
        // 插件指定了音色时优先使用插件的音色
        int voicType = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
        String localVoice = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        String onlineVoice = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
        if (ttsManager.mPlugInVoiceMode != -1 && ttsManager.mPlugInVoiceIdL != null && ttsManager.mPlugInVoiceIdO != null) {
            voicType = ttsManager.mPlugInVoiceMode;
            localVoice = ttsManager.mPlugInVoiceIdL;
            onlineVoice = ttsManager.mPlugInVoiceIdO;
        }

        if (voicType == 1) {
            String[] names = ttsManager.getOnlineVoiceNames();
            String[] ids = ttsManager.getOnlineVoiceIds();
            if (!Util.isEmpty(ids) && !Util.isEmpty(names)) {
                if (onlineVoice.equals("##_##_##")) {
                    return names[0];
                }
                for (int i = 0, count = Math.min(names.length, ids.length); i < count; ++i) {
                    if (ids[i].equals(onlineVoice)) {
                        return names[i];
                    }
                }
            }
        } else if (voicType == 0) {
            String[] names = ttsManager.getLocalVoiceNames();
            String[] ids = ttsManager.getLocalVoiceIds();
            if (!Util.isEmpty(names) && !Util.isEmpty(ids)) {
                if (localVoice.equals("##_##_##")) {
                    return names[0];
                }
                for (int i = 0, count = Math.min(ids.length, names.length); i < count; ++i) {
                    if (ids[i].equals(localVoice)) {
                        return names[i];
                    }
                }
            }
        }
        return "机器朗读";
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandle = false;
        // Message codes 920018, 90076, 90074 and 8800000 are consumed here. Codes 111, 112 and 600
        // are copied to the engine handler but still reach super.handleMessage because isHandle
        // stays false.
        if (msg.what == 920018) {
            handleIxbeBexDownloadFromPurchased(msg);
            isHandle = true;
        } else if (msg.what == 90076) {
            tryToStartTTS(null);
            isHandle = true;
        } else if (msg.what == 90074) {
            if (getView() != null && getView().mTtsMenuManager != null) {
                getView().mTtsMenuManager.refreshItemStatus((Integer) msg.obj);
            }
            isHandle = true;
        } else if (msg.what == 8800000) {//更新当前音色
            if (isViewAttached()) {
                getView().refreshCurtVoice();
            }
            isHandle = true;
        } else {
            if (getEngineHandle() != null) {
                if (msg.what == 111
                        || msg.what == 112
                        || msg.what == 600) {
                    // 转发给引擎线程处理
                    Message toMess = new Message();
                    toMess.copyFrom(msg);
                    getEngineHandle().sendMessage(toMess);
                }
            }
        }
        if (!isHandle) {
            isHandle = super.handleMessage(msg);
        }
        return isHandle;
    }

    /**
     * 处理章包已下载或者下单成功回调并自动下载
     */
    private void handleIxbeBexDownloadFromPurchased(Message msg) {
        if (isSerializedEpub() && msg.obj instanceof IxbeBexFeeInfo) {
            IxbeBexFeeInfo ebk3FeeInfo = (IxbeBexFeeInfo) msg.obj;
            int startIndex = ebk3FeeInfo.startIndex;
            int endIndex = ebk3FeeInfo.endIndex;
            if (startIndex > endIndex) {
                APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            } else {
                boolean noNeedDownload = false;//true表示区间内无需下载的章节
                if (!StringUtil.isBlank(ebk3FeeInfo.assetInfo)) {
                    try {
                        boolean hasNeedDownChap = false;
                        // assetInfo holds comma-separated "start-end" ranges in 1-based chapters.
                        // With "1-5,8-12" and start 9, the first range is skipped, the second is
                        // clamped to 9..12 and indices 8..11 are checked.
                        String[] ranges = ebk3FeeInfo.assetInfo.split(",");
                        for (String range : ranges) {
                            String[] buyRange = range.split("-");
                            if (buyRange.length != 2) {
                                continue;
                            }
                            int buyEnd = Integer.parseInt(buyRange[1].trim());
                            if (buyEnd < ebk3FeeInfo.startIndex) {
                                continue;
                            }
                            int buyStart = Integer.parseInt(buyRange[0].trim());
                            if (buyStart <= buyEnd) {
                                int fix = ebk3FeeInfo.startIndex;
                                buyStart = buyStart > fix ? buyStart : fix;
                                for (int i = buyStart; i <= buyEnd; i++) {
                                    if (((SerializedEpubBook) mBook).isCatalogMissing((i - 1))) {
                                        hasNeedDownChap = true;
                                        break;
                                    }
                                }
                            }
                            if (hasNeedDownChap) {
                                break;
                            }
                        }
                        // A parse error leaves noNeedDownload false, as does a blank assetInfo, so
                        // both cases still dispatch the download.
                        noNeedDownload = !hasNeedDownChap;
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }

                //已经下载
                if (noNeedDownload) {
                    if (isViewAttached()) {

                    }
                } else {
                    FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, "", ebk3FeeInfo, getIxbeBexDownloadObserver(), getIxbeBexDownloadListener());
                }

            }
        }
    }

    /**
     * 更新下载章节进度信息
     */
    private void updateChapDownloadProgress(final boolean complete, final int totalNum, final int startIndex, final int progressIndex) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    APP.showToast(R.string.chap_download_success);
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasNeedDownChap = hasNeedDownChap();
                            invalidateDownloadStatus(hasNeedDownChap ? "下载" : "已下载", !hasNeedDownChap);
                        }
                    }, 500);
                } else {
                    String progress = APP.getString(R.string.tts_chap_download_progress);
                    invalidateDownloadStatus(String.format(progress, downloadProgress(totalNum, startIndex, progressIndex)), false);
                }
                mLiveProcessCatalogIndex.postValue(progressIndex);

            }
        });
    }

    private void invalidateDownloadStatus(String text, boolean enable) {
        if (getView() == null) {
            return;
        }
        getView().invalidateDownloadStatus(text, enable);
    }

    /**
     * Type 9 and 10 books register an EBK3 key listener that passes currentChapId unchanged; type
     * 24 binds to the dispatcher by book id with currentChapId minus one. Other types register
     * nothing.
     */
    public void invalidateChapDownloadProgress() {
        if (mBook != null) {
            BookItem bookItem = mBook.getBookItem();
            if (bookItem.mType == 9 || bookItem.mType == 10) {
                EBK3ChapDownloadKey.getInstance().setProgressListener(new com.torbedor.iReader.core.ebk3.ChapDownloadProgressListener() {

                    @Override
                    public void onEventProgress(com.torbedor.iReader.core.ebk3.ChapDownloadProgress progress, boolean isEnd) {
                        updateChapDownloadProgress(isEnd, progress.endChapId, progress.startChapId, progress.currentChapId);
                    }
                });
            } else if (bookItem.mType == 24) {
                FeeDispatcher.getInstance().bindCallbackForUrl(bookItem.mBookID + "", new IxbeBexDownloadTask.ProgressListener() {

                    @Override
                    public void onEventProgress(IxbeBexDownloadTask.ChapProgress progress, boolean isEnd) {
                        updateChapDownloadProgress(isEnd, progress.endChapId, progress.startChapId, progress.currentChapId - 1);
                    }
                });
            }
        }
    }

    /**
     * Passes the span from start to total and from start to progress: total 50, start 10 and
     * progress 30 give 40 and 20.
     */
    private String downloadProgress(int totalNum, int startIndex, int progressIndex) {
        return StringUtil.formatPercent(totalNum - startIndex, progressIndex - startIndex) + "%";
    }

    public int getIntervalTime() {
        if (mPatchAdLoader != null) {
            return mPatchAdLoader.getIntervalTime();
        }
        return 0;
    }

    /**
     * Waits 100 ms and removes the item animator before refreshing, so the single-item update is
     * not animated.
     */
    public void notifyItemChanged(int index) {
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached() || getView().getRecyclerView() == null) {
                    return;
                }

                getView().getRecyclerView().setItemAnimator(null);
                getView().notifyItemChanged(index);
            }
        }, 100);
    }

    public void notifyItemChanged(int index, Object payload) {
        if (!isViewAttached() || !getView().isRecyclerViewCanRefresh()) return;
        getView().getRecyclerView().getAdapter().notifyItemChanged(index, payload);
    }

    /**
     * Loads only with a loader, an available network and outside the no-ad period; the listener
     * from initFeedAd clears the loading flag.
     */
    public void fetchFeedAd() {

        if (null != mFeedAdLoader && NetUtil.isNetworkAvailable() && !AdUtil.isInNoAdTime()) {
            setFeedAdLoading(true);
            mFeedAdLoader.loadFeedAdNoDelay(getView().getActivity());
        }
    }

    private void fetchFeedAdSucc() {

        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached() || (getView() == null)) {
                    return;
                }

                // Position 2 is the slot given to the bottom feed-ad card.
                TTSPlayPage.FeedAdBean adBean = new TTSPlayPage.FeedAdBean();
                adBean.position = 2;
                mFeedAdBean.setValue(adBean);
            }
        });
    }

    public boolean isFeedAdLoading() {
        return mFeedAdLoader != null && mFeedAdLoader.isFeedAdLoading();
    }

    public void setFeedAdLoading(boolean loading) {
        if (mFeedAdLoader != null) {
            mFeedAdLoader.setFeedAdLoading(loading);
        }
    }

    public boolean isFeedAdClosed() {
        return isFeedAdClosed;
    }

    public void setFeedAdClosed(boolean feedAdClosed) {
        isFeedAdClosed = feedAdClosed;
    }

    public boolean isSupportFeedAd() {
        return mFeedAdLoader != null && mFeedAdLoader.isSupportPos();
    }

    public IAdView getFeedAdView() {
        return mFeedAdLoader.getFeedAdView();
    }

    public void recordShowAdCount() {
        if (null != mPatchAdLoader) {
            mPatchAdLoader.recordShowAdCount();
        }
    }

    public void refreshAdShowTime() {
        if (null != mPatchAdLoader) {
            mPatchAdLoader.refreshAdShowTime();
        }
    }

    public boolean isColdLaunch() {
        return null != mPatchAdLoader && mPatchAdLoader.isColdLaunch();
    }

    public void setHotLaunch() {
        if (null != mPatchAdLoader) {
            mPatchAdLoader.setHotLaunch();
        }
    }

    public boolean isFreeVideoShowSuccess() {
        return null != mPatchAdLoader && mPatchAdLoader.isFreeVideoShowSuccess();
    }

    public void setFreeVideoShowSuccess(boolean freeVideoShowSuccess) {
        if (null != mPatchAdLoader) {
            mPatchAdLoader.setFreeVideoShowSuccess(freeVideoShowSuccess);
        }
    }

    public void setPatchAdLoading(boolean loading) {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setFeedAdLoading(loading);
        }
    }

    public void setPatchAdVisible(boolean patchAdVisible) {
        isPatchAdVisible = patchAdVisible;
    }

    public boolean isPatchAdVisible() {
        return isPatchAdVisible;
    }

    /**
     * Needs the loader from onCreate and an attached view; each call installs a new listener so
     * results reach the caller's status listener.
     */
    public void loadPatchAd(AdLoadStatusListener loadStatusListener) {
        setPatchAdLoading(true);
        mPatchAdLoader.setLoadListener(getPatchLoadListener(loadStatusListener));
        mPatchAdLoader.loadFeedAdNoDelay(getView().getActivity());
    }

    public boolean isSupportPatchAd() {
        return mPatchAdLoader != null && mPatchAdLoader.isSupportPos();
    }

    public boolean needLoadPatchAd() {
        return null != mPatchAdLoader && mPatchAdLoader.needLoadPatchAd();
    }

    public boolean isPatchAdLoading() {
        return mPatchAdLoader != null && mPatchAdLoader.isFeedAdLoading();
    }

    public IAdView getPatchAdView() {
        return mPatchAdLoader.getFeedAdView();
    }

    public void recordCloseAdTime() {
        if (null != mPatchAdLoader) {
            mPatchAdLoader.recordCloseAdTime();
        }
    }

    /**
     * All conditions must hold: not in no-ad time, no patch ad showing or loading, the player
     * visible, and the loader's interval rule met.
     */
    public boolean canLoadPatchAd(String intervalTime) {
        return !AdUtil.isInNoAdTime() && !isPatchAdVisible() && !isPatchAdLoading() && isPlayerVisibleChange() && isNeedLoadPatchAd(intervalTime);
    }

    /**
     * Once the after-config flag is set this is always true. Otherwise the config's listening time
     * must reach the loader's single-book minimum, so call it only after loadConfigFinish() is
     * true; with no loader it returns false.
     */
    public boolean canLoadPathAdRightNow() {
        if (hasJudgeLoadPatchAdAfterLoadedConfig) {
            return true;
        }

        long minTime = 0L;
        boolean needPath = false;
        if (null != mPatchAdLoader) {
            minTime = mPatchAdLoader.getSingleBookReadTime();
            needPath = mConfigBean.getTtsTime() >= minTime;
        }
        return needPath;
    }

    public boolean isShowCountDown() {
        return null != mPatchAdLoader && mPatchAdLoader.isShowCountDown();
    }

    public boolean isAdPauseListen() {
        return AdUtil.isAdPauseListen();
    }

    public String getAdOrientation() {
        return mPatchAdLoader.getAdOrientation();
    }

    public boolean isPatchVideoAd() {
        return null != mPatchAdLoader && mPatchAdLoader.isPatchVideoAd();
    }

    public void setAdVideoStatusListener(AdVideoStatusListener listener) {
        mAdVideoStatusListener = listener;
    }

    public boolean needInterruptListen() {
        return null != mPatchAdLoader && mPatchAdLoader.isSoundPos();
    }

    /**
     * While a patch video ad is shown at a sound position, chapter jumps, seeks and skips are
     * refused with a toast.
     */
    public boolean isNeedInterruptUserAction() {
        return mPatchAdLoader != null && isPatchAdVisible && mPatchAdLoader.isPatchVideoAd() && mPatchAdLoader.isSoundPos();
    }

    public boolean loadConfigFinish() {
        return mConfigBean != null;
    }

    public boolean isNeedLoadPatchAd(String intervalTime) {
        return null != mPatchAdLoader && mPatchAdLoader.isNeedLoadPatchAd(intervalTime);
    }

    public boolean isPatchLoaded() {
        return mPatchLoaded;
    }

    public void setPatchLoaded(boolean patchLoaded) {
        mPatchLoaded = patchLoaded;
    }

    public boolean isPlayerVisibleChange() {
        return isPlayerVisibleChange;
    }

    public void setPlayerVisibleChange(boolean isPlayerVisibleChange) {
        this.isPlayerVisibleChange = isPlayerVisibleChange;
    }

    public boolean isShowFeeVideo() {
        String key = "VIDEOFREE";
        return VideoAdHelper.isShowVideo(key, key, 10);
    }

    /**
     * Removes every feed-ad bean whose holder type is "type_player_feed_ad", marks the feed ad
     * closed and animates the removal. 2000 ms later the whole list is refreshed with animation
     * turned off.
     */
    public void deleteItem(TTSPlayPage.FeedAdBean position, int index) {

        if (position == null || getView() == null) {
            return;
        }

        if (getView().getData() != null) {
            for (int i = 0; i < getView().getData().size(); i++) {
                if (getView().getData().get(i) instanceof TTSPlayPage.FeedAdBean) {
                    if (!TextUtils.isEmpty(getView().getData().get(i).getHolderType()) && "type_player_feed_ad".equals(getView().getData().get(i).getHolderType())) {
                        getView().getData().remove(getView().getData().get(i));
                    }
                }
            }
            setFeedAdClosed(true);
        }

        getView().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getView().notifyItemRemoved(index, 1);
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (getView().getRecyclerView() == null) {
                    return;
                }
                getView().getRecyclerView().setItemAnimator(null);
                getView().notifyDataSetChanged();
            }
        }, 2000);
    }

    public long getRemainFreeTTSDuration() {
        return TtsFreeDurationManager.getInstance().getListenTimeTotal();
    }

    /**
     * Reloads the unlock tactic when the remaining time fell by more than five minutes since the
     * last tick, e.g. 1,200,000 to 800,000 ms, then stores the value and updates the timer UI.
     */
    public void onClockTimer(long remainFreeTime, boolean isPlayerRealPlay) {
        if (!isViewAttached()) return;
        if (this.remainCountDownTime - remainFreeTime > 5 * 60 * 1000) {
            ttsTacticBundle = VideoAdHelper.getTtsVideoUnlockData();
        }
        this.remainCountDownTime = remainFreeTime;
        onFreeDurationTimerChange(remainFreeTime, isPlayerRealPlay);
    }

    /**
     * Resets exposure tracking and shows the finished timer; the unlock prompt applies only while
     * playing with a tactic bundle.
     */
    public void onClockTimerFinish(boolean playing) {
        if (!isViewAttached()) return;
        hasExposeUnlockTimer = false;
        getView().notifyTimer(0, true, playing && ttsTacticBundle != null);
    }

    /**
     * Without a tactic bundle the timer shows 0 and no unlock. Otherwise the remaining time and
     * unlock state are shown, and the exposure event goes out once per timer run.
     */
    private void onFreeDurationTimerChange(long remainFreeTime, boolean isPlayerRealPlay) {
        if (ttsTacticBundle == null) {
            getView().notifyTimer(0, false, false);
        } else {
            boolean isUnLockNoAdCondition = isUnLock(remainFreeTime);
            getView().notifyTimer(remainFreeTime, isUnLockNoAdCondition, isPlayerRealPlay);
            if (!hasExposeUnlockTimer) {
                hasExposeUnlockTimer = true;
                eventUnlockTimer("get_Item");
            }
        }
    }

    /**
     * Unlike onClockTimer, always reloads the tactic bundle before updating the timer.
     */
    public void updateClockTimerUI(long remainFreeTime, boolean isPlayerRealPlay) {
        if (!isViewAttached()) return;
        ttsTacticBundle = VideoAdHelper.getTtsVideoUnlockData();
        this.remainCountDownTime = remainFreeTime;
        onFreeDurationTimerChange(remainFreeTime, isPlayerRealPlay);
    }

    /**
     * 播放器页面-解锁时长按钮曝光点
     * eventName    事件名称
     */
    public void eventUnlockTimer(String eventName) {
        try {
            JSONObject data = new JSONObject();
            data.put("block", "page");
            data.put("position", "播放器");
            data.put("button", "解锁时长");
            data.put("content", "听书业务");
            data.put("item_id", getBookId());
            data.put("chapters_id", getCurChapterItemId());
            SensorsDataHelper.trackEvent(eventName, data);
        } catch (Exception exception) {
        }
    }

    /**
     * 刷新背景图片
     */
    public void setBackgroundBlurBg(Bitmap bitmap, boolean animated) {
        if (!isViewAttached()) {
            return;
        }
        getView().setBackground(new BitmapDrawable(bitmap), animated);
    }

    public TTSManager getTTSManager() {
        if (mInstance != null && mInstance.mTtsManager != null) {
            return mInstance.mTtsManager;
        }
        return null;
    }

    /**
     * Stores the ad-wall reply and flag as one synchronized pair, then refreshes the unlock
     * button.
     */
    public synchronized void updateAdWallParam(Bundle replyBundle, boolean showAdWall) {
        this.replyBundle = replyBundle;
        this.showAdWall = showAdWall;
        if (isViewAttached()) {
            getView().updateVideoBtnUnLockUi();
        }
    }

    public Bundle getAdWallParam() {
        return replyBundle;
    }


    /**
     * Stores the config and shows today's coins; if the view already deferred the patch-ad
     * decision, it is asked to decide again.
     */
    @Override
    public void onSuccess(final SoundConfigBean bean) {
        mConfigBean = bean;
        if (isViewAttached()) {
            getView().updateUserTodayGetCoin(bean.getTodayCoin());
            if (hasJudgeLoadPatchAdBeforeLoadedConfig()) {
                getView().tryLoadPatchAdAfterLoadConfigFinish();
            }
        }
    }

    @Override
    public void onFailure() {
        // An empty bean counts as a finished load, so the patch-ad retry still runs after a
        // failure.
        mConfigBean = new SoundConfigBean();
        if (isViewAttached() && hasJudgeLoadPatchAdBeforeLoadedConfig()) {
            getView().tryLoadPatchAdAfterLoadConfigFinish();
        }
    }

    public boolean hasJudgeLoadPatchAdBeforeLoadedConfig() {
        return hasJudgeLoadPatchAdBeforeLoadedConfig;
    }

    public void setHasJudgeLoadPatchAdBeforeLoadedConfig(boolean hasJudgeLoadPatchAdBeforeLoadedConfig) {
        this.hasJudgeLoadPatchAdBeforeLoadedConfig = hasJudgeLoadPatchAdBeforeLoadedConfig;
    }

    public void setHasJudgeLoadPatchAdAfterLoadedConfig(boolean hasJudgeLoadPatchAdAfterLoadedConfig) {
        this.hasJudgeLoadPatchAdAfterLoadedConfig = hasJudgeLoadPatchAdAfterLoadedConfig;
    }

    /**
     * True means drop the action, checked in order: forbidden book, unready plugin (which starts
     * the install check), a blocking patch video ad, no attached view, or missing TTS data.
     */
    public boolean checkIsInValid() {
        if (isForbidTTSRead()) {//禁听
            APP.showToast(R.string.book_forbiden_tts);
            return true;
        }

        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return true;
        }

        if (isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return true;
        }

        if (!isViewAttached()) {
            return true;
        }

        return mInstance == null || mInstance.mTTSData == null;
    }

    public interface AdLoadStatusListener {
        void onAdLoadedSuccess();

        void onAdLoadedFail();
    }

    /**
     * Checks the global instance rather than mInstance, so it reflects whatever session is
     * registered.
     */
    public boolean isTTSPlayerReady() {
        return TTSEntryUtils.getInstance() != null
                && TTSEntryUtils.getInstance().mTtsManager != null
                && TTSEntryUtils.getInstance().mTtsManager.isInstalled();
    }

    /**
     * An installed plugin below version 42.0 goes straight to the not-installed path. Otherwise
     * TTS starts when no download task exists, the saved version already meets the server version
     * or no update is offered; if not, the plugin is downloaded.
     */
    public void initTtsPlugStatus() {
        String zipPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload fd = FileDownloadManager.getInstance().getTask(zipPath);
        float localVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f);
        PluginBase pb = new ZipPlugin("plugin_tts");
        boolean isInstalled = pb.isInstall(0.0d, false);
        if (isInstalled) {
            if (pb.getCurrVersion() < MIN_TTS_SUPPORT_VERSION) {
                ttsNotInstallListener.onPluginNotInstall();
                return;
            }
        }
        double serverVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        if (fd == null || localVersion >= serverVersion || !pb.hasUpdate(serverVersion)) {
            tryToStartTTS(ttsNotInstallListener);
        } else {
            ttsNotInstallListener.onPluginNotInstall();
        }
    }

    /**
     * If the plugin is being installed, status 5 is reported to the silent download manager
     * instead of starting a second download.
     */
    private final TTSNotInstallListener ttsNotInstallListener = () -> {
        AbsPlugin ab = PluginFactory.createPlugin("plugin_tts");
        if (null != ab && PluginInstaller.getInstance().isInstalling(ab)) {
            TTSDownloadBean downloadBean = new TTSDownloadBean();
            downloadBean.setStatus(5);
            TTSilentSDownloadManager.getInstance().onDownloadStatusChanged(downloadBean);
        } else {
            TTSDownloadUtil.instance().downloadTTS();
        }
    };


    /**
     * After a successful start, the entry callback is told the state is Play.
     */
    public void tryToStartTTS(TTSNotInstallListener ttsNotInstallListener) {
        if (mInstance != null && mInstance.mTtsManager != null) {
            if (mInstance.mTtsManager.startTTSPlayer(ttsNotInstallListener)) {
                if (null != mInstance && mInstance.mTTSData != null && mInstance.mTTSData.mEntryCallback != null) {
                    mInstance.mTTSData.mEntryCallback.onStateChange(TTSStatus.Play);
                }
            }
        }
    }

    /**
     * Saves the speed to the reading config before applying it to the manager; needs mInstance and
     * its manager.
     */
    public void setTTSSpeed(int realSpeed) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(realSpeed);
        mInstance.mTtsManager.setTTSSpeed(realSpeed);
    }



    // ---- TtsPlayPresenter: the feed-ad card ----

    private boolean feedAdAttached;

    @Override
    public IAdView getAdView() {
        return getFeedAdView();
    }

    @Override
    public void onAdViewAttached(boolean reattached) {
        feedAdAttached = true;
    }

    public boolean isFeedAdAttached() {
        return feedAdAttached;
    }

    @Override
    public void closeFeedAd(TTSPlayPage.FeedAdBean adBean, int position) {
        setFeedAdClosed(true);
        feedAdAttached = false;
        if (isViewAttached() && getView() != null) {
            getView().removeFeedAd(adBean, position);
        }
    }
}
