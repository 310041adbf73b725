package com.torbedor.iReader.read.ui;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.Config.UserStoreConfig;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.task.ExitReadPopupData;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import java.util.Map;

import app.reading.net.ReadFeeLoader;

import app.ads.TtsTimeDialogManager;
import app.ads.EcpmLockManager;
import app.idea.ServerIdeaDao;
import app.idea.ServerIdeaNumDao;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    boolean hasAddedToShelf;
    private int chapterIndex = -1;
    private int lastPageIndex = -1;
    public BaseBook book;
    /**
     * 书籍ID
     */
    String bookId;
    public ConfigChanger configChanger;
    boolean isEnabled = true;
    Activity_BookBrowser_TXT activity;
    private String bookTitle;
    private Searcher searcher;
    /**
     * 自定义背景主题窗体
     */
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    private String pendingChapterId;
    private int pendingJumpIndex;
    public LayoutCore layoutCore;

    final void showSearchWindow() {
        if (searcher == null) {
            return;
        }
        WindowReadSearch searchWindow = new WindowReadSearch(getActivity(), searcher);
        searchWindow.isImmersive = isImmersiveMode();
        // Treated as landscape when the fragment has no activity.
        searchWindow.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // Only the search window's own close exits the searcher and hides the keyboard.
                // Reading time and the gold task restart on any close, to pair with the pauses in
                // onOpened.
                if (windowId == searchWindow.getId()) {
                    try {
                        if (searcher != null) {
                            searcher.exit();
                        }
                        searchWindow.hideInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                        " showSearchUI call startNormalReadDuration lastStartTime " + lastStartTime);
                startReadDuration();
                goldReadTask.start();
            }

            @Override
            public void onOpened(int windowId) {
                // Reading time and the gold task are paused while search is open, and resumed in
                // onClosed.
                readTimer.pause();
                goldReadTask.pause();
            }
        });
        mControl.show(800000000, searchWindow);
        // In immersive mode the content is padded by the navigation bar height so results are not
        // hidden under it.
        searchWindow.setContentPadding(searchWindow.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        searchWindow.loadSearchRecord();
        searchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchWindow.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (searcher != null) {
                    searcher.exit();
                }
                // The window is dismissed before jumping. The highlight is entered before
                // onGotoPosition, so the target page renders with keywords marked.
                mControl.dissmiss(searchWindow.getId());
                SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter.getItem(position);
                if (item != null) {
                    searcher.setSelectPosition(position);
                    layoutCore.enterSearchHighlight(searcher.getSearchKeywords());
                    layoutCore.onGotoPosition(item.mSearchPositionS);
                    showSearchQuickWindow();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    private boolean isCurrentBookInBookshelf() {
        // Once the book has been added to the shelf this returns false without checking. It also
        // returns false when the TTS book differs from this one or the shelf lookup throws.
        if (hasAddedToShelf) {
            return false;
        }
        if (!TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            return false;
        } else {
            try {
                return PluginRely.isExistInBookshelf(getBookFilePath(), getBookId2());
            } catch (Exception e) {
                LOG.e(e);
                return false;
            }
        }
    }

    private boolean flagH;

    boolean autoTurnAfterAd;
    private int adItemId;

    /**
     * 直接删除当前书
     */
    private void deleteCurrentBook() {
        // bookItem may be null. deleteBookAsync still gets it, the idea records are deleted only
        // with a real id, and the reader exits either way.
        BookItem bookItem = book == null ? null : book.getBookItem();
        BaseBook.deleteBookAsync(bookItem, true);
        if (bookItem != null) {
            ServerIdeaDao.getInstance().delete(bookItem.mBookID);
            ServerIdeaNumDao.getInstance().delete(bookItem.mBookID);
        }
        exitReader();
    }

    private void clearCurtPatchPage() {
        // The flag is cleared before acting, so repeated calls are no-ops until it is set again.
        // The page jumps back to the current TTS position, and any pending jump is dropped.
        if (autoTurnAfterAd) {
            autoTurnAfterAd = false;
            if (layoutCore != null) {
                layoutCore.removeCurtPatchPage();
                layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
                resetPendingJump();
            }
        }
    }

    private long startTime;

    /**
     * Returns the pending start time and zeroes it, so a second call returns 0 and the same span
     * cannot be counted twice. The tracker session is ended first.
     */
    private long consumeStartTime() { // 停止时长
        if (readTimer != null) {
            readTimer.endSession(false);
        }
        long tmp = startTime;
        startTime = 0L;
        return tmp;
    }

    private long lastStartTime;
    private LayoutInflater layoutInflater;
    private BookBrowserAudioLayout audioLayout;
    private boolean isActive;

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = Util.dipToPixel2(20);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Screens under 900 px tall get a 22% bottom margin, taller ones 30%. For example, 800
        // gives 176 and 1920 gives 576.
        if (PluginRely.getDisplayHeight() < 900) {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.3f);
        }
        audioLayout.setLayoutParams(lp);
        audioLayout.setVisibility(View.INVISIBLE);
    }

    private boolean chapterAdLoading;

    /**
     * 当前是否为加锁的付费页，且解锁时长仍有剩余
     */
    private boolean isLockedFeePage() {
        // The cache key is bookId followed by the one-based chapter number, with no separator. For
        // example, bookId "100" at chapter index 4 gives "1005". It needs book and layoutCore to
        // be non-null.
        String orderKey = bookId + (book.getCurChapIndex() + 1);
        ReadOrder order = BookBrowserPresenter.orderCache.get(orderKey);
        return layoutCore.isHtmlFeePageCur() && order != null && order.isLockPage()
                && EcpmLockManager.getInstance().getLockTime() > 0L;
    }

    private long curOpenReadDuration;

    /**
     * 退出阅读的核心方法，返回true代表有拦截事件
     */
    private boolean handleExitReadTask() {
        if (getBookHelper2().interceptExit()) {
            return true;
        }
        // Exit is intercepted here only when the read task is not done and curOpenReadDuration has
        // reached 10 * 1000 = 10000.
        if (!getBookHelper2().isTaskDone() && curOpenReadDuration >= 10 * 1000) {
            // The recommendation task is queued only when the recommend list holds at least 4
            // books. Its key must match the one compared below, or the recommendation dialog is
            // never chosen.
            if (recommendBook != null && recommendBook.isRecommend
                    && !Util.isEmpty(recommendBook.recommendList) && recommendBook.recommendList.size() >= 4) {
                ReadGoldTask readGoldTask2 = new ReadGoldTask();
                readGoldTask2.setShowName("推荐书籍");
                readGoldTask2.setKey("show_exit_read_dialog_date");
                ReadTaskManager.getInstance().putTask(readGoldTask2);
            }
            if (!flag9) {
                ExitReadPopupData exitReadPopupData = ReadTaskManager.getInstance().getReadingPopup(getLastReadDuration(), getTotalReadDuration(), isReadingAutomatically(), isLastChapter());
                if (exitReadPopupData != null) {
                    // The recommendation dialog is used only for the recommend key when
                    // ABTestUtil.isKeyZBt1() is false. Any other popup goes to the generic exit
                    // dialog.
                    if ("show_exit_read_dialog_date".equals(exitReadPopupData.getKey()) && !ABTestUtil.isKeyZBt1()) {
                        showRecommendDialog();
                    } else {
                        showExitReadDialog(exitReadPopupData);
                    }
                    // Returning true tells the caller that exit was intercepted because a dialog
                    // is now showing.
                    return true;
                }
            }
        }
        return false;
    }

    private ReadDurationTracker readTimer;

    private IAdView adView;

    private ReadUiBean chapterInfo;

    private TtsTimeDialogManager bookAdManager = new TtsTimeDialogManager();

    private void requestAdReply(final String key, final String alt) {
        // Only privileged users whose key/alt pair passes canShowRewardVideo get a video. The
        // callback reports alt when it is non-empty, otherwise key.
        if (isPrivileged() && TtsTimeDialogManager.canShowRewardVideo(key, alt)) {
            bookAdManager.showRewardVideo(key, alt, getBookIdString(), new Callback() {
                @Override public void onReply(Bundle uiData, Object... objects) {
                    handleVideoCallback(TextUtils.isEmpty(alt) ? key : alt, uiData);
                }
            });
        }
    }

    private EcpmLockManager chapterEndRecManager;
    boolean flag9;

    final void setRecommendParams(String bookId, String bookTitle, boolean fromRecommend) {
        this.bookTitle = bookTitle;
        pendingChapterId = bookId;
        isEnabled = TextUtils.isEmpty(bookId);
    }

    private void suspendAutoScroll() {
        if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            layoutCore.onSuspendAutoScroll();
        }
    }

    /**
     * 重置阅读界面的旋转方向
     */
    private void resetScreenDirection() {
        if (layoutCore != null) {
            layoutCore.onStopAutoScroll(); // 关闭自动滚动
        }

        // In multi-window mode this returns before the effect-mode check below, so effect mode 3
        // is left unchanged there too.
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            if (APP.isInMultiWindowMode) {
                return;
            }
            if (!book.isFineBook()) {
                // The current requested orientation is handed to configChanger before landscape is
                // forced. Fine books keep their orientation but still switch read mode.
                configChanger.screenDirectionTo(activity.getRequestedOrientation());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            updateReadMode(true);
        }
        // Effect mode 3 is not kept on exit. The book falls back to Read mode with effect 1.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            configChanger.readModeTo(Config_Read.ReadMode.Read);
            configChanger.turnBookEffectTo(1, book.isFineBook());

            updateReadMode(false);
        }

    }

    private void loadChapterAd() {
        final String bookKey = getBookKey();
        final int chapIndex = getChapIndexForUi();
        if (isValidValue(bookKey)) {
            // Prevents overlapping order queries. The flag is set before the request starts, so a
            // second call made while the first is in flight returns at once.
            if (chapterAdLoading) {
                return;
            }
            chapterAdLoading = true;
            mPresenter.queryOrder(bookKey, chapIndex + "", new ReadFeeLoader.ReadFeeCallback() {

                @Override
                public void onLoadSuccess(ReadUiBean readUiBean) {
                    chapterInfo = readUiBean;
                    chapterEndRecManager.setFlag(isPrivileged());
                    chapterInfo.isAsset = false;
                    LOG.I("Chap_AD", "服务端返回是否是资产:" + fallbackFlag);
                    fallbackFlag = readUiBean.isAsset;
                    if (book != null) {
                        book.setReadUiBean(readUiBean);
                    }
                    LOG.I("付费书资产", "服务端返回:" + fallbackFlag);
                    setAdRequestParams();
                    setAdExtras(adView);
                    // The reward video is offered only when the server says the book is not an
                    // asset.
                    if (!fallbackFlag) {
                        showRewardVideo(readUiBean);
                    }
                    if (adView != null) {
                        AdUtil.setChapterEndRecBookConfig(adView, "read_page_cpt_rec_book",
                                ReadUiBean.getRecBookKey(getBookKey()));
                    }
                }

                @Override
                public void onLoadGoldTask(GoldTask task) {
                    if (task != null) {
                        goldTask = task;
                        LOG.E("PushBookTiming", "beginPushBookTimingTask");
                        startPushBookTiming(task);
                    }
                }

                @Override
                public void onLoadFirstReadTask(BookRewardTask task) {

                }

                @Override
                public void onLoadFail() {

                }
            });
        }
    }

    private boolean fallbackFlag;

    private String bookName;

    private RecommendBookBean recommendBook;

    // 补丁页或书末广告页上点击时翻到下一页，部分广告位仍弹出菜单
    private final void onMenuAreaTap(int area) {
        if (!isPatchPageCurrent() && !isBookEndAdShowing()) {
            showMenuByTap();
            BEvent.event("bkmu");
        } else {
            int itemId = adItemId;
            // Ad item ids 1020, 1021, 1022 and 1028 still open the menu on a tap. Every other ad
            // page turns forward.
            if (itemId != 1020 && itemId != 1021 && itemId != 1028 && itemId != 1022) {
                layoutCore.onNextPage(0, 0);
            } else {
                showMenuByTap();
            }
        }
    }

    private void reportChapAdShowEvent(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + book + " adId: " + adId);
        if (book != null && book.getBookItem() != null) {
            // Concatenating with "" turns the book id into the string stored under page_key.
            String bookIdStr = "" + book.getBookItem().mBookID;
            String name = book.getBookItem().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", name);
            map.put("page_key", bookIdStr);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adId);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookIdStr + " bookName: " + name + " adId: " + adId);
        }
    }

    private void showReadPageAd(IAdView view, int itemId, int showViewId) {
        Bundle bundle = getDefaultAdBundle();
        bundle.putInt("param_jni_ad_item_id", itemId);
        bundle.putInt("param_jni_ad_item_show_view_id", showViewId);
        AdUtil.showReadPageAd(view, bundle);
    }

    private final void showJniMessageRect(JNIMessageStrs messageStrs, Rect rect) {
        if (messageStrs == null) {
            return;
        }
        showTaggingPopup(messageStrs.str1, rect, null);
    }

    TTSDoubleClickTipsView ttsDoubleClickTips;
    private Runnable hideTipsRunnable;

    private void removeChapterAdTips() {
        // View removal is posted to the UI thread. The pending hide callback is removed first, so
        // it cannot fire after the tips view is gone.
        PluginRely.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (hideTipsRunnable != null) {
                    if (getHandler() != null) {
                        getHandler().removeCallbacks(hideTipsRunnable);
                    }
                }
                if (ttsDoubleClickTips != null && ttsDoubleClickTips.getParent() != null) {
                    ((ViewGroup) ttsDoubleClickTips.getParent()).removeView(ttsDoubleClickTips);
                }
            }
        });
    }

    private String pendingDialogChapId;

    private Runnable openLocalImageRunnable;

    private void showCustomBackgroundTheme() {
        if (GuideConfig.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            // The guide message is sent before the window is built, and only while the guide still
            // needs showing.
            message.what = 910034;
            APP.sendMessage(message);
        }

        // The window is built on the application context, not the activity.
        WindowCustomBackgroundTheme backgroundTheme = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        backgroundTheme.setIsAssetBook(isBookFinished2());
        backgroundThemeWindow = backgroundTheme;
        backgroundTheme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override public boolean onItemClick(View view, int type, ThemeEntry themeEntry, boolean needOpenPrivilege) {
                // When privilege is needed but cannot be opened, both the font window and this
                // window are closed and the theme is not applied.
                if (needOpenPrivilege && !tryOpenWithDelay(-1)) {
                    mControl.dismissWithoutAnimation(900000001);
                    mControl.dissmiss(900000002);
                    return false;
                }
                WindowReadFont fontWindow = (WindowReadFont) mControl.getWindow(900000001);
                if (fontWindow != null) {
                    fontWindow.changeThemeSelected(themeEntry);
                }
                configChanger.themeTo(themeEntry.themeKey, isCurrentBookLocked());
                switch (type) {
                    case 1:
                        ArrayMap<String, String> map = new ArrayMap<>();
                        // For type 1 the view tag must be an Integer colour, otherwise the
                        // unboxing cast throws.
                        int fontColor = (int) view.getTag();
                        configChanger.fontColorTo(fontColor);
                        map.put("ztys", String.valueOf(fontColor));
                        BEvent.event("bkmu060301", map);
                        break;
                    case 2:
                        if (ConfigMgr.getInstance().getReadConfig().mRead_Theme != null) {
                            ConfigMgr.getInstance().getReadConfig().mRead_Theme.setNeedPrivilege(needOpenPrivilege);
                        }
                        // Keys with this prefix turn global night mode on. Any other key records
                        // the used theme and turns night mode off.
                        boolean isSystemNight = themeEntry.themeKey.startsWith("theme_bg_yejian");
                        if (isSystemNight) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeEntry.themeKey);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);

                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }


                        Object bgColor = view.getTag();
                        // The tag is either an Integer colour or a Config_Read_Theme. Anything
                        // else fails the cast below.
                        if (bgColor instanceof Integer) {
                            int color = (int) bgColor;
                            configChanger.bgColorTo(color);
                        } else {
                            Config_Read_Theme theme = (Config_Read_Theme) view.getTag();
                            configChanger.getRenderConfig().setBgColor(theme.bgColor);
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(theme.bgImgPath, theme.bgImgKey, isCurrentBookLocked());
                        }
                        // Applies what configChanger now holds, so it must run after the colour or
                        // image has been set.
                        applyBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                        updateStatusBarMode();
                        break;
                }
                return true;
            }

            @Override public void onViewClick(View view, int type, ThemeEntry themeEntry, boolean needOpenPrivilege) {
                switch (type) {
                    case 3:
                        BEvent.event("bkmu_bkg");
                        // Removing before posting makes rapid taps collapse into one run, 200 ms
                        // after the last tap.
                        getHandler().removeCallbacks(openLocalImageRunnable);
                        getHandler().postDelayed(openLocalImageRunnable, 200);
                        EventMapData mapData = new EventMapData();
                        mapData.page_type = "reading";
                        mapData.page_name = "书籍阅读页";
                        mapData.page_key = getBookIdString();
                        mapData.cli_res_type = "image";
                        mapData.block_type = "background";
                        mapData.block_name = "自定义背景";
                        Util.clickEvent(mapData);
                        break;
                    case 4:
                        configChanger.themeTo(themeEntry.themeKey, isCurrentBookLocked());
                        boolean isSystemNight = themeEntry.themeKey.startsWith("theme_bg_yejian");
                        if (isSystemNight) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeEntry.themeKey);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);

                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        refreshFeeHtml(-2);
                        UserStoreConfig config = ConfigMgr.getInstance().getConfig_UserStore();
                        // Restores the saved user style: the background image if one was used,
                        // otherwise the background colour, and then the font colour.
                        if (config.useBgImg) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(config.bgImgPath, config.bgImgKey, isCurrentBookLocked());
                        } else {
                            configChanger.bgColorTo(config.bgColor);
                        }
                        configChanger.fontColorTo(config.fontColor);
                        applyBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(),
                                configChanger.getRenderConfig().getBgImgPath());
                        WindowReadFont fontWindow = (WindowReadFont) mControl.getWindow(900000001);
                        if (fontWindow != null) {
                            fontWindow.changeThemeSelected(themeEntry);
                        }
                        APP.showToast("设置成功");
                        EventMapData themeRevertMapData = new EventMapData();
                        themeRevertMapData.page_type = "reading";
                        themeRevertMapData.page_name = "书籍阅读页";
                        themeRevertMapData.page_key = getBookIdString();
                        themeRevertMapData.cli_res_type = "recovery";
                        themeRevertMapData.block_type = "background";
                        themeRevertMapData.block_name = "自定义背景";
                        Util.clickEvent(themeRevertMapData);
                        break;
                }
            }
        });
        backgroundTheme.setWindowInfo(APP.isScreenPortrait, isImmersiveMode(), chapterIndex, lastPageIndex);
        // This id is the one dismissed on a failed privilege check above.
        mControl.show(900000002, backgroundTheme);
    }

    // 开始进入push书籍阅读计时
    private GoldTask goldTask;
    private void startPushBookTiming(GoldTask task) {
        // Progress UI is initialised before the task is given its id, duration and reward, and
        // only then started.
        initTimingProgress();
        goldReadTask.init(task.getTaskId(), task.getDuration(), task.getReward());
        goldReadTask.start();
    }

    private GoldTask2 goldReadTask;

}
