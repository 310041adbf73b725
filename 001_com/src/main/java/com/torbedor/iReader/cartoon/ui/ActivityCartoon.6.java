package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import danmu.CartoonPageController;
import java.util.Map;

/**
 * 功能描述：阅读界面，用于显示漫画图片并进行阅读相关操作
 */
public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener, IAccountChangeCallback {
    private static final int MAX_TIP_COUNT = 3;
    public static final int MODE_HORIZONTAL = 1;
    private ReadTaskProgressManager readProgressManager;
    private ReadGoldProgressLayout goldProgressLayout;
    private WindowCartoonRead readWindow;
    private ReadDurationTracker readTask;
    private CartoonInfoView infoView;
    private SparseArray<CartoonPaintHead> paintHeads;
    private CartoonListView listView;
    private CartoonViewPager cartoonPager;
    private int chapterIndex = -1;
    private boolean adPending;
    private int chapterChangeCount = 0;
    private int lastChapterIndex = -1;
    private boolean isChapterLoaded = false;
    private CartoonPaintHead.Page currentPage;
    private CartoonPageView pageView;
    private CartoonPagerAdaper pagerAdapter;
    private int baseReadSeconds;
    private long lastUptimeMillis;
    private boolean isFirstChapter;
    private boolean nightMode;
    private ConfigChanger configChanger;
    private boolean danmakuEnabled;
    private CartoonPageController adTimer;
    private NightShadowFrameLayout nightShadowLayout;
    private int pageIndex;
    private boolean isGoldShowing;
    CartoonReader book;
    private int lastOrientation = -1;
    private int lastChapterId = -1;
    private IAdView adView;
    private ZyEditorView editorView;

    /**
     * 功能描述：为当前章节添加书签，失败时提示
     */
    private void addBookmark() {
        TaskMgr.getInstance().addFeatureTask(7);
        //设置概要
        CartoonPaintHead head = paintHeads.get(book.getCurChapIndex());
        String summary = head == null ? "" : head.mChapName;
        // An existing bookmark and a failed add show the same failure toast. A chapter with no
        // paint head is bookmarked with an empty summary.
        if (book.hasBookmark()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else if (!book.addBookmark(summary)) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        }
    }

    /**
     * 功能描述：重置阅读计时并保存阅读进度
     */
    private void resetReadTimer() {
        // The accumulated seconds are zeroed and the uptime base is reset before saving.
        // uptimeMillis does not count deep sleep, so time the device spends asleep never counts as
        // reading.
        baseReadSeconds = 0;
        lastUptimeMillis = SystemClock.uptimeMillis();
        saveReadProgress();
    }

    /**
     * 功能描述：页码或章节变化时通知切换
     */
    private void refreshPage(CartoonPaintHead.Page page) {
        if (page == null) {
            return;
        }
        // A chapter change is reported when there was no previous page, when the page index
        // differs, or when the index is the same but the chapter ID differs. The last case catches
        // moving between two chapters at the same page index, for example page 0 of one chapter to
        // page 0 of the next. If either paint head is null in that case, no change is reported.
        if (currentPage == null) {
            onChapterChanged(page);
        } else if (page.pageIndex != currentPage.pageIndex) {
            onChapterChanged(page);
        } else {
            if (page.paintHead != null && currentPage.paintHead != null
                    && page.paintHead.mChapID != currentPage.paintHead.mChapID) {
                onChapterChanged(page);
            }
        }
    }

    public void hideNavigationIfNeeded() {
        // The navigation bar is closed only when none of the three popup IDs is showing and the
        // editor is hidden, so it stays visible while the user interacts with any of them.
        if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000) && editorView.getVisibility() != View.VISIBLE) {
            SystemBarUtil.closeNavigationBar(this);
        }
    }

    @Override
    protected void onDownloadResult(CartoonDownloadResult result) {
        // The download count is refreshed only while the menu window is showing; other results are
        // dropped here.
        if (mControl.isShowing(900000000)) {
            if (readWindow != null) {
                if (book != null) {
                    readWindow.changeDownloadNum(CartoonDownloadManager.getInstance().getDownloadNum(book.getBookId()));
                }
            }
        }
    }

    /**
     * 功能描述：根据横竖屏调整信息栏边距并刷新菜单
     */
    private void adjustLayoutPadding() {
        // All of this, including the menu refresh, applies only to notch screens; other devices
        // return at once.
        if (!ScreenUtil.isNotchScreen) {
            return;
        }
        if (infoView != null) {
            if (APP.isScreenPortrait) {
                infoView.setPadding(0, 0, 0, 0);
                // On notch screens in portrait, padding is cleared at once. Only on Vivo phones is
                // it set again after layout: 12 dp on the left when there is no navigation bar.
                // The post defers this until the view is attached, so the navigation check sees
                // the real state.
                if (!Util.isVivoPhone()) {
                    return;
                }
                infoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                        if (!phoneHasNav()) {
                            infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                        } else {
                            infoView.setPadding(0, 0, 0, 0);
                        }
                        infoView.setLayoutParams(param);
                    }
                });
            } else {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                infoView.setLayoutParams(param);
                infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
            }
        }
        // Orientation is taken from the display only the first time. Rotation 1 maps to state 1
        // and rotation 3 maps to state 2; any other rotation leaves it at -1, and neither menu is
        // refreshed.
        if (lastOrientation == -1) {
            if (getDisplayRotation() == 1) {
                lastOrientation = 1;
            } else if (getDisplayRotation() == 3) {
                lastOrientation = 2;
            }
        }
        switch (lastOrientation) {
            case 1:
                refreshReadWindow(false);
                refreshReadMore(true);
                break;
            case 2:
                refreshReadWindow(true);
                refreshReadMore(true);
                break;
        }
    }

    /**
     * 功能描述：重新加载指定模式下尚未加载的页面
     */
    private void refreshPageViews(int newOrientation) {
        ViewGroup pageContainer = getPageContainer();
        if (pageContainer != null) {
            int childCount = pageContainer.getChildCount();
            if (childCount > 0) {
                // Children are walked from last to first. Only pages whose tagged index passes
                // isPageIndexInvalid, whose view mode matches the new mode, and that are not yet
                // loaded get reloaded. When the container is empty, the single page view is loaded
                // instead.
                for (int i = childCount - 1; i >= 0; i--) {
                    CartoonPageView view = (CartoonPageView) pageContainer.getChildAt(i);
                    if (CartoonUtils.isPageIndexInvalid((CartoonPaintHead.Page) view.getTag(R.id.tag_key))
                            && view.getViewMode() == newOrientation && !view.isLoaded()) {
                        view.load();
                    }
                }
            } else if (!pageView.isLoaded()) {
                pageView.load();
            }
        } else {
            // With no container, the single page view is loaded only when paint heads exist but
            // are empty. A null paintHeads loads nothing.
            if (paintHeads != null && paintHeads.size() < 1) {
                if (!pageView.isLoaded()) {
                    pageView.load();
                }
            }
        }
    }

    /**
     * 功能描述：菜单显示时刷新章节名与阅读进度
     */
    private void updateReadWindow(CartoonPaintHead.Page currentPage) {
        boolean visible = mControl.isShowing(900000000);
        // Nothing updates unless the menu is visible and the page has a paint head. The page index
        // is used both for the progress position and for the percent.
        if (visible && currentPage != null && currentPage.paintHead != null) {
            if (readWindow != null) {
                readWindow.setRemindVisible(View.VISIBLE);
                readWindow.setProgressParam(currentPage.paintHead.getPageSize(), 1, currentPage.pageIndex);
                readWindow.setChapName(currentPage.paintHead.mChapName);
                readWindow.setPagePercent(currentPage.pageIndex, currentPage.paintHead.getPageSize());
            }
        }
    }

    /**
     * 功能描述：弹出云端阅读进度同步对话框
     */
    private void showSyncDialog(final BookNoteData bookNode) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int viewGroupCount = 1;
                View parent = (View) nightShadowLayout.getParent();
                View decor = getWindow().getDecorView();
                if (decor != null && decor instanceof ViewGroup) {
                    viewGroupCount = ((ViewGroup) decor).getChildCount();
                }
                int parentChildCount = 1;
                if (parent != null && parent instanceof ViewGroup) {
                    parentChildCount = ((ViewGroup) parent).getChildCount();
                }

                // The dialog is skipped if anything else is stacked beside the night shadow
                // layout, or a popup window is already open, so it never covers another window.
                // viewGroupCount is computed but not used in this check.
                if (parentChildCount > 1 || (mControl != null && mControl.hasShowWindow())) {
                    return;
                }
                if (bookNode == null) {
                    return;
                }

                String noBookFmt = getString(ConfigMgr.getInstance()
                        .getGeneralConfig().mEnableNight ? R.string.cloud_load_book_sys_night
                        : R.string.cloud_load_book_sys);
                String syncDate = Util.compareToday(bookNode.syncTime, System.currentTimeMillis()) ?
                        getString(R.string.today) : Util.getyyyy_MM_dd(bookNode.syncTime);
                if (StringUtil.isEmpty(bookNode.readPosition)) {
                    return;
                }
                final int[] pageProgressArr = CartoonUtils.parsePosition(bookNode.readPosition);
                // parsePosition runs before this validity check, so a bad readPosition stops the
                // dialog here, before the parsed array is indexed.
                if (!book.isValidPosition(bookNode.readPosition)) {
                    return;
                }
                String strPage = String.format(getString(R.string.cartoon_read_bookmark_page), pageProgressArr[1]);
                // Positions from parsePosition treat index 0 as the chapter and index 1 as the
                // page. The chapter value is used 1-based for the name lookup and clamped at 0, so
                // a stored 0 or 1 both show the first chapter's name. The unadjusted values are
                // passed to loadBook.
                int chapterMarkIndex = pageProgressArr[0] - 1;
                if (chapterMarkIndex < 0) {
                    chapterMarkIndex = 0;
                }
                String chapName = book.getChapName(chapterMarkIndex);
                chapName += strPage;
                String summary = StringUtil.isEmpty(chapName) ? APP.getString(R.string.chap_name_none) : chapName;
                Spanned spanned = Html.fromHtml(String.format(
                        noBookFmt,
                        syncDate,
                        Util.getHH_mm(bookNode.syncTime),
                        StringUtil.isEmpty(bookNode.deviceName) ? getString(R.string.device_none) : bookNode.deviceName,
                        summary));
                getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object msg) {
                        adTimer.setHideDelay(5000L);
                        // Every result restores the 5000 ms hide delay first. Result 1 closes the
                        // dialog with no action. Only result 11 jumps to the synced chapter and
                        // page, and only when a book is still loaded.
                        if (which == 1) {
                            return;
                        }
                        boolean flagIndex = which == 11;
                        if (flagIndex && book != null) {
                            loadBook(book.getBookId(), pageProgressArr[0], pageProgressArr[1]);
                        }
                    }
                });
                ViewGroup viewGroup = DefaultView.getDefaultContent("",
                        new SpannableStringBuilder(spanned));
                getAlertDialogController().showDialog(ActivityCartoon.this,
                        viewGroup, APP.getString(R.string.syc_read_progress), false, false);
            }
        });
    }

    /**
     * 功能描述：切换弹幕开关
     */
    private void toggleDanmu() {
        // The new value is saved to config before the visible items are refreshed. The menu
        // checkbox is synced only while the window is shown.
        danmakuEnabled = !danmakuEnabled;
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmakuEnabled);
        adTimer.refreshVisibleItems(danmakuEnabled);
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setCartoonDanmuCheck(danmakuEnabled);
        }
        APP.showToast(danmakuEnabled ? R.string.menu_setting_cartoon_danmu_open : R.string.menu_setting_cartoon_danmu_close);
    }

    /**
     * 功能描述：记录页码与章节的切换
     */
    private void updateChapterTracking(CartoonPaintHead.Page page) {
        if (page != null) {
            // lastChapterIndex and lastChapterId both start at -1, so the first page only records
            // its values. isChapterLoaded is set, and the novel-read report sent, only on a later
            // change, and only once a positive chapter ID has been stored. chapterChangeCount goes
            // up on every ID change, including the first.
            if (page.pageIndex != lastChapterIndex) {
                if (lastChapterIndex >= 0) {
                    isChapterLoaded = true;
                }
                lastChapterIndex = page.pageIndex;
            }
            if (page.paintHead != null && lastChapterId != page.paintHead.mChapID) {
                if (lastChapterId>0) {
                    isChapterLoaded = true;
                    reportReadNovel();
                }
                lastChapterId = page.paintHead.mChapID;
                chapterChangeCount++;
            }
        }
    }

    /**
     * 功能描述：打开漫画阅读结束页
     */
    private void openReadEndFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("bookId", book.getBookId());
        bundle.putString("bookName", book.getBookItem().mName);
        bundle.putBoolean("bookFinished", book.isFinished());
        PageRouter.startPageInternal(true, this, "plugin://pluginwebdiff_djbookstore/CartoonReadEndFragment", bundle, -1, true);
    }

    /**
     * 功能描述：切换模式并立即生效
     * 实现思路：根据当前模式设置控件状态
     */
    private void toggleNightMode() {
        // The night flag is flipped locally, then applied through configChanger. The tracking
        // labels read the mode back from ReadConfig, not from the local flag.
        nightMode = !nightMode;
        configChanger.enableNightMode(nightMode, false);
        if (readWindow != null) {
            readWindow.refreshWhenNightChanged();
        }
        TaskMgr.getInstance().addFeatureTask(9);
        nightShadowLayout.startNightAnim(nightMode);
        if (readWindow != null) {
            readWindow.setNightCheck(nightMode);
        }
        if (book != null) {
            SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读器操作",
                    ConfigMgr.getInstance().getReadConfig().isNightMode() ? "夜间" : "日间");
        }
        // When the system bar is hidden, the navigation bar color is re-applied so it matches the
        // new day or night cartoon color.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), ReadMenuAdapter.getCartoonNavigationBarColor());
        }
        //神策埋点
        Map<String, String> param = new ArrayMap<>();
        param.put("bar", "mutil");
        param.put("page_type", "reading");
        param.put("cli_res_type", "switch_day_and_night");
        param.put("mode", (ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode"));
        param.put("book_type", "cartoon");
        BEvent.clickEvent(param, true, null);
    }

    /**
     * 功能描述：提示已是第一章，首次时回退一页
     */
    private void showFirstChapterTip() {
        APP.showToast(R.string.tip_already_first_chapter);
        // isFirstChapter makes the step-back happen only on the first tip; later calls just show
        // the toast. The target position is clamped at 0. In pager mode the adapter is refreshed
        // before the index is set, so the index applies to the current data.
        if (!isFirstChapter) {
            PopupTimeConfig window = getCurrentAdapter();
            if (window != null) {
                window.refresh();
                boolean porExp = CartoonHelper.isPagerMode(chapterIndex, pageIndex,
                        isScreenPortrait());
                if (porExp) {
                    int position = cartoonPager.getCurrentIndex() - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    pagerAdapter.notifyDataSetChanged();
                    cartoonPager.setCurrentIndex(position);
                } else {
                    int position = listView.getFirstVisiblePosition() - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    listView.setSelection(position);
                }
            }
            isFirstChapter = true;
        }
    }

    /**
     * 功能描述：切换护眼模式
     */
    private void toggleEyeProtect(WindowCartoonReadMore morePanel) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The tracking value records the state being switched to: "1" when eye protection is
        // currently off. book.getBookId() is called here before the null check on book that
        // follows.
        map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
        map.put("bid", book.getBookId());
        BEvent.event("eyeProtec_open", map);
        if (book != null) {
            SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读设置",
                    ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "护眼关闭" : "护眼开启");
        }
        Util.changeProtectEyesMIUILocal(null,
                !ConfigMgr.getInstance().getReadConfig().mProtectEyes, new Runnable() {
                    @Override
                    public void run() {
                        isGoldShowing = true;
                    }
                }, null);
        // 护眼模式任务
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            TaskMgr.getInstance().addFeatureTask(4);
        }
        morePanel.updateEyeStatus();
    }

    /**
     * 功能描述：创建金币进度控件
     */
    public void initGoldProgress() {
        goldProgressLayout = new ReadGoldProgressLayout(this);
        goldProgressLayout.updateLoginStatus(true);
        goldProgressLayout.updateColorResource(-436207617, -436207617,
                R.drawable.bg_cartoon_gold_progress, R.drawable.bg_cartoon_gold_progress, "赚金币");
        goldProgressLayout.setAnimFontColor(-28659, -28659);
        goldProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A quick repeat click returns early but is still reported to the click tracker,
                // since every exit path calls trackViewOnClick.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                MineRely.jumpGoldH5(ActivityCartoon.this);
                sendGoldClickEvent("2");
                if (book != null) {
                    SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读页面操作", "金币按钮");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        goldProgressLayout.setLayoutParams(p);
        // INVISIBLE rather than GONE keeps the 46×20 dp slot in the layout while the control is
        // hidden.
        goldProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 功能描述：隐藏金币进度控件
     */
    public void hideGoldProgress() {
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 功能描述：初始化数据与监听
     * 实现思路：创建依赖并设置回调
     */
    public void initTaskProgress() {
        readProgressManager = new ReadTaskProgressManager(this);
        readProgressManager.setReadTaskReadDuration(readTask);
        readProgressManager.setDefaultStyleType(3);
        readProgressManager.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                readProgressManager.jumpGoldH5(ActivityCartoon.this, false);
                readProgressManager.hidePop();
                if (book != null) {
                    SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读页面操作", "金币按钮");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 功能描述：设置阅读任务时长
     */
    public void setReadTaskDuration(ReadDurationTracker readDurationTracker) {
        if (readProgressManager != null) {
            readProgressManager.setReadTaskReadDuration(readDurationTracker);
        }
    }

    /**
     * 功能描述：拉取当前书籍的阅读任务
     */
    public void fetchReadTask() {
        // The task fetch uses bid 0 when no book or book item is loaded. Nothing is fetched before
        // initTaskProgress has created the manager.
        int bid = 0;
        if (book != null && book.getBookItem() != null) {
            bid = book.getBookItem().mBookID;
        }
        if (readProgressManager != null) {
            readProgressManager.fetcherTask(bid, 1006);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // With the menu shown in immersive mode, Back first dismisses the menu without animation
        // and finishes the activity 100 ms later, so the menu is gone before the finish; the key
        // is consumed and never reaches mControl or the superclass.
        if (mControl.isShowing(900000000) && isEnableImmersive()) {
            if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mControl.dismissWithoutAnimation(900000000);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
                return true;
            }
        }
        // Popup windows get the key before the default handling; if any of them consumes it, the
        // activity does not see it.
        if (mControl.dispathKey(ev)) {
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * 功能描述：处理触摸事件并更新状态
     * 实现思路：根据手势类型触发对应逻辑
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // Masking with ACTION_MASK strips the pointer index, so a second finger going down or up
        // does not match these cases; only the first finger's down and the last finger's up or
        // cancel are handled here.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // While an ad is pending, the first touch-down either shows the ad and swallows
                // the whole gesture (returns true, so no view receives it), or clears the flag
                // when no ad applies to the current page, so later touches pass through normally.
                if (adPending) {
                    if (showReadPageAdIfNeeded(currentPage)) {
                        AdUtil.showReadPageAd(adView, null);
                        return true;
                    } else {
                        adPending = false;
                    }
                }
                CartoonPageController.scheduleLongPressTasks();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Every gesture end, including cancel and outside, re-enables touch on the list
                // view, so a gesture interrupted by cancel cannot leave the list unable to take
                // touches.
                CartoonPageController.postImmediateTasks();
                if(listView!=null){
                    listView.setTouchDisabled(false);

                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
