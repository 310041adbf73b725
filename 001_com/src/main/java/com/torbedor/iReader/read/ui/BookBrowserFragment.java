package com.torbedor.iReader.read.ui;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.ChapCommentDialog;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.Class.ReadCoreClass;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.CenterNotifyDialog;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.GuideListenAndReadView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.Relation;

import ad.ChapterEndCoinView;
import ad.ChapterEndTaskView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.reading.net.UnlockChapterLoader;

import app.ads.TtsTimeDialogManager;

/**
 * Reader screen fragment. Through its interfaces it also acts as the EPUB font-switch observer,
 * the JNI event callback and the token loader. Its fields hold reading, ad, task and UI state for
 * one open book.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    /**
     * Inner, non-static handler, so it can reach readTimer and handleEngineMessage of the owning
     * fragment.
     */
    private class ReadDurationHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message 210001 pauses the read timer. The pause is skipped when no timer exists
            // yet.
            if (msg.what == 210001) {
                if (readTimer != null) {
                    LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前页一分钟后调用了pause，当前计时暂停");
                    readTimer.pause();
                }
            }

            // Every message reaches handleEngineMessage, 210001 included, so the pause above is in
            // addition to the normal handling, not instead of it.
            handleEngineMessage(msg);
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending chapter-id load never keeps the
     * fragment reachable after it is gone.
     */
    static class ConfigChangeListener implements com.torbedor.iReader.idea.IdeaManager.ChapterIdsCallback {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChapterIdsLoaded(boolean success, ArrayList<Integer> chapterIds) {
            // The callback may arrive after the fragment was collected or before layoutCore
            // exists. Any of those cases makes it a no-op.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().layoutCore != null) {
                // The change is applied only when the loaded ids include the current
                // chapterIndex3. While chapterIndex3 is still -1, it applies only if the list
                // holds -1.
                if (chapterIds.contains(fragmentRef.get().chapterIndex3)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                }
            }
        }
    }

    /**
     * One instance can be posted many times. The index is read when run() executes, so calling
     * setIndex again before it runs changes which page is removed. If setIndex was never called,
     * the index is 0.
     */
    public class DelayedIndexRunnable implements Runnable {
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            removePatchPageAt(index);
        }
    }

    /**
     * Static, so a posted instance holds no reference to a fragment.
     */
    public static class BookItemRunnable implements Runnable {
        private Integer bookId;

        public Integer getBookId() {
            return bookId;
        }

        public void setBookId(Integer bookId) {
            this.bookId = bookId;
        }

        /**
         * setBookId must be called with a non-null id before this runs. Unboxing a null Integer
         * throws NullPointerException.
         */
        @Override
        public void run() {
            com.torbedor.iReader.Entrance.EntranceHelper.onBookItem(DBAdapter.getInstance().queryBookID(getBookId().intValue()));
        }
    }
    private static final int INVALID_INDEX = -1;
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SPECIAL = 1;
    /**
     * These static flags are shared by every BookBrowserFragment instance. They outlive any single
     * fragment for the life of the process.
     */
    public static boolean isFirstLaunch;
    public static boolean showGuideFlag;
    public static boolean autoTurnFlag;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static final String IGNORE_TF_ENGINE_FAIL_KEY = "ignoreTFEngineFail";
    public static String readEndAdViewName = "ad_read_end_view_main";
    public static boolean isReadEndPending;
    public static boolean isReadEndShown;
    /**
     * Static, so the value set by one fragment is still seen by the next one opened in the same
     * process.
     */
    private static long lastTurnTime = -1L;
    /**
     * 60000 ms is 60 seconds.
     */
    private static final int INTERVAL_POPUP_MS = 60000;
    /**
     * 2000 ms is 2 seconds.
     */
    private static final int SERVER_POLL_SHORT_MS = 2000;
    /**
     * 35000 ms is 35 seconds. The second delay below is 65 seconds, 30 seconds after this one.
     */
    private static final int DELAY_POPUP_FIRST_MS = 35000;
    private static final int DELAY_POPUP_SECOND_MS = 65000;
    private BookHighLight bookHighLight;
    private GuideView2 readGuide;
    private AbsWindow menuWindow;
    private String readSource;
    private long openStartTime;
    private String chapterNameCache;
    private long lastAdShowTime;
    UnlockChapterLoader pluginLoader;
    private Observer<MsgLiveData.MsgData<com.torbedor.iReader.read.ui.bean.ReadUiData>> uiDataObserver;
    private int adRetryCount;
    private com.torbedor.iReader.read.task.TaskReportFetcher coinTask;
    private com.torbedor.iReader.cloud3.vo.BookNoteData cloudProgress;
    private ReadDurationTracker readTimer;
    private int adShowCount;
    SystemBarTintManager systemBarTint;
    private GoldTask2 goldReadTask;
    private Dialog shareDialog;
    private boolean isNotifySettingClicked;
    private boolean isReadTaskShowing;
    private GalleryManager galleryManager;
    private com.torbedor.iReader.task.gold.task.GoldTaskCenter goldTaskCenter;
    private ReadDialogHelper dialogHelper;
    private boolean isLoadFailed;
    private BookBrowserAudioLayout audioLayout;
    private boolean isVideoMode;
    private boolean hasMagazineFlag;
    private int adPageIndex;
    private boolean isDownloadRewarded;
    private ValueAnimator audioAnimator;
    private boolean hasAutoGoneOnce;
    private int adChapterIndex;
    private boolean ideaGuideShown;
    private boolean isAudioLayoutShown;
    private String bookType;
    private ReadProgressHelper progressHelper;
    private boolean isAudioLayoutAnimating;
    private String errorDetail;
    ChapterRecBookManager.RecordBookInfo recordBookInfo;
    private CenterNotifyDialog rewardDialog;
    BookBrowserAudioBean audioBean;
    String bookId;
    private int adRequestPage;
    TTSDoubleClickTipsView ttsDoubleClickTips;
    private long lastStartTime;
    private ListenReadHelper listenReadHelper;
    boolean isBookOpened;
    private FrameLayout bottomLayout;
    private TTSReturnToTTSView returnToTtsView;
    private LinearLayout goldTaskLayout;
    private boolean isOpenCancelled;
    private FrameLayout topAdLayout;
    private long lastDictTime;
    private RecommendBookBean recommendBook;
    private LottieAnimationView goldLottieView;
    private boolean needsBottomOffset;
    private FrameLayout chapterAdLayout;
    private String adParkPosition;
    private ReadTTSButtonLayout ttsButtonLayout;
    private boolean chapterAdViews;
    private AdProxy adProxy;
    private Runnable delayedRunnable;
    private com.torbedor.iReader.task.gold.view.GoldCoinFloatView goldCoinView;
    private boolean cloudDirty;
    private int chapterIndex;
    private IAdView adViewBook;
    private com.torbedor.iReader.app.ScreenHelper screenHelper;
    private com.torbedor.iReader.read.task.ReadTimeConfig taskManagerItem;
    private ReadTaskProgressManager readTaskProgressManager;
    private boolean hasRelation;
    private String lastPageIndexChapter;
    private IAdView bottomAdView;
    private boolean chapterLockedByFee;
    private PointOutFloatLayout pointOutLayout;
    public String bookFormat;
    private IAdView bookEndAdView;
    private boolean bookLockedByFee;
    private boolean isFeeChecking2;
    boolean isHasSelected;
    ReadMenu_Bar readMenuBar;
    private IAdView infoAdView;
    private boolean hasPendingJump;
    private int skinId;
    public LayoutCore layoutCore;
    private AbsWindow settingWindow;
    private IAdView adViewTop;
    public ConfigChanger configChanger;
    private boolean isLoading;
    private IAdView videoAdView;
    HighLighter highLighter;
    private int totalCoin;
    private com.torbedor.iReader.read.ui.bookEnd.BookEndPresenter endPageWindow;
    private Searcher searcher;
    com.torbedor.iReader.idea.IdeaManager ideaManager;
    private IAdView adView;
    private ChapterEndTaskView chapterEndTaskView;
    private com.torbedor.iReader.idea.IdeaRequester ideaRequester;
    private boolean chapterAdLoading;
    private ChapterEndCoinView chapterEndCoinView;
    private boolean isFeeChecking;
    private boolean hasGotoPage;
    private ad.ThirtyTaskChapterEndView thirtyTaskChapterEndView;
    com.torbedor.iReader.idea.IdeaLoader ideaLoader;
    private long curOpenReadDuration;
    private long lastPressTime;
    private ad.ChapterRedEnvelopeView chapterRedEnvelopeView;
    ReadPageHelper pageHelper;
    private Relation relation;
    private RectF adRect;
    private JNIAdItem[] adItems;
    private IAdView cvrTasteReadAd;
    private boolean hasResumed;
    ConfigChangeListener configChangeListener;
    private boolean isFirstRead;
    private JNIAdItem videoAdItem;
    private AlertDialog alertDialog;
    private com.torbedor.iReader.read.ui.bean.ChapterRecommendBean chapterRecommend;
    private boolean epubConverted;
    private Dialog loadingDialog;
    private View.OnKeyListener keyListener;
    private unlock.UnlockChapterListener unlockListener;
    public long readDuration;
    boolean eyeProtectPending;
    private JNIDividePageCallback dividePageCallback;
    private boolean isPaused2;
    GuideListenAndReadView guideListenAndReadView;
    boolean isDrawing;
    private ReadAdHelper readAdHelper;
    private JNINavigationCallback navigationCallback;
    private boolean isChapterListOpened;
    private player.state.PlayStateListener playStateListener;
    private ReadBannerHelper bannerHelper;
    private BroadcastReceiver broadcastReceiver;
    private int lastKeyInput;
    private boolean isPendingLogin;
    private boolean isVertical;
    private GestureDetector gestureDetector;
    private AlertDialog alertDialog2;
    boolean isTtsReserve;
    private String coldBookId;
    public BookView bookView;
    private IdeaGuideView ideaGuideView;
    boolean autoTurnAfterAd;
    private boolean isDictSearching;
    private ReadTouchHandler touchHandler;
    private IdeaGuideView chapterIdeaGuideView;
    private boolean isRecordBookShown;
    private boolean isIdeaCircleEnabled;
    private ReadViewController viewController;
    private boolean isMessageLocked;
    String bookUrl;
    private ReadMenuController menuController;
    private com.torbedor.iReader.read.ui.bean.ReadBottomBean bottomBean;
    private View.OnLayoutChangeListener layoutChangeListener;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private boolean needDownloadReward;
    private int chapChangeCount;
    private boolean recordBackHandled;
    private com.torbedor.iReader.ui.view.FloatTipView floatTipView;
    private boolean isReaderActive;
    private com.torbedor.iReader.read.ui.chap.ChapterListController chapterController;
    boolean needReload;
    private GoldTasknd goldTaskBean;
    private long startTime;
    private boolean isFirstOpenGuide;
    private boolean isOpenFinished;
    private LayoutInflater layoutInflater;
    private boolean pluginCallbackSet;
    private boolean fallbackFlag;
    private String chapterPathForDownload;
    private Dialog deleteDialog;
    private boolean hasGoneOnce;
    private String bookName;
    private boolean pluginAvailable;
    private boolean isReloadPage;
    private boolean ttsListenMode;
    private boolean deleteDialogShown;
    private boolean platformActivateFlag;
    private String bookChapName;
    private com.torbedor.iReader.plugin.PluginLoadListener pluginLoadListener;
    private long adParkTime;
    private String bookPath;
    private String lastDiffPageChapter;
    private com.torbedor.iReader.plugin.PluginInstaller pluginInstaller;
    private long lastActiveTime;
    public com.torbedor.iReader.widget.LoginGuideController bottomPopup;
    private CommonWindow commonWindow;
    public String forwardBillboard;
    private String taskPlatformId;
    private String lastChapterTitle;
    private boolean hasResolvedExit;
    private ChapCommentDialog chapCommentDialog;
    private WindowWebView webWindow;
    public String fromPage;
    private String tokenReceive;
    private WindowBase fontWindow;
    private float touchDownX;
    private int adItemId;
    private boolean isChapterCached;
    private WindowBase brightnessWindow;
    private int viewPagerPageIndex;
    public long readTaskId;
    private int countdownSeconds;
    private WindowBase currentWindow;
    private float touchDownY;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    private FrameLayout readBottomLayout;
    Activity_BookBrowser_TXT activity;
    private long lastTouchTime;
    private ReadDurationHandler readDurationHandler;
    private boolean isFullScreen;
    private AbsWindow lightWindow;
    boolean isCurrPageByAuto;
    private boolean adRemovePatch;
    private boolean brightnessChanged;
    private boolean chapterFeePending;
    private ReadChapterHelper chapterHelper;
    private boolean isExitingReader;
    private ReadRewardHelper rewardHelper;
    boolean isCountdownActive;
    private ReadStatusReporter statusReporter;
    private Rect pageRect;
    public com.torbedor.iReader.read.Book.Book book;
    private AbsWindow ttsWindow;
    private GuideView guideView;
    private MsgLiveData<com.torbedor.iReader.read.ui.bean.ReadUiData> msgLiveData;
    /**
     * Both page indexes start at -1 until a page is recorded.
     */
    private int pageIndex = -1;
    private int lastPageIndex = -1;
    /**
     * A single Time instance created per fragment and reused, rather than one per use.
     */
    private Time time = new Time();
    boolean isMenuShowing = false;
    private MotionEvent downEvent = null;
    public MotionEvent lastEvent = null;
    private MotionEvent moveEvent = null;
    boolean feeEnabled = true;
    boolean isClickMenuRequest = false;
    /**
     * Created with the fragment, so this field is non-null from construction onward.
     */
    private ReadCoreClass openErrorInfo = new ReadCoreClass();
    private boolean firstOpen = true;
    private boolean hasGestures = false;
    /**
     * Starts as an empty string, not null.
     */
    public String cachedChapterName = "";
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    private boolean isSwitchingChapter = false;
    /**
     * Starts at 1, unlike the other chapter indexes here, which start at -1.
     */
    private int lastChapterIndex = 1;
    /**
     * Package-private so ConfigChangeListener can read it through its weak reference.
     */
    int chapterIndex3 = -1;
    private int chapterIndex4 = -1;
    boolean isChapterPaying = false;
    boolean isAutoBuy = false;
    int toastWhat = -1;
    /**
     * Four entries, all zero until set.
     */
    private int[] defaultPadding = {0, 0, 0, 0};
    /**
     * 6 dp converted once, when the fragment instance is constructed.
     */
    private int infobarGap = Util.dipToPixel2(6);
    private int pageAddUpCount = 0;
    private boolean isDrawCompleted = false;
    /**
     * Starts true, so the first draw of a fragment can be told apart from later ones.
     */
    private boolean isFirstDraw = true;
    private int lastDownloadChap = -1;
    private int adPageNum = -1;
    private int adReqId = 0;
    private boolean isAdEnabled = true;
    private TtsTimeDialogManager ttsTimeDialogManager = new TtsTimeDialogManager();
    /**
     * Final with no initializer, so every constructor must assign screenWidth and screenHeight
     * exactly once.
     */
    private final int screenWidth;
    private final int screenHeight;
    private com.torbedor.iReader.task.ReadStateListener readTaskHolder;
    private TtsCallback ttsCallback;
    private boolean isTtsStarted;
    private boolean isAdShowing;
    private boolean isChapterEndShown;
    private boolean isBookEndShown;
    private boolean isRecommendShown;
    private boolean isRecommendLoaded;
    private ads.AdTimeRecorder adTimeRecorder;
    private int recommendPosition;
    private String recommendBookId;
    private String recommendSource;
    boolean isGuideShowing;
    private boolean isTtsGuideShown;
    private boolean isListenGuideShown;
    private boolean isDoubleClickTipsShown;
    boolean isScreenLocked;
    private Rect infoBarRect;
    private boolean isInfoBarHidden;
    boolean isRedEnvelopeShown;
    boolean isRedEnvelopeLoaded;
    private SparseArray<com.torbedor.iReader.ui.view.FloatTipView> floatTipViews;
    private List<Integer> pageIndexes;
    /**
     * Final with no initializer, so every constructor must assign it.
     */
    private final reward.RewardHelper.Callback rewardCallback;
    private com.torbedor.iReader.read.task.ReadTaskScheduler readTaskScheduler;
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    boolean isRedEnvelopeEnabled;
    private BookItemRunnable bookItemRunnable;
    private int coldBookCount;
    private Runnable refreshRunnable;
    private ColdBook coldBook;
    public DelayedIndexRunnable pageIndexRunnable;
    private Runnable hideAdRunnable;
    private Runnable hideNavRunnable;
    private Runnable adResetRunnable;
    boolean isColdBookShown;
    Runnable delayHideRunnable;
    private ReadDialogHelper.Listener dialogListener;
    private Runnable openLocalImageRunnable;
    private chapfee.FeeHelper.Listener feeListener;
    private JNIAdItemCallback adItemCallback;
    private com.torbedor.iReader.ui.view.bookCityWindow.WindowStateListener windowStateListener;
    private com.torbedor.iReader.ui.view.bookCityWindow.WindowCloseListener windowCloseListener;
    private com.torbedor.iReader.ui.view.bookCityWindow.WindowLoadListener windowLoadListener;
    private com.torbedor.iReader.ui.view.bookCityWindow.WindowActionListener windowActionListener;
    private comment.view.CommentListener commentListener;
    private ActionObservable.ActionReceiver ideaActionReceiver;
    private boolean isListenBarShown;
    private int listenBarOffset;
    private boolean isAudioPlaying;
    private boolean isAudioPaused;
    private int goldTaskProgress;
    boolean isGoldTaskShown;
    boolean isGoldTaskLoaded;
    /**
     * Final with no initializer, so it must be assigned in every constructor and cannot be
     * replaced afterwards.
     */
    private final PageView.AdPageVideoBitmapCallback adPageVideoBitmapCallback;
    private ReadEndHelper.Callback readEndCallback;
    private RatingBar2.OnRatingChangeListener ratingChangeListener;
    private FlyoutManager flyoutManager;
    /**
     * The views are held weakly, so get() on any entry may return null once a view has been
     * collected. Check each entry before use.
     */
    private SparseArray<WeakReference<FlyoutButtonView>> flyoutViews;
    private ReadOrderView.OrderListener orderListener;
    private com.torbedor.iReader.ui.view.FloatTipView.Callback floatTipCallback;
    private int orientation;
    public float readProgress;
    private int lastPositionMs;
}
