package com.torbedor.iReader.cartoon.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.TimeSlotListener;
import com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import app.ads.BookAssetStore;
import danmu.CartoonPageController;
import java.util.List;
import java.util.Observable;

/**
 * Reader screen for a cartoon book. It handles fee and purchase results, tracks gold and reading
 * time, follows orientation and keeps the pager, editor and ads in step with the lifecycle.
 */
public class ActivityCartoon extends CartoonBaseActivity implements ListAdapterListener,
        CartoonSaleView.SaleListener, IAccountChangeCallback {

    private static final int MAX_TIP_COUNT = 3;
    public static final int MODE_HORIZONTAL = 1;
    private static boolean isFirstOpen = true;
    private ChangeNotifier changeNotifier = new ChangeNotifier();

    private boolean isBuyPending = false;
    private boolean isBuyRequested = false;

    private FrameLayout bottomLayout2;

    private ZyEditorView editorView;

    private int lastOrientation = -1;

    private boolean isAutoOrder = false;
    private boolean autoFeeEnabled = true;

    private BookAssetStore commentHelper;

    boolean dataLoaded;
    CartoonReader book;  //书籍信息
    CartoonFeeInfo cartoonHelper; //章节收费信息

    private NightShadowFrameLayout nightShadowLayout;

    boolean needRefreshBookDetail = false;

    private SparseArray<CartoonPaintHead> paintHeads;

    private ConfigChanger configChanger;
    private String cartoonKey;
    private boolean isMenuShowing;
    private boolean audioExposed;

    private WindowBase currentWindow;

    private boolean isGoldShowing;

    private BookBrowserGoldTiming goldTaskHelper;

    private ReadGoldProgressLayout goldProgressLayout;
    private ReadTaskProgressManager readProgressManager;

    private ChapterPageAdapter listAdapter;
    private CartoonPagerAdaper pagerAdapter;
    private boolean isBookChanged;

    private IAdView adView;
    private boolean isAdShowing;
    private boolean hasFeeChecked;
    private ReadDurationTracker readTask;
    private TimeSlotListener timeSlotListener = new TimeSlotListener() {
        @Override
        public void onTimeSlotFinish(long readTime) {
            mLastTouchTime += readTime;
        }
    };
    private OrientationEventListener orientationListener;
    private boolean chapterSwitching;

    private CartoonPageController pageController;

    private CartoonPageView pageView;
    private CartoonPageView nextPageView;
    private CartoonPaintHead.Page currentPage;


    @Override
    public void onPriceClick() {

        // -1 is the no-network result used by Device.getNetType here. The fee screen is not
        // opened, and isAutoOrder stays unchanged in that case.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }

        if (cartoonHelper != null) {
            // feeType 10 is treated as a whole-book purchase. That event is sent with an empty
            // price, while per-chapter purchases send cartoonHelper.price. No event is sent when
            // cartoonHelper is null, but the fee screen still opens.
            boolean bookAll = cartoonHelper.feeType == 10;
            sendPayEvent(bookAll ? "buy_all" : "buy", bookAll ? "" : cartoonHelper.price + "");
        }
        isAutoOrder = true;
        Intent intent = new Intent(this, ActivityFee.class);
        startActivityForResult(intent, 4096);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes here must match the ones passed to startActivityForResult. 4096 comes from
        // onPriceClick. The other codes come from callers outside this class, so renumbering any
        // of them silently drops its branch.
        switch (requestCode) {
            case 4096:
                if (RESULT_OK == resultCode) {
                    PluginRely.mRefreshBookDetail = true;
                    needRefreshBookDetail = true;
                    if (nextPageView != null) {
                        nextPageView.setChapterId(getChapterId());
                        nextPageView.refreshView();
                    }
                } else {
                    // The current page is redrawn only on a cancelled purchase, and only when the
                    // fee page switch is on. The pending and requested buy flags are cleared for
                    // every non-OK result, so a later purchase can start again.
                    if (resultCode == RESULT_CANCELED && autoFeeEnabled) {
                        pageView.setChapterId(getChapterId());
                        pageView.refreshView();
                    }

                    isBuyPending = false;
                    isBuyRequested = false;
                }
                break;
            case 8451:
            case 28672:
                // The buy flags and the head manager state are reset before the result is checked.
                // This applies to both OK and failed returns. Only a successful return clears
                // isFirstOpen and redraws the page for the current chapter.
                isBuyPending = false;
                isBuyRequested = false;
                CartoonHeadManager.getInstance().reset();
                if (RESULT_OK == resultCode) {
                    isFirstOpen = false;
                    pageView.setChapterId(getChapterId());
                    pageView.refreshView();
                }
                break;
            case 36866:
                if (RESULT_OK == resultCode && book != null) {
                    book.reload();
                }
                break;
            case 12296:
                if (readProgressManager != null) {
                    readProgressManager.getGoldStatus();
                }
                break;
        }
    }

    @Override
    public boolean onAfterAccountChange(String userName, String userCode) {
        fetchReadTask();
        return false;
    }

    @Override
    public boolean onBeforeAccountChange(String userName, String userCode) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (pageController != null) {
            pageController.dismissLoading();
        }
        if (editorView.getVisibility() == View.VISIBLE) {
            editorView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The portrait flag drives three things. The sensor listener is disabled in portrait and
        // enabled otherwise, and onResume re-enables it under the same rule.
        boolean isHPage = isScreenPortrait();
        if (nextPageView != null) {
            nextPageView.updateOrientation(isHPage, cartoonHelper);
        }
        adjustLayoutPadding();
        if (orientationListener != null) {
            if (isHPage) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }

        // Before any chapter head is loaded, there is nothing to relayout. The navigation bar and
        // page update steps are skipped.
        if (paintHeads == null || paintHeads.size() == 0) {
            return;
        }


        if (isHPage) {
            SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
        }
        pageController.postPageUpdate();
        if (editorView != null) {
            editorView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each onTrace "true" call is paired with a "false" call on every return path, including
        // the early finish branches below.
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", true);
        // The window is prepared before super.onCreate and setContentView. Window features must be
        // applied before the content is set.
        ScreenUtil.initWindow(getWindow());
        super.onCreate(savedInstanceState);
        setGuestureEnable(false);
        commentHelper = new BookAssetStore();

        autoFeeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        hideSoftInput();
        setContentView(R.layout.browser_cartoon);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        editorView = (ZyEditorView) findViewById(R.id.cartoon_page_editor);
        editorView.initControlBar(3, 30, new ZyEditorHelper.IInteractListener() {
            @Override
            public void insertImg(ZyEditorView editor) {

            }

            @Override
            public void insertBook(ZyEditorView editor, String content) {

            }

            @Override
            public void submit(ZyEditorView editor, String content) {
                pageController.updateItemTitle(content);
            }
        });
        editorView.updateEditTextHint("", getString(R.string.editor_danmu_hint));
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int w, int h) {

            }

            @Override
            public void hide() {
                hideNavigationIfNeeded();
            }
        });
        editorView.setVisibility(View.INVISIBLE);
        restScreenOn();
        // Static head and download results from any earlier reader are cleared. Otherwise onResume
        // would apply a stale result to this book.
        CartoonHelper.setHeadResult(null);
        CartoonHelper.clearDownloadResults();
        dataLoaded = false;
        audioExposed = false;
        paintHeads = new SparseArray<>();
        isBookChanged = false;
        configChanger = new ConfigChanger();
        initView();
        //初始化数据
        Bundle bundle = getIntent().getExtras();


        // Without extras there is no book to open, so the activity finishes. Everything after this
        // point relies on book being non-null.
        if (bundle == null) {
            this.finish();
            ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", false);
            return;
        }

        // The ids left pending by an earlier session are cleared before a new book starts loading.
        CartoonHeadManager.getInstance().pendingIds.clear();

        String cartoonId = bundle.getString("cartoonId");
        int paintId = bundle.getInt("paintId");
        int pageId = bundle.getInt("pageId");


        if (StringUtil.isEmpty(cartoonId)) {
            APP.showToast(R.string.book_open_error);
            this.finish();
            ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", false);
            return;
        }

        checkLocalAsset(cartoonId);

        book = new CartoonReader(cartoonId, paintId, pageId);

        //数据初始化
        book.init();
        book.loader.prepare();

        loadBook(cartoonId, paintId, pageId);

        APP.mNeedRefreshReadTime = true;
        mStartOpenBookTime = System.currentTimeMillis();

        // getBook() may be null, so the read state, the editor event and the recommend entry
        // removal are all skipped then.
        if (book.getBook() != null) {
            saveReadState(book.getSavedTime());
            editorView.initBEvent(cartoonId, book.getBook().mName, 3);
            FileDownloadManager.getInstance().removeRecommedDb(book.getBook().mFile, book.getBook().mType, book.getBook().mBookID);
        }

        readTask = ReadDurationTracker.create();
        readTask.setReadType("read")
                .setBookId(book.getBookId())
                .setSource(book.getSource())
                .setFileType("epub")
                .setTimeSlotListener(timeSlotListener);
        // The time slot listener adds each finished slot's read time to mLastTouchTime.
        setReadTaskDuration(readTask);
        //启动倒计时
        goldTaskHelper = BookBrowserGoldTiming.obtain("1");
        if (book.getBook() != null) {
            goldTaskHelper.setBookId(book.getBook().mBookID);
        }
        goldTaskHelper.setProgressListener(new BookBrowserITimingProgress() {
            //倒计时启动
            @Override
            public void onStartTiming() {
                refreshGoldVisibility();
            }

            //开始每一的倒计时
            @Override
            public void onStartSingleTask(int tipCount) {
                if (goldProgressLayout != null) {
                    goldProgressLayout.setCurTipCount(tipCount);
                    goldProgressLayout.setVisibility(AppModeConfig.isVisible() ? View.VISIBLE : View.GONE);
                }
            }

            //某个时间进度改变
            @Override
            public void onProgressChange(int progressValue) {
                updateGoldProgress(progressValue);
            }

            //完成所有倒计时的回调
            @Override
            public void onCompleteAllTiming() {
                if (goldProgressLayout != null) {
                    // Filling the ring to 360 is delayed by the layout's animation time, so the
                    // final single-task animation can finish first. The null check is repeated
                    // inside because the layout is cleared in onDestroy.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (goldProgressLayout != null) {
                                goldProgressLayout.updateProgress(360);
                                goldProgressLayout.updateRightCountTv();
                            }
                        }
                    }, goldProgressLayout.getAnimDuration());
                }

            }

            //当前某个倒计时完全后回调
            @Override
            public void onCompleteSingleTiming(String tip, int rightCount) {
                if (goldProgressLayout != null) {
                    goldProgressLayout.setAnimTipStr(tip);
                    goldProgressLayout.startCompleteSingleTaskAnim();
                }
            }


        });

        if (ScreenUtil.orientationSensorEnabled) {
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
                @Override
                public void onOrientationChanged(int rotation) {
                    // The listener reports 0..359 degrees, or ORIENTATION_UNKNOWN (-1) when the
                    // device lies flat. The modulo leaves -1 unchanged, and -1 matches neither
                    // band below, so it is ignored. Only the bands 261..314 and 81..134 act.
                    // Angles near 0 and 180 never change lastOrientation.
                    rotation = rotation % 360;
                    if (rotation > 260 && rotation < 315) { //往右转 竖屏
                        // Padding is adjusted once per side change. It needs both the sensor band
                        // and the display rotation to agree. The -1 start value lets the first
                        // matching reading through.
                        if ((lastOrientation == Configuration.ORIENTATION_LANDSCAPE || lastOrientation == -1) && getDisplayRotation() == Surface.ROTATION_90) {
                            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
                            adjustLayoutPadding();
                        }
                    } else if (rotation > 80 && rotation < 135) { //往左转 横屏
                        // This mirrors the band above for the other side. lastOrientation flips
                        // only between the two states, so a rotation that keeps reporting the same
                        // band does not re-run adjustLayoutPadding.
                        if ((lastOrientation == Configuration.ORIENTATION_PORTRAIT || lastOrientation == -1) && getDisplayRotation() == Surface.ROTATION_270) {
                            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
                            adjustLayoutPadding();
                        }
                    }
                }
            };
            orientationListener.enable();
        }


        Account.getInstance().addAccountChangeCallback(this);

        initAdProxy();
        initReadSourceAndStart();
        fetchReadTask();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", false);
    }

    private void initListener() {
    }

    private void clearPaintHeadListener(CartoonPaintHead.Page page) {

    }


    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    @Override
    public void onCustomMultiWindowChanged(boolean inMulti) {
        super.onCustomMultiWindowChanged(inMulti);
        restoreSystemBar();
        if(editorView != null){
            editorView.onMultiWindowModeChanged(inMulti);
        }
    }



    @Override
    protected void onDestroy() {

        setBrightnessToSystem();
        SubscribeManager.getInstance().clearPayParams();
        dealWithRefreshReadTime();
        getHandler().removeMessages(920037);
        // Pages are stopped and the adapters released before the timers and listeners are torn
        // down. pageController must be set by initView, because there is no null check here.
        pageController.refresh(false);
        pageController.releaseData(listAdapter, pagerAdapter);

        orientationListener = null;


        if (goldTaskHelper != null) {
            goldTaskHelper.cancel();
            goldTaskHelper.release();
        }

        if (goldProgressLayout != null) {
            goldProgressLayout.onDestroy();
            goldProgressLayout = null;
        }

        if (readProgressManager != null) {
            readProgressManager.release();
            readProgressManager = null;
        }

        GoldHelper.getInstance().pushTask(null);


        Account.getInstance().removeAccountChangeCallback(this);

        saveReadProgress();

        if (adView != null) {
            adView.onDestroy();
        }

        // The dismiss listener is dropped so a dialog that closes after destroy does not call back
        // into this activity.
        AlertDialogController alertDialog = mAlertDialog;
        if (alertDialog != null) {
            alertDialog.setDismissListener(null);
        }

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        PopupTimeConfig adapter;
        // Volume keys turn pages only when the volume key option is on and the adapter has pages.
        // While a window is shown, KEYCODE_VOLUME_DOWN/UP return false, so the system handles the
        // volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mControl.hasShowWindow() )
                return false;
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                scrollToNextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControl.hasShowWindow() )
                return false;
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                scrollToPage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openReadMenu();
            return true;
        }

        PopupTimeConfig adapter;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mControl.hasShowWindow() ) {
                return super.onKeyUp(keyCode, event);
            }
            adapter = getCurrentAdapter();
            // The key up is consumed under the same conditions as key down. Otherwise the matching
            // release would reach the system and change the volume.
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControl.hasShowWindow() ) {
                return super.onKeyUp(keyCode, event);
            }
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setCurrAcvitity();

        // A new intent without extras finishes the activity. Missing ids fall back to Bundle
        // defaults: null for cartoonId and 0 for the ints.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        String cartoonId = bundle.getString("cartoonId");
        int paintId = bundle.getInt("paintId");
        int pageId = bundle.getInt("pageId");

        // The pay state is reset before loading, so a payment flow from the previous book does not
        // carry over.
        SubscribeManager.getInstance().resetPayState();
        loadBook(cartoonId, paintId, pageId);

        checkLocalAsset(cartoonId);
    }

    @Override
    protected void onPause() {

        // The flag is set here and cleared at the end of onResume. While it is true, the next
        // onResume reports that reading has started again.
        isAdShowing = true;
        // Quit reading is reported only when pausing without finishing, so closing the book does
        // not report it here.
        if(!isFinishing()){
            reportQuitReading();
        }
        changeNotifier.notifyObservers(false);
        super.onPause();

        resetReadTimer();
        unregisterReceiverSafely();
        removeRefreshMessage();

        if (book != null) {
            book.pause();
            if (ExperienceOpenBookManager.getInstance().isOpened()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBook(), hasFeeChecked);
            }
        }

        editorView.onPause();

        pageController.refresh(false);

        if (orientationListener != null) {
            orientationListener.disable();
        }

        readTask.pause();
        goldTaskHelper.pause();
        pageController.hideAfterDelay(true);

        if (readProgressManager != null) {
            readProgressManager.pauseReadTask();
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", true);
        isAutoOrder = false;

        // The current page is re-shown and observers are notified before super.onResume. That way
        // views see the resumed state first.
        onPageShown(currentPage);
        adjustLayoutPadding();
        changeNotifier.notifyObservers(true);
        super.onResume();
        if (isAdShowing) {
            reportStartReading();
        }
        if (isGoldShowing) {
            Util.forceChangeProtectEyesMIUILocal();
            if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore) {
                ((WindowCartoonReadMore) currentWindow).updateEyeStatus();
            }
            isGoldShowing = false;
        }
        // Eye protection is switched off when the overlay permission has been revoked, and the
        // open menu window is updated to match.
        if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore) {
            if (ConfigMgr.getInstance().getReadConfig().mProtectEyes && !Util.hasOverlayPermission()) {
                ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
                ((WindowCartoonReadMore) currentWindow).updateEyeStatus();
            }
        }
        isAdShowing = false;
        cartoonKey = CartoonUtils.getNetworkTypeName();
        updateOfflineTip();

        registerSystemReceiver();
        scheduleRestReminder();
        applySystemBarState();
        hideNavigationIfNeeded();

        if (SubscribeManager.getInstance().isNeedsRefresh()) {
            dataLoaded = true;
            if (book != null && book.getBook() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBook().mBookID, book.getBook().mFile);
            }
        }

        syncBookmarkState();


        if (book != null) {
            ExperienceOpenBookManager.getInstance().openBook(book.getBook());
        }

        updateSensorOrientation();
        setBrightnessToConfig();

        CartoonHeadResult headResult = CartoonHelper.getHeadResult();
        if (headResult != null) {
            handleChapterResult(headResult);
            CartoonHelper.setHeadResult(null);
        }
        List<CartoonDownloadResult> downloadResults = CartoonHelper.getDownloadResults();
        if (downloadResults != null && downloadResults.size() > 0) {
            for (CartoonDownloadResult result : downloadResults) {
                // book is used without a null check. Only the result matching the current paint
                // and page is applied, and then all stored results are cleared, matched or not.
                if (result != null && result.mPaintId == book.getPaintId() && result.mPageId == book.getPageId()) {
                    handleDownloadResult(result);
                    break;
                }
            }
            CartoonHelper.clearDownloadResults();
        }

        // On return from the menu flow, the buy flags are reset and the current page is rebound
        // once.
        if (isMenuShowing) {
            isBuyPending = false;
            isBuyRequested = false;
            bindCurrentPage();
            isMenuShowing = false;
        }


        readTask.setReadType("read")
                .setBookId(book.getBookId())
                .setSource(book.getSource())
                .setFileType("epub");
        readTask.start();

        goldTaskHelper.start();

        if (readProgressManager != null) {
            readProgressManager.startReadTask();
        }
        editorView.onResume();
        book.resume();
        pageController.refresh(true);

        // The sensor listener is re-enabled only for non-portrait screens, matching the rule in
        // onConfigurationChanged.
        if (orientationListener != null && ScreenUtil.orientationSensorEnabled && !isScreenPortrait()) {
            orientationListener.enable();
        }

        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reading session ends on every stop. false is passed here as the session end flag.
        readTask.endSession(false);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            restoreSystemBar();
        }

        // The book pauses on losing focus even if the activity is not paused. onResume calls
        // resume again.
        if (book != null && !hasFocus) {
            book.pause();
        }
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onNightChanged() {
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onStart", false);
    }


    /**
     * setChanged is called on every notify, so observers always receive the value. Plain
     * Observable would drop it unless setChanged was called first.
     */
    public class ChangeNotifier extends Observable {
        @Override
        public void notifyObservers(Object o) {
            setChanged();
            super.notifyObservers(o);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

}
