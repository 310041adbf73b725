package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonRotationInfo;
import com.torbedor.iReader.cartoon.CartoonRotationRecorder;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.ReadUiManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.view.GoldFloatView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import controller.CartoonPageController;
import app.reading.net.ReadStatusFetcher;

import org.json.JSONObject;

public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener, IAccountChangeCallback {

    private static boolean isFirstOpen = true;

    private CartoonInfoView infoView;
    private CartoonPageView pageView;
    private FrameLayout bottomLayout2;
    private NightShadowFrameLayout nightShadowLayout;
    private GoldFloatView goldFloatView;
    private AdProxy adProxy;
    private IAdView adView;
    private int adTimeSeconds;
    private SystemBarTintManager tintManager;
    CartoonReader book;
    private WindowCartoonRead readWindow;
    private BroadcastReceiver mReceiver;

    private CartoonPageController adTimer;

    /**
     * 是否打开了弹幕
     */
    private boolean danmakuEnabled;

    private int chapterIndex = -1;
    private int pageIndex;

    private int mPrevPaintType;
    private long mLastTouchTime;

    private SparseArray<CartoonPaintHead> paintHeads;
    private boolean chapterSwitching;

    private int chapterChangeCount = 0;
    private boolean isChapterLoaded = false;

    private String readSource;        // 打开方式
    private String billboardSource;   // 去向榜单
    private boolean firstRead;        // 是否第一次阅读
    private int orientation;

    private void saveReadProgress() {
        // Stores the read seconds against the current user and book; nothing is saved before a
        // book is set.
        if (book != null)
            CommonDbAdapter.getInstance().updateIntByTxt1(Account.getInstance().getUserName(), book.getBookId(), getReadSeconds());
    }

    private void hideSoftInput() {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Any failure while hiding the keyboard is only printed, so closing the keyboard never
            // interrupts the reader.
            if (im.isActive()) {
                View view = getWindow().getDecorView();
                im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportScreenRotation() {
        CartoonRotationInfo exts = new CartoonRotationInfo();
        exts.bookId = book.getBookId();
        exts.paintType = mPrevPaintType;
        exts.chapterIndex = chapterIndex;
        exts.pageIndex = pageIndex;
        boolean isPortrait = isScreenPortrait();
        // Screen mode is 1 for portrait and 2 for landscape, while the event tag uses 0 and 1.
        exts.screenMode = isPortrait ? 1 : 2;

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", isPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);
        CartoonRotationRecorder.getInstance().record(exts);
    }

    private void applySystemBarState() {
        // While the menu is shown it controls the bars, so the reading-mode flags are not applied.
        if (mControl.hasShowMenu()) return;
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // The opposite flag is cleared first so FULLSCREEN and FORCE_NOT_FULLSCREEN are never
            // set together.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            tintManager = SystemBarUtil.getSystemBar(this, false);
            if (tintManager != null) {
                tintManager.setStatusBarTintColor(WindowCartoonRead.getTitleBackgroundColor());
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(this);
        }
    }

    /**
     * 上报阅读过的漫画
     */
    private void reportReadNovel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            if (book != null) {
                jsonObject.put("item_id", book.getBookId());
                jsonObject.put("chapters_id", book.getChapterIndex());
                jsonObject.put("read_progress", book.getPageIndex());
            }
            jsonObject.put("added_to_bookstore", !shouldShowTip());
            SensorsDataHelper.trackWithPageCheck("read_novel", jsonObject);
        } catch (Exception e) {
        }
    }

    private void initAdProxy() {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            // Falls back to the base proxy so adView loading can still call getAdView when the
            // factory returns nothing.
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
        loadAdView();
    }

    /**
     * 上报退出阅读
     */
    private void reportQuitReading() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            if (book != null) {
                jsonObject.put("item_id", book.getBookId());
                jsonObject.put("chapters_id", book.getChapterIndex());
                jsonObject.put("read_progress", book.getPageIndex());
                jsonObject.put("is_last_chapter", book.isLastChapter());
            }
            jsonObject.put("read_chapters", chapterChangeCount);
            // Reset right after it is copied, so each quit event reports only the chapter changes
            // made since the previous one.
            chapterChangeCount = 0;
            jsonObject.put("is_real_read", isChapterLoaded);
            // takeReadSeconds is read after the chapter counter is reset; the counter is zeroed
            // here so the next quit report counts chapters from this point.
            jsonObject.put("read_time", takeReadSeconds());
            jsonObject.put("is_first_read", firstRead);
            jsonObject.put("added_to_bookstore", !shouldShowTip());
            SensorsDataHelper.trackWithPageCheck("quit_reading", jsonObject);
        } catch (Exception e) {
        }
    }

    private void syncBookmarkState() {
        if (book != null && book.getBookItem() != null) {
            int bookId = book.getBookItem().mBookID;
            if (ReadUiManager.getInstance().hasAutoOrderRecord(bookId)) {
                if (ReadUiManager.getInstance().isAutoOrder(bookId)) {
                    setAutoOrder(1);
                } else {
                    setAutoOrder(0);
                }
            }
        }
    }

    private void reportStartReading() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            if (book != null) {
                jsonObject.put("item_id", book.getBookId());
                jsonObject.put("chapters_id", book.getChapterIndex());
                jsonObject.put("read_progress", book.getPageIndex());
                jsonObject.put("is_first_read", firstRead);
            }
            jsonObject.put("read_source", readSource);
            jsonObject.put("forward_billboard", billboardSource);
            jsonObject.put("added_to_bookstore", !shouldShowTip());
            SensorsDataHelper.trackWithPageCheck("start_read_novel", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 注册时间和电量广播
     */
    private void registerSystemReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    // Runs once a minute on the time tick and adds one unit of reading time per
                    // tick; book must be non-null while the receiver is registered.
                    BookItem bookItem = book.getBookItem();
                    if (bookItem != null) {
                        ReadTimeManager.getInstance().addReadRecord(bookItem.mName, bookItem.mFile, bookItem.mBookID, 1);
                    }
                    infoView.updateTime();
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Level defaults to 0 and scale to 100 when the extras are missing, so the
                    // display then shows an empty battery rather than dividing by zero.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    infoView.updateBattery(level, scale);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    public static void setCartoonScreenFlag(boolean open) {
        isFirstOpen = open;
    }

    private void loadAdView() {
        // The ad view is created only once per screen; a null result from the proxy leaves it null
        // so a later call retries.
        if (adView != null) return;
        adView = adProxy.getAdView(this, getHandler(), "CARTOON_FULL_VIDEO");
        if (adView == null) return;
        Bundle bundle = new Bundle();
        // Requires book and its BookItem to be non-null once an ad view exists.
        bundle.putString("book_id", book.getBookId());
        bundle.putString("book_name", book.getBookItem().mName);
        adView.setExtras(bundle);
        adTimeSeconds = CommonDbAdapter.getInstance().getIntByTxt1(book.getBookId());
        // A negative stored value means no record exists for this book yet; a zero row is inserted
        // so later progress saves have a record to update.
        if (adTimeSeconds < 0) {
            adTimeSeconds = 0;
            CommonDbAdapter.getInstance().insertTxtTxt1IntRecord(Account.getInstance().getUserName(), book.getBookId(), 0L);
        }
    }

    /**
     * The preference is saved before the flag and request are applied; a failure in requesting the
     * orientation is swallowed, leaving the saved and global state already changed.
     */
    private void applyOrientation(boolean isPortrait) {
        int newOrientation;
        if (isPortrait) {
            CartoonHelper.saveScreenPortrait(pageIndex, true);
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            newOrientation = CartoonHelper.isSensorEnable() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            CartoonHelper.saveScreenPortrait(pageIndex, false);
        }
        try {
            // The global portrait flag is set before padding is adjusted, since the padding
            // depends on the new orientation.
            APP.isScreenPortrait = isPortrait;
            adjustLayoutPadding();
            super.setRequestedOrientation(newOrientation);
        } catch (Exception e) {
        }
    }

    private void initReadSourceAndStart() {
        readSource = APP.mCurOpenReadFrom;
        billboardSource = APP.mCurOpenReadBillboard;
        // The open source and billboard are consumed once: clearing the globals keeps a later
        // reader from reporting this screen's origin.
        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;

        if (book != null) {
            new ReadStatusFetcher().fetchFirstRead(book.getBookId(), new ReadStatusFetcher.FirstReadCallback() {
                @Override
                public void onSuccess(boolean isFirstRead) {
                    firstRead = isFirstRead;
                }

                @Override
                public void onFail() {
                    firstRead = CartoonHelper.isFirstRead();
                }
            });
            // The start-reading report waits 5000 ms so that the first-read lookup has a chance to
            // set firstRead first; if the lookup is slower, the report carries the default or the
            // old value.
            nightShadowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportStartReading();
                }
            }, 5000L);
        } else {
            // With no book there is nothing to look up remotely, so the local flag is used and the
            // report is sent at once.
            firstRead = CartoonHelper.isFirstRead();
            reportStartReading();
        }
    }

    private void saveReadState(long keyId) {
        if (AppModeConfig.isNewMode()) {
            // The previous state is overwritten only when leaving another state, so reopening a
            // reader while already in state 2 keeps the earlier state recoverable.
            if (LaunchStateManager.getState() != 2) {
                LaunchStateManager.setPreviousState(LaunchStateManager.getState());
            }
            LaunchStateManager.setState(2);
            LOG.E("ZYStateRecover", hashCode() + "漫画阅读页--setReadState之前是: " + LaunchStateManager.getPreviousState());
            SPHelperTemp.getInstance().setLong("state_recover_key_id", keyId);
            SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        } else {
            LOG.E("ZYStateRecover", "漫画阅读页--老版模式: ");
        }
    }

    private void changePageTurnMode(boolean horizontal) {
        boolean isSelectCurPortrait = isScreenPortrait();
        if (horizontal) {
            // Nothing happens unless the current mode differs from the requested one and the
            // switch is allowed; the event below is logged either way.
            if (!CartoonHelper.isHorizontalTurn(chapterIndex, pageIndex, isScreenPortrait())) {
                // Portrait and landscape use different mode ids: 1 or 4 for horizontal, 2 or 8 for
                // vertical.
                int seOrId = isSelectCurPortrait ? 1 : 4;
                if (CartoonHelper.canSwitchPageTurn(pageIndex, seOrId)) {
                    chapterIndex = 1;
                    switchContentMode(seOrId);
                    CartoonHelper.savePageTurnMode(isSelectCurPortrait, pageIndex, seOrId);
                }
            }
        } else {
            if (CartoonHelper.isHorizontalTurn(chapterIndex, pageIndex, isScreenPortrait())) {
                int seId = isSelectCurPortrait ? 2 : 8;
                if (CartoonHelper.canSwitchPageTurn(pageIndex, seId)) {
                    chapterIndex = 1;
                    switchContentMode(seId);
                    CartoonHelper.savePageTurnMode(isSelectCurPortrait, chapterIndex, seId);
                }
            }
        }

        TaskMgr.getInstance().addFeatureTask(12);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(horizontal ? 2 : 1));
        // tg is 2 when the previous paint type is 0, otherwise 1; type is 1 only on page index 0.
        map.put("tg", String.valueOf(mPrevPaintType == 0 ? 2 : 1));
        map.put("type", String.valueOf(pageIndex == 0 ? 1 : 2));
        BEvent.event("pageTurn_mode", map);
    }

    /**
     * 开启护眼提醒
     */
    private void scheduleRestReminder() {
        // Any queued reminder is removed first so rescheduling never leaves two pending messages.
        getHandler().removeMessages(451);
        long restTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (restTime > 0) {
            // The rest time is in minutes; for example 30 becomes 30 * 60 * 1000 = 1,800,000 ms.
            // Zero or a negative value only cancels the pending reminder.
            getHandler().sendEmptyMessageDelayed(451, restTime * 60 * 1000);
        }
        try {
            // The value read here is the system screen-off timeout in milliseconds, stored in the
            // field named orientation; a missing setting leaves the field unchanged and skips
            // restScreenOn.
            orientation = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean showReadPageAdIfNeeded(CartoonPaintHead.Page item) {
        Bundle bundle = buildAdBundle(item);
        // The per-view check is then passed through the global check; both must allow it before
        // the ad is shown.
        boolean withAds = AdUtil.isShowReadPageAd(adView, bundle);
        withAds = AdUtil.isShowReadPageAd(withAds);
        if (withAds) {
            AdUtil.showReadPageAd(adView, null);
            return true;
        } else {
            return false;
        }
    }

    private void initGoldView() {
        goldFloatView = new GoldFloatView(this);
        goldFloatView.setColors(0xE5FFFFFF, 0xE5FFFFFF, 0x33333333, 0x33333333);
        goldFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A rapid repeat click is only tracked and does not open the menu again.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", "阅读器顶部菜单入口");
                    jsonObject.put("content", "阅读器顶部菜单入口");
                    jsonObject.put("button", "阅读器顶部菜单入口");
                    if (book != null) {
                        jsonObject.put("item_id", book.getBookId());
                        jsonObject.put("chapters_id", book.getChapterIndex());
                    }
                    SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
                } catch (Exception e) {
                }
                openReadMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView() {
        nightShadowLayout = findViewById(R.id.layout_cartoon_browser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    boolean padRefresh = false;
                    if (insets != null) {
                        // A refresh is triggered only when both the left and the right inset
                        // differ from the stored values; a change on one side alone updates the
                        // stored values without re-padding.
                        if (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight() && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft()) {
                            padRefresh = true;
                        }
                        // Insets are written into static read-config fields shared by every reader
                        // screen, so the last window to receive insets wins.
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readWindow != null) {
                        if (padRefresh) {
                            readWindow.adjustPadding();
                        }
                    }
                    return insets;
                }
            });
        }
        infoView = findViewById(R.id.cartoon_bottom_info_layout);
        pageView = findViewById(R.id.cartoon_loading_error_view);
        bottomLayout2 = findViewById(R.id.fl_bottom_view);

        adTimer = new CartoonPageController();
        danmakuEnabled = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        initTopRightLayout();
        initListener();
    }

    private void initReadWindow(final WindowCartoonRead window) {
        final String positionKey = book.getPositionKey();
        // Without the current chapter's paint head the progress bar shows one page at position
        // one.
        final CartoonPaintHead paint = paintHeads.get(book.getChapterIndex());
        if (paint == null) {
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            window.initWindowReadProgress(paint.getPageSize(), 1, book.getPageIndex(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View v, int cur, int max) {
                if (paintHeads == null || paintHeads.size() < 1) return;
                // The seek bar reports positions scaled by 100, so integer division turns 250 into
                // page 2 and 99 into page 0; the same scaling applies to max.
                window.setPagePercent(cur / 100, max / 100);
                onChapterUpdate(1, book.getChapterIndex(), cur / 100, 0);
                int[] progressArr = CartoonUtil.parseReadPosition(positionKey);
                // The reset button is enabled whenever the position differs from the one saved
                // when the window opened.
                window.setResetButtonStatus(book.getChapterIndex() != progressArr[0] || book.getPageIndex() != progressArr[1]);
                if (book != null && book.getBookItem() != null) {
                    BehaviorLogger.logAction("reading", book.getBookItem().mName, "" + book.getBookItem().mBookID, "slide", "", "", "", null);
                    SensorsDataHelper.trackReaderOperation(book.getBookId(), "book", "阅读器操作", "拖动章节");
                }
            }

            @Override
            public void adjust(View v, int cur, int max) {
                if (paintHeads == null || paintHeads.size() < 1) return;
                // Preview updates need a non-negative position and a positive max; otherwise the
                // reminder stays as it was.
                if (cur >= 0 && max > 0) {
                    CartoonPaintHead head = paintHeads.get(book.getChapterIndex());
                    if (head != null) {
                        window.setRemindVisible(View.VISIBLE);
                        window.setChapName(head.mChapName);
                        window.setPagePercent(cur / 100, max / 100);
                    }
                }
            }
        });

        readWindow.setAddBkVisible(shouldShowTip() && isScreenPortrait());
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every clickable child must carry a String tag; a view without a tag throws here.
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    if (paintHeads == null || paintHeads.size() < 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    int[] arr = CartoonUtil.parseReadPosition(positionKey);
                    if (book.getChapterIndex() != arr[0] || book.getPageIndex() != arr[1]) {
                        onChapterUpdate(1, arr[0], arr[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    // Marks that the chapter change comes from the menu before the new chapter is
                    // shown or requested.
                    chapterSwitching = true;
                    PageDataSource adapter = ActivityCartoon.this.getCurrentAdapter();
                    if (adapter != null) {
                        CartoonPaintHead.Page item = adapter.get(adapter.getPosition(book.getChapterIndex(), book.getPageIndex()));
                        updateReadWindow(item);
                    }

                    // A chapter already loaded is shown from its first page; otherwise it is
                    // requested and shown when it arrives.
                    int chapterIndex = book.getChapterIndex() - 1;
                    if (ActivityCartoon.this.paintHeads.indexOfKey(chapterIndex) >= 0) {
                        onChapterUpdate(1, chapterIndex, 1, 0);
                    } else {
                        // 请求上个章节的数据
                        requestPaintDownload(chapterIndex, 11);
                    }
                    if (book != null)
                        SensorsDataHelper.trackReaderOperation(book.getBookId(), "book", "阅读器操作", "上一章");
                } else if (tag.equalsIgnoreCase("Next")) {
                    chapterSwitching = true;
                    PageDataSource adapter = ActivityCartoon.this.getCurrentAdapter();
                    if (adapter != null) {
                        CartoonPaintHead.Page item = adapter.get(adapter.getPosition(book.getChapterIndex(), book.getPageIndex()));
                        updateReadWindow(item);
                    }

                    int chapterIndex = book.getChapterIndex() + 1;
                    if (ActivityCartoon.this.paintHeads.indexOfKey(chapterIndex) >= 0) {
                        onChapterUpdate(1, chapterIndex, 1, 0);
                    } else {
                        // 请求下个章节的数据
                        requestPaintDownload(chapterIndex, 11);
                    }
                    SubscribeManager.getInstance().setPayParams("CLI_chapter_switch", "ReadMenu");
                    if (book != null)
                        SensorsDataHelper.trackReaderOperation(book.getBookId(), "book", "阅读器操作", "下一章");
                }
                // Recomputed after every click, including Pre and Next, because the current
                // position may have moved.
                int[] arr = CartoonUtil.parseReadPosition(positionKey);
                window.setResetButtonStatus(book.getChapterIndex() != arr[0] || book.getPageIndex() != arr[1]);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
