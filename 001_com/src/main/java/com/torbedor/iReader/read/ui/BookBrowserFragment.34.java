package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig2;
import com.torbedor.iReader.app.AppForegroundListener;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.bean.OrderExt;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.read.util.ReadSourceTracker;
import com.torbedor.iReader.read.util.ReadTypeHelper;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.ReadStateListener;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.widge.widget.WidgetUtil;

import app.ads.ChapterAdCache;
import app.ads.EcpmLockManager;
import gold.task.GoldTaskManager;
import app.openbook.OpenBookSilentUploader;
import app.privilege.TtsFreeDurationManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment wrapper for BookBrowser (Activity_BookBrowser_TXT).
 * Hosts the BookView and handles the full reading experience.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public static boolean isExitingReader = false;

    // ---- Layout & UI ----
    public BookView bookView;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private FrameLayout bottomLayout;
    private FrameLayout mAdContainer;
    private FrameLayout chapterStartAdContainer;
    private FrameLayout rootLayout;
    private WindowBase fontWindow;
    ReadMenu_Bar readMenuBar;
    private WindowBase currentWindow;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    private AlertDialog alertDialog;
    private GuideView2 guideHelper;

    // ---- Engine & Core ----
    public BaseBook book;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    private LayoutInflater layoutInflater;
    private BannerAdManager bannerAdManager;
    private BookBrowserDelegate browserDelegate;
    private ChapterListController chapterController;
    private TaskScheduler taskScheduler;
    private EcpmLockManager ecpmLockManager;
    ChapterRecBookManager.RecordBookInfo recordBookInfo;

    // ---- Ideas & Social ----
    IdeaManager ideaManager;
    private ParagraphExpressionManager ideaManager2;
    private boolean isIdeaCircleEnabled;
    private boolean ideaCircleGuideShown;
    private boolean ideaGuideShown;
    ConfigChangeListener chapterMark;
    private ActionObservable.ActionReceiver ideaActionReceiver;

    // ---- View state ----
    private boolean assetFixDone;
    private boolean isActive;
    private boolean isAutoScroll;
    private boolean isDrawing;
    private boolean hasUpdateNotify;
    private boolean hasRelation;
    boolean fallbackFlag;
    private boolean isFirstRead;
    private boolean isFirstLoad;
    private boolean isFirstOpenGuide;
    boolean isFreshOpen;
    private boolean isRecordBookShown;
    private boolean hasMagazineFlag;
    private boolean hasUrl;
    private boolean isRestored;
    private boolean audioCheckPending;
    boolean showListenReadGuide;
    private boolean autoStartListenRead;
    private boolean syncTtsOnForeground;
    private boolean isAppForeground;

    // ---- Misc ----
    Activity_BookBrowser_TXT activity;
    public String bookPath;
    String bookId;
    private String bookName;
    private String bookFormat;
    private String openFrom;
    private String openTrace;
    private String openPage;
    public String bookType = "";
    private String bookTitle;
    private String bookKey;
    private String lastBookKey;
    private String bookNickname;
    public String fromPage;
    public String forwardBillboard;
    private String gotoPosition;
    private int lastPageIndex = -1;
    private int downloadRetryCount;
    private int gotoPageIndex;
    public long readTaskId;
    private long lastReadTime;
    private ReadDurationTracker readTimer;
    private Rect pageRect;
    BaseTask bookLoader;
    private ReadStateListener readTaskHolder;
    private ReadTaskProgressManager readTaskProgressManager;
    private AppForegroundListener appForegroundListener;
    private GestureDetector gestureDetector;
    private View.OnKeyListener keyListener;

    // Re-applies the layout config when ideas change in the chapter being shown.
    static class ConfigChangeListener implements IdeaManager.OnIdeasChangedListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onIdeasChanged(boolean changed, ArrayList<Integer> list) {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            // The listener holds the fragment only weakly, so it never keeps a closed reader
            // alive. It re-applies the layout config only when the changed chapter list contains
            // the chapter currently shown.
            if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null
                    && list.contains(fragmentRef.get().curChapterIndex)) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (Activity_BookBrowser_TXT) getActivity();
        isRestored = false;
        setTmpInserted(false);
        isFirstLoad = false;
        downloadRetryCount = 0;
        JNIPaintInfobar.clearReplaceTextMap();
        GoldTaskManager.getInstance().refreshTasks();
        GoldTaskManager.getInstance().resetTasks();

        OpenBookSilentUploader.getInstance().clearLog();
        com.torbedor.iReader.core.fee.SubscribeManager.getInstance().setSubscribeFlag(false);
        // Arguments are parsed only while no book is bound. If the view is created again for the
        // same fragment, the existing book, its read position and the first-open flags are kept.
        if (book == null) {
            // Parse arguments from bundle
            Bundle args = getArguments();
            bookPath = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH);
            bookId = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_ID, "");
            int chapterIndex = args.getInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, -1);
            boolean resetPosition = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_IGNORE_CHAPTER, false);
            boolean isHide = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_HIDE_FROM_SHELF, false);
            // When the extra is absent, the open counts as restored.
            isRestored = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_RESTORE, true);
            gotoPageIndex = args.getInt(Activity_BookBrowser_TXT.EXTRA_PAGE_INDEX, 0);
            gotoPosition = args.getString(Activity_BookBrowser_TXT.EXTRA_POSITION);
            bookName = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_NAME);
            bookFormat = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_FORMAT);
            openFrom = args.getString(OrderExt.INTENT_EXTRA_FROM);
            openTrace = args.getString(OrderExt.INTENT_EXTRA_TRACE);
            openPage = args.getString(OrderExt.INTENT_EXTRA_PAGE);

            // This flag is read once and then cleared below. It affects only the open that follows
            // a listen-and-read click.
            boolean isFromListenReadClick =
                    PluginRely.getSPBoolean("isFromListenReadClick", false);
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ",
                        " 边听边读是否命中实验：" + ABTestUtil.J() + " 是否来自书城边听边读频道点击：" + isFromListenReadClick);
            }
            // The listen guide needs every condition to hold. It is suppressed when TTS is already
            // set to start on a successful open, or when the open came from a listen-and-read
            // click.
            showListenReadGuide = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_SHOW_LISTEN_GUIDE, true)
                    && ABTestUtil.J() && !WidgetUtil.needOpenTTSOnOpenBookSuccess
                    && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_readlisten_guide", true)
                    && !isFromListenReadClick;
            // Auto start also requires the same experiment check. Either the extra or the consumed
            // click flag can trigger it.
            autoStartListenRead = ABTestUtil.J()
                    && (args.getBoolean(Activity_BookBrowser_TXT.EXTRA_AUTO_LISTEN, false) || isFromListenReadClick);
            PluginRely.setSPBoolean("isFromListenReadClick", false); // 消费掉数据

            // A null or empty path cannot be opened. The activity finishes with code 5, the
            // failure is reported, and no view is returned. applyChapterIndex is cleared first so
            // a pending chapter jump cannot carry over to a later open.
            if (bookPath == null || "".equals(bookPath)) {
                Activity_BookBrowser_TXT.applyChapterIndex = false;
                finishWithCode(5);
                if (isToufangSource()) {
                    // is_download_book is "true" only when IreaderApplication.resumeTime is
                    // positive. The same map is built on every failure path; only the eng code
                    // differs.
                    Map<String, String> map = new HashMap<>();
                    if (IreaderApplication.resumeTime > 0) {
                        map.put("is_download_book", "true");
                    } else {
                        map.put("is_download_book", "false");
                    }
                    SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng1", bookId + "", map);
                }
                SensorsDataHelper
                        .noopLaunchTrack(100, 6, "fail", "无效路径:" + bookPath, bookId, -1);
                finishActivity();
                return null;
            }
            book = BaseBook.createBook(bookPath);
            if (book != null) {
                if (book.getBookItem() != null && activity != null) {
                    if (isToufangSource()) {
                        book.getBookItem().mBookSrc = 7;
                    }
                    activity.setCurrentBookId(book.getBookItem().mID);
                }
                // An explicit position from the arguments overrides the saved progress. A book
                // that is still new also gets the first-open guide.
                if (!TextUtils.isEmpty(gotoPosition)) {
                    if (book.isNewBook()) {
                        isFirstOpenGuide = true;
                    }
                    book.setReadPosition(gotoPosition);
                } else {
                    // Progress that is empty or equal to chapter 0, page 0 is treated as never
                    // read. With a network available, reading starts at chapter 0, page 1, and the
                    // fresh-open flags are set. Without a network, the position is left unchanged.
                    String readPosition = core.createPosition(0, 0, false);
                    if ((TextUtils.isEmpty(book.getReadPosition()) || book.getReadPosition()
                            .equals(readPosition)) && NetUtil.isNetworkAvailable()) {
                        if (!TextUtils.isEmpty(book.getReadPosition())) {
                            LOG.E("first_open", "阅读进度是(0,0)：" + book.getReadPosition()
                                    .equals(readPosition));
                        }
                        isFirstOpenGuide = true;
                        isFreshOpen = true;
                        isFirstRead = true;
                        String newReadPosition = core.createPosition(0, 1, false);
                        if (!TextUtils.isEmpty(newReadPosition)) {
                            book.setReadPosition(newReadPosition);
                        }
                    }
                }
                book.setRestored(isRestored);
                if (book.getBookItem() != null) {
                    lastReadTime = book.getBookItem().mReadTime;
                    // A book id passed in the arguments wins. The item's id is used only when the
                    // argument was empty.
                    if (TextUtils.isEmpty(bookId)) {
                        bookId = String.valueOf(book.getBookItem().mBookID);
                    }
                }
            }
            if (isToufangHtml()) {
                DBAdapter.getInstance().deleteBook(bookPath);
            }
            // This runs after the position logic above, so a valid chapter index from the
            // arguments overrides both gotoPosition and saved progress. It applies only when the
            // index is 0 or more, no reset was requested, and the static switch is on. Chapter 0
            // opens at page 1 and any other chapter at page 0, matching the start position used
            // for first reads.
            if (book != null && chapterIndex >= 0 && !resetPosition && Activity_BookBrowser_TXT.applyChapterIndex) {
                int pageIndex = (chapterIndex == 0) ? 1 : 0;
                String position = core.createPosition(chapterIndex, pageIndex, false);
                if (position != null) {
                    book.setReadPosition(position);
                }
            }
            if (book != null && isHide) {
                book.getBookItem().mShelfHide = true;
            }
            // The static switch is one-shot: cleared whether or not it was applied.
            Activity_BookBrowser_TXT.applyChapterIndex = false;
            Integer recordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
            // A recommended book counts as shown only on a fresh open with a positive record id.
            if (isFreshOpen && recordBookId != null && recordBookId > 0) {
                isRecordBookShown = true;
            }
        }
        // 获取新的书籍推荐数据
        recordBookInfo = ChapterRecBookManager.getInstance().getCurrentBackRecordBookInfo();
        // 检查字体下载
        com.torbedor.iReader.tools.FontDownloadChecker.check();

        // The cache release repeats on each view creation until assetFixDone is set.
        if (!assetFixDone) {
            LOG.I("付费书资产", "修正");
            releaseCaches();
        }

        // The reader is forced into landscape before the layout is inflated.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rootLayout = (FrameLayout) View.inflate(getActivity(), R.layout.browser_txt, null);
        nightShadowLayout = (NightShadowBookBrowserFrameLayout) rootLayout.findViewById(R.id.brower_txt_id);
        bottomLayout = (FrameLayout) rootLayout.findViewById(R.id.fl_insert_ad_container);
        mAdContainer = (FrameLayout) rootLayout.findViewById(R.id.ad_read_end);
        chapterStartAdContainer = (FrameLayout) rootLayout.findViewById(R.id.ad_chapter_start);
        //记录刘海屏是否刷新一次,防止多次刷新导致抖动
        if (Build.VERSION.SDK_INT >= 20) {
            rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Insets count as changed only when both the left and the right inset differ
                    // from the stored ones. The static Config_Read values are overwritten on every
                    // call either way. Null insets reset all three values to 0.
                    boolean isIntsetsChanged = false;
                    if (insets != null) {
                        isIntsetsChanged = (Config_Read.mSystemWindowInsetRight != insets
                                .getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft());
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readMenuBar != null && isIntsetsChanged){
                        readMenuBar.adjustPadding();
                    }
                    // The insets are returned unchanged so child views still receive them.
                    return insets;
                }
            });
        }

        ConfigMgr.getInstance().mBakDBBookOpening = false;
        com.torbedor.iReader.read.Core.Class.CoreClassManager.getInstance().resetCoreState("");
        // When the storage check fails, the open is reported with code eng2 and the fragment
        // finishes. No view is returned.
        if (checkSdcardAndExit()) {
            if (isToufangSource()) {
                Map<String, String> map = new HashMap<>();
                if (IreaderApplication.resumeTime > 0) {
                    map.put("is_download_book", "true");
                } else {
                    map.put("is_download_book", "false");
                }
                SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng2", bookId + "", map);
            }
            SensorsDataHelper.noopLaunchTrack(100, 6, "fail", "sd卡空间不够", bookId, -1);
            finish();
        } else {
            if (book != null) {
                FileDownloadManager.getInstance()
                        .removeRecommedDb(bookPath, book.getBookItem().mType, getBookId2());
                String strTmp = book.getReadPosition();
                int chapterIndex = 0;
                // Without a read position, chapter 0 is reported for the shelf click.
                if (!StringUtil.isEmpty(strTmp)) {
                    chapterIndex = core.getPositionChapIndex(strTmp);
                }
                bookType = ReadTypeHelper.getTypeLabel(book.getBookItem().mType);
                mPresenter.reportBookshelfClick(book.getBookItem(),chapterIndex,bookType);
                // The magazine flag is set only when the item reports new chapters.
                hasMagazineFlag = book.getBookItem().mNewChapCount > 0;
                layoutInflater = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                hasUrl = false;
                bookLoader = new BaseTask();
                bookLoader.bindBook(book);
                com.torbedor.iReader.online.OnlineDataManager.getInstance().requestBook(book.getBookItem().mID);

                // Meizu phones before Android M: hide the navigation bar
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    String brand = android.os.Build.BRAND;
                    if (!TextUtils.isEmpty(brand) && "Meizu".equalsIgnoreCase(brand)) {
                        nightShadowLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }

                // Initialize chapter list tab state
                WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
                WindowUIChapList.gMarkLastIndex = 0;
                WindowUIChapList.gMarkLastOffset = 0;
                WindowUIChapList.gNotesLastIndex = 0;
                WindowUIChapList.gNotesLastOffset = 0;
                WindowReadFont.gLastItemIndex = 0;

                // Register font switch observer
                GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);
                chapterMark = new ConfigChangeListener(this);
                ideaManager = new IdeaManager(book.getBookItem());
                ideaManager2 = new ParagraphExpressionManager(book.getBookItem());
                ideaManager2.setChapterListener(mPresenter);
                book.setIdeaCallback(new WeakReference<>(ideaManager));
                IntentFilter filter = new IntentFilter("action_delete_idea");
                ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
                // Both idea circle flags start from the same stored guide preference.
                isIdeaCircleEnabled = ideaCircleGuideShown =
                        SPHelperTemp.getInstance().getBoolean("guide_idea_circel_communication", false);

                // Start read timing
                readTimer = ReadDurationTracker.create()
                        .setReadType("read")
                        .setStateListener(readTaskHolder);
                // The read task id is taken from today's session duration when the timer is
                // created.
                readTaskId = readTimer.getSessionTodayDuration();
                ecpmLockManager.setTaskTimer(readTimer);
                initTimingProgress();
                isDrawing = false;
                isAutoScroll = false;
                initAudioLayout();
                audioCheckPending = false;
                ideaGuideShown = SPHelperTemp.getInstance()
                        .getBoolean("sp_key_idea_guide", false);
                // Load chapter ad data for this book
                ChapterAdCache.getInstance().loadForBook(book.getBookItem().mBookID);
                // Load TTS freemium unlock tactics
                TtsFreeDurationManager.getInstance().loadUnlockTactics();
                // Chapter ad data for this book and the TTS unlock tactics are requested just
                // above, before chapter ads, ads, theme and book loading start.
                loadChapterAd();

                initAdsAndTheme();

                onBookLoaded();

                initBottomBar();

                showSpeedCoinAnimation();

                GoldTaskManager.getInstance()
                        .uploadTasksWithCallback("16,19,20,28,29,30,31", null);

                // Auto start listen (TTS) after book ready
                checkAndStartListenRead();

                // Store open-book sensor params
                fromPage = APP.mCurOpenReadFrom;
                ReadSourceTracker.getInstance().setOpenFrom(fromPage);
                forwardBillboard = APP.mCurOpenReadBillboard;
                APP.mCurOpenReadFrom = null;
                APP.mCurOpenReadBillboard = null;

                //进入阅读器标识
                isExitingReader = false;

                //注册lifecycle广播监听，获取前后台状态；
                appForegroundListener = new AppForegroundListener() {
                    @Override
                    public void onApplicationBackgroud() {

                    }

                    @Override
                    public void onApplicationForground() {
                        isAppForeground = true;
                        // On return to the foreground, if TTS is reading this book at a position
                        // outside the current page, the page jumps to the TTS position and the TTS
                        // return control is shown. This happens only when syncTtsOnForeground is
                        // set and the layout core exists.
                        if (syncTtsOnForeground
                                && TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())
                                && layoutCore != null) {
                            if (!TextUtils.isEmpty(TTSEntryUtils.getCurtTTSPosition())
                                    && !layoutCore.isPositionInCurPage(TTSEntryUtils.getCurtTTSPosition())) {
                                layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
                                updateTtsReturnVisibility(true);
                            }
                        }

                        if (isExitingReader) {
                            // The exit flag is cleared before the popup is shown, so it appears
                            // once per return rather than on every foreground event.
                            isExitingReader = false;
                            if (readTaskProgressManager != null) {
                                readTaskProgressManager.showPop();
                                readTaskProgressManager.updateTheme(""); //从后台返回，强制进行夜间模式状态更新
                            }
                        }
                    }
                };
                AppConfig2.getInstance().addForegroundListener(appForegroundListener);
                EcpmLockManager.getInstance().resetReadState();

                // The idea switch is turned off whenever the circle config is not closed.
                if (!APP.closeCircleConfig) {
                    SPHelper.getInstance().setIdeaSwitch(false);
                }
                // Only this path returns a view. Every failure path finishes and returns null.
                return rootLayout;
            }
            // Reaching this point means the book could not be created. The open finishes with code
            // 4 and reports eng3.
            APP.showToast(R.string.tip_openbook_fail);
            finishWithCode(4);
            if (isToufangSource()) {
                Map<String, String> map = new HashMap<>();
                if (IreaderApplication.resumeTime > 0) {
                    map.put("is_download_book", "true");
                } else {
                    map.put("is_download_book", "false");
                }
                SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng3", bookId + "", map);
            }
            SensorsDataHelper.noopLaunchTrack(100, 6, "fail", "mBook==null", bookId, -1);
            finish();
        }
        return null;
    }

}
