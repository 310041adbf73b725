package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ReadMoreMenu;
import com.torbedor.iReader.read.ui.ReadUiManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushProtocolUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import app.cloud.CloudSync;
import java.util.ArrayList;
import java.util.Map;

public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener, IAccountChangeCallback {

    private static final int MAX_TIP_COUNT = 3;

    private CartoonViewPager cartoonPager;

    private CartoonListView listView;


    CartoonReader book;

    private int chapterIndex = -1;

    private int pageIndex;

    private WindowCartoonRead readWindow;

    private boolean nightMode;

    private boolean danmakuEnabled;

    private boolean chapterSwitching;

    private CartoonPaintHead.Page currentPage;

    private SystemBarTintManager tintManager;

    private boolean addedToShelf;

    private boolean audioExposed;

    private NightShadowFrameLayout nightShadowLayout;

    private com.torbedor.iReader.guide.GuideView2 guideHelper;

    private long lastUptimeMillis;

    private int baseReadSeconds;

    private IAdView adView;

    private boolean adPending;

    boolean readerActive;

    private ChangeNotifier changeNotifier = new ChangeNotifier();

    private int lastOrientation = -1;

    /**
     * Acts as a toggle: if the menu can be closed it is dismissed and nothing else runs. If it can
     * neither close nor open, the call does nothing.
     */
    private void openReadMenu() {
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }

        if (!mControl.canOpenMenu()) {
            return;
        }
        SystemBarUtil.openNavigationBar(this);

        // A missing book gives an empty cartoon id and a non-serialized window.
        readWindow = new WindowCartoonRead(ActivityCartoon.this, book == null
                ? ""
                : book.getCartoonId(), book != null && book.isSerialized());
        // Extra padding applies only in landscape, and only when the last recorded orientation was
        // also landscape.
        readWindow.setNeedAdjustPadding(!isScreenPortrait() && lastOrientation == Configuration.ORIENTATION_LANDSCAPE);
        readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
            @Override
            public void onViewShow(int id, View view) {
                if (36 == id) {
                    // The cartoon id must parse as an int here. A non-numeric id throws
                    // NumberFormatException. The red point shows only when its count is above
                    // zero.
                    boolean isCartoonUnlocked = ReadMoreMenu.getRedPointCount(Integer.parseInt(book.getCartoonId())) > 0;
                    view.setVisibility(isCartoonUnlocked ? View.VISIBLE : View.GONE);
                }
            }
        });
        // When the reader hides system bars, they are shown only while this menu is open. onClosed
        // hides them again under the same condition, so the two checks must stay paired.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), ReadMenuAdapter.getCartoonNavigationBarColor());
            SystemBarUtil.setSystemBarEnabled(tintManager, true);
            showSystemStatusBar();
            readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
        }
        nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        TaskMgr.getInstance().addFeatureTask(9);
        readWindow.isImmersive = isEnableImmersive();
        readWindow.setCol(4);
        readWindow.setMenus(IMenu.initCartoonReadMenu());
        readWindow.setNightCheck(nightMode);
        readWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onClosed(int windowID) {
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(tintManager, false);
                    hideSystemStatusBar();
                }
                // The navigation bar stays open while window 900000001 is still showing.
                if (!mControl.isShowing(900000001)) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                }
                // Clearing readWindow on close is what the null checks in onClickItem and in the
                // guide runnable rely on.
                chapterSwitching = false;
                readWindow = null;
            }

            @Override
            public void onOpened(int windowID) {

            }
        });
        readWindow.setListenerMenuBar(new ListenerMenuBar() {

            @Override
            public void onMenuBar(int windowID, int id, int value1, int value2) {
                switch (id) {
                    case 18:
                        // This flag is set before any null check, so it is true even when there is
                        // no book item to reset.
                        addedToShelf = true;
                        if (book != null && book.getBookItem() != null) {
                            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
                        }
                        SensorsDataHelper.trackClickMenu(book.getCartoonId(), "book", "顶部菜单操作", "加入书架");
                        SensorsDataHelper.trackJoinBookshelf(book.getCartoonId(), true, "阅读页菜单");
                        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                        ArrayMap<String, String> bundle = new ArrayMap<>();
                        bundle.put("page_type", "reading");
                        bundle.put("page_key", book.getCartoonId());
                        bundle.put("cli_res_type", "fn_join_bookshelf");
                        PluginRely.clickEvent(bundle, true, null);
                        break;

                    case 33:
                        mControl.dissmiss(windowID);
                        // Finishing is posted 200 ms after the dismiss, so the dismiss is handled
                        // before the activity goes away.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                        break;

                    case 19:
                        toggleNightMode();
                        break;

                    case 3:
                        addBookmark();
                        if (book != null && book.getBookItem() != null) {
                            SimpleArrayMap<String, String> insertParams = new ArrayMap<>();
                            insertParams.put("type", "open");
                            BehaviorLogger.logMarkEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, insertParams);
                        }
                        break;
                    case 8://跳转书圈
                        if (book != null) {
                            // Opening the circle clears its recent count for this cartoon.
                            SPHelper.getInstance().setInt("circle_recent_count" + book.getCartoonId(), 0);
                            if (book.getBookItem() != null) {
                                BehaviorLogger.logCircleEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", "circle", "书圈", "window", "查看更多弹窗", null);
                            }
                        }
                        // Worked example: cartoon id 12 and chapter id 3 give URL_BOOK_BBS +
                        // "12&cid=3&pk=client_Cartoon".
                        final String bbsUrl = URL.URL_BOOK_BBS
                                + book.getCartoonId()
                                + "&cid=" + book.getChapterId() + "&pk=client_"
                                + "Cartoon";
                        // Opening the page is delayed 250 ms after the tap.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EntranceHelper.openUrl(ActivityCartoon.this, bbsUrl, false);
                            }
                        }, 250);
                        break;
                    case 36:
                        BEvent.event("func_more");
                        // The menu width is 170 dip on screens with density up to 1.5 and 150 dip
                        // above that. At density 1.5 this gives about 255 px.
                        int width = Util.dipToPixel(APP.getAppContext(), getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);
                        // Any earlier share picture is deleted before the current page is
                        // captured, so a stale image is not reused.
                        FILE.delete(CartoonUtils.getShareCartoonPicPath(book.getFilePath()));

                        Bitmap bitmap = captureCurrentPage();
                        boolean needGrayPage = false;

                        // The paid flag is passed inverted, and gray-page mode is always off here.
                        new ReadMoreMenu(Integer.parseInt(book.getCartoonId())).showMoreMenu(ActivityCartoon.this, mControl, this, !book.isPaid(), book.isSubscribed(), false, needGrayPage, value2, width, bitmap, book.getExtraInfo());
                        break;

                    case 12:
                        ArrayMap<String, String> param = new ArrayMap<>();
                        param.put("type","cartoon");
                        BEvent.event("bkReward",param);
                        String url = URL.URL_BOOK_REWARD + book.getCartoonId() + "&pk=client_reReward&type=cartoon";

                        EntranceHelper.openUrl(ActivityCartoon.this, url, false);
                        break;
                    case 16:
                        // Only logging happens here, and only when the book is ready and has an
                        // item.
                        if (book.isBookReady() && book.getBookItem() != null) {
                            SimpleArrayMap<String, String> insertParams = new ArrayMap<>();
                            insertParams.put("type", "close");
                            BehaviorLogger.logMarkEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, insertParams);
                        }
                        break;
                    case 23:
                        mControl.dissmiss(900000000);
                        SensorsDataHelper.trackClickMenu(book.getCartoonId(), "book", "顶部菜单操作", "分享");
                        shareApk();
                        break;
                    case 38:
                        mControl.dissmiss(windowID);
                        openSendGiftFragment();
                        break;
                    case 21:
                        if (!PluginRely.isLoginSuccess()) {
                            PluginRely.login(ActivityCartoon.this);
                        } else {
                            // Purchase goes ahead only when push is enabled or the book is already
                            // subscribed. Otherwise the push permission dialog is shown instead.
                            if (PushProtocolUtil.isPushEnabled() || book.isSubscribed()) {
                                book.purchase();
                            } else {
                                showPushPermissionDialog();
                            }
                        }
                        break;
                    case 34:
                        mControl.dissmiss(windowID);
                        CartoonUtils.showSelectionsFragment(book.getCartoonId(), "", 0);
                        BEvent.event("dwnBar_click");
                        break;
                    case 22:
                        reportBook();
                        break;
                    default:

                        break;
                }
            }

        });

        readWindow.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View menuBarButton) {
                if (item == null) {
                    return;
                }
                switch (item.mId) {
                    case 4:
                        // readWindow may already be null if the window closed, so dismiss is
                        // skipped in that case.
                        if (mControl != null && readWindow != null) {
                            mControl.dissmiss(readWindow.getId());
                        }
                        showSettingMenu();
                        break;
                    case 1:
                        if (mControl != null && readWindow != null) {
                            mControl.dissmiss(readWindow.getId());
                        }
                        BEvent.event("catalog");
                        // The chapters screen opens 200 ms after the dismiss. The runnable reads
                        // book and its item at that moment, not at the time of the tap.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SensorsDataHelper.trackClickMenu(book.getCartoonId(), "book", "阅读器操作", "目录");
                                Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                                intent.putExtra("cartoonId", book.getCartoonId());
                                intent.putExtra("bookName", book.getBookItem().mName);
                                intent.putExtra("readingChapterId", book.getChapterId());
                                startActivity(intent);

                                BEvent.event("catalog_view");
                            }
                        }, 200);
                        break;
                    case 15:
                        if(book!=null && book.getBookItem()!=null){
                            SimpleArrayMap<String, String> params = new ArrayMap<>();
                            // This is logged before the toggle, so "open" means danmaku was off
                            // and is about to be turned on.
                            params.put("type", !danmakuEnabled ? "open" : "close");
                            trackPageEvent("reading", book.getBookItem().mName, book.getCartoonId(), "danmaku_set", params);
                        }
                        toggleDanmu();
                        break;
                    case 14:
                        toggleNightMode();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {

            }
        });
        // initReadWindow runs after every listener above is attached.
        initReadWindow(readWindow);

        readWindow.setAudioShowClickListener(new PlayTrendsView.TrendListener() {
            @Override
            public void onVisible() {
                // The exposure event is sent at most once per activity instance, because
                // audioExposed is never reset here.
                if (!audioExposed) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", book.getCartoonId());
                    params.put("cli_res_type", "expose");
                    params.put("block_type", "fn_play");
                    BEvent.showEvent(params, true, null);
                    audioExposed = true;
                }
            }

            @Override
            public void onClick() {
                Map<String, String> params = new ArrayMap<>();
                params.put("page_type", "reading");
                params.put("page_key", book.getCartoonId());
                params.put("cli_res_type", "fn_play");
                BEvent.clickEvent(params, true, null);
            }
        });
        // Menu state is checked again when the runnable runs, since it may change during the
        // delay. The delay is 100 ms in immersive mode and 0 otherwise.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }

                if (!mControl.canOpenMenu()) {
                    return;
                }
                mControl.show(900000000, readWindow);
            }
        }, readWindow.isImmersive ? 100 : 0);
        // The gift guide shows only for a book with a nonzero id that is serialized and whose
        // guide flag is still unset. It is also skipped if the open menu has no gift shown. A null
        // readWindow does not block it.
        nightShadowLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0) {
                    if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false))
                        return;
                    if (!book.isSerialized())
                        return;
                    if (readWindow != null && !readWindow.isGiftShown())
                        return;
                    // The guide helper is created lazily and reused on later menu openings.
                    if (guideHelper == null) {
                        guideHelper = new com.torbedor.iReader.guide.GuideView2();
                    }
                    guideHelper.showGuide(ActivityCartoon.this, nightShadowLayout, "guide_send_gift_cartoon");
                }
            }
        }, 200);
    }

    /**
     * Reading time is not counted on locked chapters or for users with the privilege. Otherwise
     * the current total and an uptime baseline are captured, so later elapsed time adds to
     * baseReadSeconds.
     */
    private void onPageShown(CartoonPaintHead.Page page) {
        if (isChapterLocked(page)) {
            resetReadTimer();
            return;
        }
        if (PluginRely.hasPrivilege(false)) {
            resetReadTimer();
            return;
        }
        baseReadSeconds = getReadSeconds();
        lastUptimeMillis = SystemClock.uptimeMillis();
    }

    private void notifyPageChanged(boolean forward, int chapId, int chapIndex2, int pagePos, int pageOffset, CartoonPaintHead.Page page) {
        // The ad view is told about every page change before the check for whether a new read-page
        // ad should load.
        AdUtil.noticeAdPageChanged(adView, forward, chapId, chapIndex2, pagePos, pageOffset);
        if (AdUtil.isLoadReadPageAd(adView, buildAdBundle(page))) {
            AdUtil.loadReadPageAd(adView);
        }
        // Progress is saved here only when an ad page is actually shown.
        if (showReadPageAdIfNeeded(page)) {
            saveReadProgress();
        }
    }


    private void scrollToPage() {
        // While a pending ad page is still being shown, scrolling is suppressed. The flag is
        // cleared only once no ad page is shown.
        if (adPending) {
            if (showReadPageAdIfNeeded(currentPage)) {
                return;
            }
            adPending = false;
        }
        // Paged layout snaps the pager. Otherwise the list scrolls by half its current height,
        // with 200 passed as the second argument.
        if (CartoonHelper.isPagedLayout(chapterIndex, pageIndex, isScreenPortrait())) {
            if (cartoonPager != null) {
                cartoonPager.snapToPage();
            }
        } else if (listView != null) {
            listView.onScrollByInput(listView.getHeight() / 2, 200);
        }
    }

    private void loadCloudChapter() {
        // -1 marks a missing book, and no restore is started.
        long bookId = book == null ? -1 : book.getBookId();
        if (bookId == -1) {
            return;
        }
        CloudSync.getInstance().startRestore(null, bookId, new CloudNoteBookCallback() {
            @Override
            public void onFinish(ArrayList list) {
                // Only the first note is used, and the sync dialog appears only when its book id
                // matches this book. Errors are ignored.
                if ((list == null ? 0 : list.size()) > 0) {
                    BookNoteData bookNoteData = (BookNoteData) list.get(0);
                    if (bookNoteData != null && !StringUtil.isEmptyString(bookNoteData.bookId) && book != null) {
                        if (book.isBookMatch(bookNoteData.bookId)) {
                            showSyncDialog(bookNoteData);
                        }
                    }
                }
            }

            @Override
            public void onError(int error) {
            }
        });
    }

    private void setPageBitmap(Bitmap bitmap, int chapId, int pagePos) {
        ViewGroup pageContainer = getPageContainer();
        if (pageContainer == null) {
            return;
        }
        // The search runs from the last child backwards. Only the first page matching both page
        // index and chapter id gets the bitmap. If nothing matches, nothing changes.
        for (int i = pageContainer.getChildCount() - 1; i >= 0; i--) {
            CartoonPageView pageView = (CartoonPageView) pageContainer.getChildAt(i);
            CartoonPaintHead.Page oldPage = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
            if (oldPage != null && oldPage.pageIndex == pagePos && oldPage.paintHead.mChapID == chapId) {
                pageView.setBitmap(bitmap);
                return;
            }
        }
    }

    /**
     * Auto-scroll and preload are switched off and readerActive is cleared before the book is
     * touched.
     */
    private void releaseAndFinish() {
        reportQuitReading();
        CartoonHelper.setAutoScroll(false);
        CartoonHelper.setPreloadEnabled(false);
        ReadUiManager.getInstance().clear();
        readerActive = false;
        if (book != null) {
            if (book.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
            }
            CloudSync.getInstance().startBackup(book == null ? -1 : book.getBookId(), DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            // Progress is saved before release, so it is read from the book while it is still
            // usable.
            book.saveProgress();
            book.release();
        }
        Intent data = new Intent();
        data.putExtra("isOverStatus", isBookFinished());
        // Result code 4 carries whether the book is finished under "isOverStatus".
        setResult(4, data);
        // Observers and pending head ids are cleared so nothing outlives this reader.
        changeNotifier.deleteObservers();
        CartoonHeadManager.getInstance().pendingIds.clear();
        // super.finish is called directly, skipping this class's own finish handling. The exit
        // animation is applied after it.
        ActivityCartoon.super.finish();
        Util.overridePendingTransition(ActivityCartoon.this, 0, R.anim.anim_book_read_out);
    }

}
