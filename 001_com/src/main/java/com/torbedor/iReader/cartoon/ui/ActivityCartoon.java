package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorReporter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.ThirdEventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.EdgeListener;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ReadUiManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.TimeSlotListener;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import app.ads.BookAssetStore;
import danmu.CartoonPageController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener, IAccountChangeCallback {

    public static final int MODE_HORIZONTAL = 1;
    public static final int DEFAULT_PAGE_SIZE = 2;
    private static final int STATE_LEFT_RIGHT = 0x01;
    private static final int STATE_UP_DOWN = 0x01 << 1;
    private static final int MAX_TIP_COUNT = 3;
    private static long lastLatestChapterToastTime = -1L;
    private static boolean tipEnabled = true;
    boolean dataLoaded;
    CartoonReader book;
    CartoonFeeInfo cartoonHelper;
    private boolean isShowing = true;
    private boolean isAdShowing;
    private boolean chapterSwitching;
    private boolean isGoldShowing;
    private boolean isBrightnessDirty = false;
    private boolean audioExposed = false;
    private int pageIndex;
    private int readMode = -1;
    private int mPrevPaintType;
    private boolean firstRead;
    private SparseArray<CartoonPaintHead> paintHeads;
    private CartoonPaintHead.Page currentPage;
    private boolean isFirstChapter;
    private boolean isLastChapter;
    private boolean isReadOver;
    private String readSource;
    private CartoonPagerAdaper pagerAdapter;
    private boolean isBookChanged;
    private int orientation;
    private CartoonInfoView infoView;
    private ChapterPageAdapter listAdapter;
    private ZyEditorView editorView;
    private boolean addedToShelf;
    private ChangeNotifier changeNotifier = new ChangeNotifier();
    private boolean hasFeeChecked;
    private NightShadowFrameLayout nightShadowLayout;
    private boolean danmakuEnabled;
    private boolean isMenuShowing;
    private ConfigChanger configChanger;
    private WindowCartoonRead readWindow;
    private WindowBase activeWindow;
    private com.torbedor.iReader.task.gold.view.GoldFloatView goldFloatView;
    private CartoonViewPager cartoonPager;
    private CartoonListView listView;
    private int baseReadSeconds;
    private long lastUptimeMillis;
    private LinearLayout bottomLayout;
    private SystemBarTintManager tintManager;
    private FrameLayout bottomLayout2;
    private boolean isBuyPending = false;
    private boolean isBuyRequested = false;
    private com.torbedor.iReader.task.ReadDurationTracker readTask;
    private boolean nightMode;
    private boolean hasPendingRefresh;
    private IAdView adView;
    private AdProxy adProxy;
    private int lastOrientation = -1;
    private OrientationEventListener orientationListener;
    private ReadTaskProgressManager readProgressManager;
    private int pendingGoldCount;
    private com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming goldTaskHelper;
    private View contentView;
    private boolean exitConfirmShown = false;
    private ReadGoldProgressLayout goldProgressLayout;
    private BookAssetStore commentHelper;
    private CartoonPageView pageView;
    private boolean autoFeeEnabled = true;
    boolean bookVip = false;
    private boolean isOrientationFixed = false;
    private BroadcastReceiver mReceiver;
    private String cartoonKey;
    private CartoonPageView nextPageView;
    private boolean adPending;
    private String billboardSource;
    private EdgeListener firstLastChapterListener = new EdgeListener() {

        @Override
        public void onFirstEdge() {
            // The first-chapter tip has no throttle and shows on every edge hit while on the first
            // chapter.
            if (isFirstChapter) {
                APP.showToast(R.string.tip_already_first_chapter);
            }
        }

        @Override
        public void onLastEdge() {
            // The last-chapter tip and the read-end page fire only when more than 1000 ms have
            // passed since the previous tip; a repeat edge hit within that second does nothing.
            // The first hit always passes, since the timestamp starts at -1.
            if (isLastChapter && System.currentTimeMillis() - lastLatestChapterToastTime > 0 && System.currentTimeMillis()
                    - lastLatestChapterToastTime < 1000) {
            } else {
                if (isLastChapter) {
                    APP.showToast(R.string.cartoon_read_lastest_chapter);
                    openReadEndFragment();
                    // The timestamp is static, so the one-second quiet period is shared by every
                    // instance of this screen, not kept per book.
                    lastLatestChapterToastTime = System.currentTimeMillis();
                }
            }
        }

    };
    private CartoonPageView.CartoonPageViewListener mPageListener = new PageViewCallback(this);
    private int chapterChangeCount = 0;
    private GuideView2 guideHelper;
    private int lastChapterIndex = -1;
    private boolean isChapterLoaded = false;
    private int lastChapterId = -1;
    private TimeSlotListener timeSlotListener = new TimeSlotListener() {
        @Override
        public void onTimeSlotFinish(long duration) {
            // Each finished time slot moves the last touch time forward by the slot's duration.
            mLastTouchTime += duration;
        }
    };
    private long mLastTouchTime;
    private Display display;
    private CartoonPageController cartoonPageController;

    private void markReadOver(boolean showTip) {
        isReadOver = true;
        if (showTip) {
            APP.showToast(R.string.cartoon_read_over);
        }
        // Once the last chapter is reached, only the read-over flag is set; trailing pages are
        // left in place, so repeat calls do not trim the data again.
        if (isLastChapter) {
            return;
        }
        PageDataSource dataSource = getPageDataSource();
        if (dataSource != null) {
            // Trailing pages are removed before the adapters are notified, so the views rebind to
            // the shortened data.
            dataSource.removeTrailingPages();
            // The page-or-list choice depends on the read mode, the page index and the screen
            // orientation together, so every branch below must use the same test.
            if (CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait())) {
                int current = cartoonPager.getCurrentItem();
                // The current pager item is clamped to the new last index. For example, with item
                // 7 and 5 pages left, the pager moves to item 4.
                int position = current >= dataSource.getSize() ? dataSource.getSize() - 1 : current;
                pagerAdapter.notifyDataSetChanged();
                cartoonPager.setCurrentItem(position);
            } else {
                // In list mode the first visible position is compared but not moved; only the
                // adapter is refreshed.
                if (listView.getFirstVisiblePosition() >= dataSource.getSize()) {
                    dataSource.getSize();
                }
                listAdapter.notifyDataSetChanged();
            }
        }
        // Setting this last means later calls take the early return above.
        isLastChapter = true;
    }

    private void showMoreWindow() {
        if (book != null && book.getBookItem() != null) {
            BehaviorReporter.reportClick("reading", book.getBookItem().mName, "" + book.getBookItem().mBookID,
                    "set_up", "\u8bbe\u7f6e", "button_bar", "\u5e95\u90e8\u6309\u94ae\u680f", null);
            ThirdEventReporter.trackClick(book.getBookId(), "book", "\u9605\u8bfb\u5668\u64cd\u4f5c",
                    "\u9605\u8bfb\u8bbe\u7f6e");
        }
        WindowCartoonReadMore moreWindow = new WindowCartoonReadMore(this);
        activeWindow = moreWindow;
        moreWindow.isImmersive = isEnableImmersive();
        moreWindow.setScreenPortrait(isScreenPortrait());
        // The book is used here without a null check, unlike the reporting above, so this method
        // expects a loaded book.
        moreWindow.setBookVip(bookVip, book.getBookId());
        moreWindow.setOnMenuOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    toggleProtectEyes(moreWindow);
                } else if ("LEFT_RIGHT".equals(tag)) {
                    // The page mode is saved before readMode is set and the switch runs, and the
                    // menu state is refreshed last, so it reflects the new mode and whether it can
                    // switch back.
                    setPageMode(true);
                    readMode = 0;
                    switchReadMode();
                    moreWindow.setReadModeByPage(true, canSwitchReadMode(true));
                    if (book != null) {
                        ThirdEventReporter.trackClick(book.getBookId(), "book",
                                "\u9605\u8bfb\u8bbe\u7f6e", "\u5de6\u53f3\u7ffb\u9875");
                    }
                } else if ("UP_DOWN".equals(tag)) {
                    setPageMode(false);
                    readMode = 1;
                    switchReadMode();
                    moreWindow.setReadModeByPage(false, canSwitchReadMode(false));
                    if (book != null) {
                        ThirdEventReporter.trackClick(book.getBookId(), "book",
                                "\u9605\u8bfb\u8bbe\u7f6e", "\u4e0a\u4e0b\u7ffb\u9875");
                    }
                } else if ("ADJUST_SCREEN_LL".equals(tag)) {
                    if (book != null) {
                        ThirdEventReporter.trackClick(book.getBookId(), "book",
                                "\u9605\u8bfb\u8bbe\u7f6e",
                                isScreenPortrait() ? "\u6a2a\u5c4f\u5f00\u542f"
                                : "\u6a2a\u5c4f\u5173\u95ed");
                    }
                    switchOrientation();
                    mControl.dissmiss(moreWindow.getId());
                } else if ("SETTING".equals(tag)) {
                    openSettings();
                    mControl.dissmiss(moreWindow.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        boolean autoBrightness;
        float brightness;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // The slider range is 10 to 100, and the stored brightness is a 0 to 1 fraction scaled by
        // 100; for example, 0.45 shows as 45.
        moreWindow.initBrightInfo(100, 10, (int) (brightness * 100.0F), autoBrightness,
                new ListenerBright() {
            @Override
            public void onChangeBright(float bright) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // Night and day brightness are stored apart. Moving the slider by hand also
                    // turns off auto brightness for the current mode.
                    configChanger.neightBrightnessTo(bright / 100.0F);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(bright / 100.0F);
                    configChanger.enableAutoBrightness(false);
                }
                setBrightnessToConfig();
                // The change is only flagged here; one event is sent when the window closes,
                // however many times the slider moved.
                isBrightnessDirty = true;
            }

            @Override
            public void onSeekBright(float bright) {}

            @Override
            public void onSwitchNight(boolean enabled) {}

            @Override
            public void onSwitchProtectEyes(boolean enabled) {}

            @Override
            public void onSwitchSys(boolean enabled) {}
        }, new ListenerEye() {
            @Override
            public void onProtectEyes() {
                toggleProtectEyes(moreWindow);
            }
        });
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }
        moreWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                // Brightness changes are reported once, when the window closes
                if (isBrightnessDirty) {
                    // The flag is cleared before the event is sent, so a later close without
                    // changes sends nothing.
                    isBrightnessDirty = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", "cartoon");
                    BEvent.clickEvent(map, true, null);
                }
                // The active window reference is cleared on close, so a stale window is never
                // treated as open.
                activeWindow = null;
                // The status bar is hidden again after the menu closes, unless the config asks to
                // keep the system bar shown.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(tintManager, false);
                    hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

            @Override
            public void onOpened(int id) {
                if (book != null && book.getBookItem() != null) {
                    BehaviorReporter.reportMenuOpen(book.getBookItem().mName,
                            "" + book.getBookItem().mBookID, "1");
                }
            }
        });
        moreWindow.setNeedRefresh(!APP.isScreenPortrait);
        mControl.show(900000001, moreWindow);
        boolean byPage = CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait());
        // The read mode is shown after the window is on screen, using the same page-or-list test
        // as the rest of the screen.
        moreWindow.setReadModeByPage(byPage, canSwitchReadMode(byPage));
    }

    private void syncAutoOrder() {
        if (book == null) {
            return;
        }
        BookItem item = book.getBookItem();
        if (item == null) {
            return;
        }
        if (ReadUiManager.getInstance().hasAutoOrderSetting(item.mBookID)) {
            // The book item's auto-order value changes only when a saved setting exists for this
            // book; otherwise the item's own value is kept.
            item.mAutoOrder = ReadUiManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
        }
    }

    private void reportBook() {
        if (book == null) {
            return;
        }
        String bname;
        // The book and chapter names come from the current page's paint head when there is one;
        // the book name falls back to the book item, and the chapter name falls back to empty.
        if (currentPage != null && currentPage.paintHead != null) {
            bname = currentPage.paintHead.mBookName;
        } else {
            bname = book.getBookItem().mName;
        }

        String cname = "";
        if (currentPage != null && currentPage.paintHead != null) {
            cname = currentPage.paintHead.mChapName;
        }

        // the page number also serves as the chapter id
        String page = "";
        if (currentPage != null) {
            page = String.valueOf(currentPage.pageIndex);
        }

        Map<String, String> params = new HashMap<>();
        params.put("bid", book.getBookId());
        params.put("bname", bname);
        params.put("btype", "2");
        // The same page index is sent as both cid and page.
        params.put("cid", page);
        params.put("cname", cname);
        params.put("page", page);
        Bundle bundle = new Bundle();
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        // The params go through Util.getSortedParamStr, so the post body does not depend on
        // HashMap order.
        bundle.putString("postData", Util.getSortedParamStr(params));
        bundle.putBoolean("newActivity", true);

        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = bname;
        eventMapData.page_key = book.getBookId();
        eventMapData.cli_res_type = "report";
        eventMapData.cli_res_name = "举报";
        eventMapData.block_id = "window";
        eventMapData.block_pos = "查看更多弹窗";
        Util.clickEvent(eventMapData);
        PageRouter.open(this, URL.URL_BOOK_REPORT, bundle);
    }

    /**
     * The adapters are cleared, given the current book as loader, and then set on their views
     * again, so the views drop every old page. Call this after the book has changed.
     */
    private void clearCaches() {
        if (paintHeads != null) {
            paintHeads.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearData();
            // The loader is set after the data is cleared, so any load that follows uses the
            // current book.
            pagerAdapter.setLoader(book);
            cartoonPager.setAdapter(pagerAdapter);
        }
        if (listAdapter != null) {
            listAdapter.clearData();
            listAdapter.setLoader(book);
            listView.setAdapter(listAdapter);
        }
    }

    private void refreshVisiblePages() {
        int net = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        cartoonKey = CartoonUtils.getCartoonKey();
        updateOfflineTip();
        // The visible pages are checked only when the network type is 3. The offline tip and the
        // cartoon key are refreshed for every network type.
        if (net == 3) {
            boolean isNeedRefresh = false;
            ViewGroup viewGroup = getPageContainer();
            if (viewGroup != null) {
                int c = viewGroup.getChildCount();
                if (c > 0) {
                    // The loop walks the children from last to first and stops at the first page
                    // that has neither loaded data nor a bitmap; one such page is enough to
                    // refresh the whole adapter.
                    for (int i = c - 1; i >= 0; i--) {
                        // Every child of the page container is assumed to be a CartoonPageView;
                        // any other view type would throw a ClassCastException here.
                        CartoonPageView pageView = (CartoonPageView) viewGroup.getChildAt(i);
                        CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
                        if (CartoonUtils.isPageLoaded(page) || pageView.getBitmap() != null) {
                        } else {
                            isNeedRefresh = true;
                            break;
                        }
                    }
                }
            }
            if (isNeedRefresh) {
                if (CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    // The list adapter is invalidated rather than just notified, so the list
                    // rebuilds all of its item views.
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    private void trackClick(String pageType, String pageName, String pageKey, String cliResType, Object ext) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = pageType;
        eventMapData.page_name = pageName;
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = cliResType;
        eventMapData.ext = ext;
        Util.clickEvent(eventMapData);
    }

    private void scrollToNextPage() {
        // a pending page may take over this page turn
        if (hasPendingRefresh) {
            if (handlePendingPage(currentPage)) {
                return;
            }
            hasPendingRefresh = false;
        }
        if (CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait())) {
            if (cartoonPager != null) {
                cartoonPager.scrollToNext();
            }
        } else {
            if (listView != null) {
                // A list page turn scrolls up by half the list height over 200 ms; the negative
                // distance moves the content forward.
                listView.scrollPage(-listView.getHeight() / 2, 200);
            }
        }
    }

    /**
     * This Observable always calls setChanged first, so every notifyObservers call reaches the
     * observers; the base class alone would skip calls made without that step.
     */
    public class ChangeNotifier extends Observable {
        // Marks the state as changed first, so every call reaches the observers.
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }

    /**
     * The callback holds the activity through a weak reference, so page views that outlive the
     * screen do not keep it alive. Each callback returns quietly once the activity is gone.
     */
    private static class PageViewCallback implements CartoonPageView.CartoonPageViewListener {
        private WeakReference<ActivityCartoon> activityRef;

        public PageViewCallback(ActivityCartoon activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReload(CartoonPaintHead.Page page) {
            // The no-network toast is shown before the activity is checked, so it can still appear
            // after the screen is gone.
            if (Device.d() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            ActivityCartoon activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // All pending loads are cancelled before this page is queued again, so the reload is
            // not stuck behind older requests.
            activity.book.pageLoader.cancelAll();
            activity.book.loadPage(page, 11);
        }

        @Override
        public void onRetry(int paintId) {
            if (Device.d() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            ActivityCartoon activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestPaintDownload(paintId, 11);
        }
    }
}
