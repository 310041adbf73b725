package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.task2.Observable2;
import app.task2.Observer2;
import app.openbook.OpenBookSilentUploader;
import app.privilege.TtsFreeDurationManager;
import app.readhistory.ReadHistoryDbAdapter;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isReloadPage = false;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public BaseBook book;

    /**
     * -1 until a chapter is stored.
     */
    int chapterIndex4 = -1;

    String bookId;
    private String bookKey;
    private String bookName;
    private String bookAuthor;
    private String bookFormat;
    private String stringR;
    private float dragOffset;
    private long openTimeMillis;

    private boolean bookReadyFlag;

    boolean pushGuideEnabled;


    private int chapterIndex2;
    ReadMenu_Bar readMenuBar;

    SystemBarTintManager systemBarTint;
    Activity_BookBrowser_TXT activity;

    private boolean isAutoReading;

    private boolean isNotifySettingClicked;
    boolean hasUpdateNotify;

    private BannerAdManager annotationMenu;
    private BookshelfPopup bookshelfPopup;
    private BookshelfPopup.Callback bookshelfPopupCallback;
    private boolean isPaused2;
    private boolean adRemovePatch;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private PointOutFloatLayout pointOutLayout;
    private GuideView2 guideHelper;
    private Rect pageRect;

    boolean isBookOpened;
    private boolean isOpenCancelled;
    String errorDetail;
    private int gotoPageIndex;
    private String gotoPosition;

    //定时任务
    private GoldTask2 goldReadTask;

    private BookBrowserAudioLayout audioLayout;

    /**
     * -1 means no chapter fetch is in flight.
     */
    private int downloadChapterId = -1;

    private OnUnlockClickListener orderProvider;

    /**
     * 获取（复用或新建）UnlockOrderView，并绑定订单与当前主题
     */
    private UnlockOrderView obtainUnlockOrderView(JNIAdItem jniAdItem, ReadOrder addOrderInfo) {
        UnlockOrderView orderView = null;
        View tQuestionView = getCachedView(jniAdItem.adDataSourceType);
        if (tQuestionView != null && tQuestionView instanceof UnlockOrderView) {
            orderView = (UnlockOrderView) tQuestionView;
        }
        if (orderView == null) {
            orderView = new UnlockOrderView(getContext());
            orderView.setUnlockListener(orderProvider);
            if (PluginRely.isDebuggable())
                LOG.D("GZGZ_FEE", "获取UnlockOrderView: 新建view： " + jniAdItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
        } else {
            if (PluginRely.isDebuggable())
                LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + jniAdItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
        }
        // Effectively final copy of orderView, needed because the anonymous Runnable cannot
        // capture a variable that was reassigned.
        UnlockOrderView boundView = orderView;
        orderView.setRefreshTask(new Runnable() {
            @Override
            public void run() {
                // Refreshes only while the current chapter still equals the item's
                // adDataSourceType, so a reused view does not reload data for a chapter the reader
                // has left.
                if (chapterIndex2 == jniAdItem.adDataSourceType) {
                    boundView.refresh(getBookId2(), chapterIndex2);
                }
            }
        });
        orderView.setOrder(addOrderInfo);
        orderView.updateTheme(this.getThemeColorTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
        // A view that still has a parent cannot be added to another ViewGroup, so it is detached
        // here and the caller can attach it anywhere.
        ViewParent viewParent = orderView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(orderView);
        }
        return orderView;
    }

    /**
     * 处理广告插页文字/章末视频链接，已处理返回true
     */
    private boolean handleVideoAdUrl(JNIMessageStrs jniMessageStrs) {
        if (jniMessageStrs == null || TextUtils.isEmpty(jniMessageStrs.str1)) {
            return false;
        }

        if (jniMessageStrs.str1.startsWith("iReaderAdInsertText://") || jniMessageStrs.str1.startsWith("iReaderAdChapterEndVideo://")) {
            boolean isTextVideo = false;
            Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null) {
                Bundle args = new Bundle();
                args.putString("transact_command", "get_video_data");
                args.putString("reward_video_position", "VIDEOFREE");
                args.putString("param_video", "param_show_is_video_text");
                Bundle data = proxy.transact(args, null);
                isTextVideo = (Boolean) data.get("param_show_is_video_text");
            }
            if (!isTextVideo) {
                TtsFreeDurationManager.getInstance().openUnlock(0, false, -1);
            } else if (proxy != null) {
                Bundle args = new Bundle();
                args.putString("transact_command", "show_video");
                args.putString("reward_video_position", "VIDEOFREE");
                args.putString("param_video_tactic_pos", "VIDEOFREE");
                args.putString("param_video_bookid", bookId);
                proxy.transact(args, new Callback() {
                    @Override
                    public void onReply(Bundle msg, Object... args) {
                        handleVideoCallback("VIDEOFREE", msg);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 跳转到下一章：章节文件已存在则直接打开，否则先拉取该章（fee判断）
     *
     * @param bookId 书籍id
     * @param chapId 当前章
     */
    private void turnSerializedEpubChapter(final int bookId, final int chapId) {
        LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap" + ",chapId=" + bookId + "chapId=" + chapId);
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, (chapId + 1)))) {
            if (!isBookOpened) {
                resetFlip();
            } else {
                errorDetail = "onSerializedEpubJNITurnChap.isExist";
                onChapDownloadFinished(bookId, chapId + 1, false);
                refreshFeeHtml(chapId + 1);
            }
        } else {
            OpenBookSilentUploader.getInstance().clearLog();
            OpenBookSilentUploader.getInstance().appendLog("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapId + 1));
            // Marks the chapter as being fetched; set back to -1 when the request answers or the
            // progress dialog is cancelled.
            this.downloadChapterId = chapId + 1;
            LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap,chapFee=" + false);
            final boolean tmpInserted = handleBookItem(chapId+1,getCurrentBookItem(), false);
            FeeDispatcher.getInstance().requestChapFeeFull(bookId, chapId + 1, new Observer2() {
                @Override
                public void update(Observable2 observable2, boolean taskFinish, Object data) {
                    downloadChapterId = -1;
                    APP.hideProgressDialog();
                    // A finished task is not enough; success also needs the chapter file to exist
                    // on disk.
                    boolean exist = taskFinish;
                    if (taskFinish) {
                        exist = FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, (chapId + 1)));
                        if (exist) {
                            if (!isBookOpened) {
                                resetFlip();
                            } else {
                                errorDetail = "onSerializedEpubJNITurnChap.chapFee";
                                onChapDownloadFinished(bookId, chapId + 1, false);
                                refreshFeeHtml(chapId + 1);
                            }
                        }
                    }
                    if (!exist) {
                        if (!isBookOpened) {
                            // A cancelled open skips the error result, but the fragment is still
                            // finished below.
                            if (!isOpenCancelled) {
                                String msg = "on onSerializedEpubJNITurnChap -- taskFinish=" + taskFinish;
                                if (!taskFinish) {
                                    msg = msg + ", data=" + (data == null ? "null" : data.toString());
                                }
                                // Result code 9 reports failure to the caller while the book has
                                // not opened yet.
                                finishWithResult(9, null, msg + ":" + ":");
                            }
                            finish();
                        } else {
                            APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                        if (readMenuBar != null && readMenuBar.isShown()) {
                            readMenuBar.refreshChapUI();
                        }
                    }
                }


            }, isPrivilegedByDefault(), tmpInserted);
            // The dialog is shown after the request is issued; the request callback and the cancel
            // listener are the two paths that hide it.
            showProgressDialog(AppStrings.PROGRESS_TIP, new FeeDispatcher.CancelListener() {
                @Override
                public void onCancel(Object data) {
                    // Set before the base cancel handling so a late failure callback sees the
                    // cancel and does not report an error result.
                    isOpenCancelled = true;
                    super.onCancel(data);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    downloadChapterId = -1;
                }
            }, null);
        }
    }

    private void refreshMultiWindowState() {
        // Only acts while a menu window is shown.
        if (mControl != null && mControl.hasShowWindow()) {
            mControl.resetByMultiWindow(isImmersiveMode());
            mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            boolean enableShowSysBar = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
            // With the system bar hidden in settings, the status bar is forced on while the menu
            // is open; padding is the fixed header height in full screen and is computed in
            // multi-window.
            if (!enableShowSysBar) {
                if (readMenuBar != null) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                    activity.showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        applyBarPadding(readMenuBar);
                    }
                }
            }
        }
    }


    /**
     * The guide appears only on a plain first open: no jump target, a ready book, portrait, effect
     * mode other than 3, and no saved read position.
     */
    private boolean shouldShowPushGuide() {
        if (!TextUtils.isEmpty(gotoPosition)
                || gotoPageIndex != 0
                || !isBookReady()
                || isLandscape()
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return false;
        }

        if (APP.forbiddenShowBookDetailPatch) {
            return false;
        } else {
            ReadHistoryModel mReadHistoryModel = ReadHistoryDbAdapter.getInstance().getLastReadByBook(getBookIdString());
            if (mReadHistoryModel != null && !TextUtils.isEmpty(mReadHistoryModel.readposition)) {
                return false;
            }
        }
        // A source type of 2 never shows the guide; without arguments the type is -1.
        return pushGuideEnabled && getArgumentSourceType() != 2;
    }

    final void showPushLeadGuide() {
        if (!NotificationRemindManager.isNotificationEnabled(getContext())) {
            long l = SPHelper.getInstance().getLong("ReadPagePushLeadShowTime", 0L);
            // Shown only when notifications are off, in portrait, at most 3 times, and at least
            // 86400000 ms (24 hours) after the last showing.
            if (System.currentTimeMillis() >= (l + 86400000L) && SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0) < 3 && APP.isScreenPortrait) {
                if (bookshelfPopup == null) {
                    bookshelfPopup = new BookshelfPopup(getContext());
                }
                bookshelfPopup.setEventParams(getFragmentScreenName(), getBookIdString(), getCurrentChapterId());
                int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
                SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", ++count);
                SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", System.currentTimeMillis());
                bookshelfPopup.setCallback(bookshelfPopupCallback);
                bookshelfPopup.show();
                return;
            }
        }
        // In every other case the user just gets the added-to-bookshelf toast.
        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
    }

    private int getArgumentSourceType() {
        Bundle bundle = getArguments();
        if(bundle == null) {
            return -1;
        }
        return bundle.getInt(Activity_BookBrowser_TXT.KEY_SOURCE_TYPE, -1);
    }

    /**
     * Maps the selected style's display name to a menu label; returns an empty string when styles
     * is null or the name matches none of the three known styles.
     */
    private String getReadStyleName() {
        Map<String, ThemeEntry> styles = ConfigMgr.getInstance().getStyles();
        String name = "";
        String selectStyleCode = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        if (styles != null) {
            for (Map.Entry<String, ThemeEntry> entry : styles.entrySet()) {
                ThemeEntry themeEntry = entry.getValue();
                name = APP.getString(themeEntry.displayName, APP.getString(R.string.def));
                if (themeEntry.themeKey.equals(selectStyleCode)) {
                    if (name.equals(APP.getString(R.string.publish))) {
                        return APP.getString(R.string.read_menu_style_normal);
                    } else if (name.equals(APP.getString(R.string.fresh))) {
                        return APP.getString(R.string.read_menu_style_loose);
                    } else if (name.equals(APP.getString(R.string.def))) {
                        return APP.getString(R.string.read_menu_style_compressed);
                    }
                }
            }
        }
        return "";
    }

    private void showPushNotifyFloat() {
        if (isPatchPageCurrent()) {
            return;
        }
        ViewGroup vgPushLayout = (ViewGroup) findViewById(R.id.ad_chapter_start);
        if (vgPushLayout == null) {
            return;
        }
        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // The status bar height is added only when the bar is immersive and hidden in settings,
        // and the page reaches the top of the screen (portrait, or the upper multi-window pane).
        if (ScreenUtil.isImmersiveStatusBar && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)) {
            params.topMargin = getStatusBarHeight(getActivity()) + renderConfig.getTopInfoBarHeight();
        } else {
            params.topMargin = renderConfig.getTopInfoBarHeight();
        }

        params.leftMargin = (int) Util.dipToPixel4(20);
        params.rightMargin = (int) Util.dipToPixel4(20);

        pointOutLayout = new PointOutFloatLayout(getContext(), vgPushLayout, params);
        pointOutLayout.setEventParams(0, getFragmentScreenName());
        pointOutLayout.setReadEventParams(getBookIdString(), getCurrentChapterId());
        pointOutLayout.setContentTextView(getResources().getString(R.string.open_push_float_content));
        pointOutLayout.setCloseNightShadow(true);
        pointOutLayout.setConfirmViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                isNotifySettingClicked = true;
                NotificationRemindManager.gotoSet(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        pointOutLayout.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                pointOutLayout.onClickEvent("关闭");
                pointOutLayout.hide();
                // Cleared so later code does not act on a closed float.
                pointOutLayout = null;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pointOutLayout.show();
        pointOutLayout.onExpose();
        pointOutLayout.notifyDayNightThemeChange();
        // Shares its count and time keys with showPushLeadGuide, so both prompts draw on the same
        // 3-per-24-hours limit.
        int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", ++count);
        SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", System.currentTimeMillis());
    }

    /**
     * Passes the remove-ad and reload-page flags so the ad module can tell why the item is
     * destroyed.
     */
    private void destroyJNIAdItem(IAdView adView, int adItemId, int adChapterStart) {
        Bundle args = getDefaultAdBundle();
        args.putInt("param_jni_ad_item_id", adItemId);
        args.putBoolean("is_remove_ad", adRemovePatch);
        args.putBoolean("is_reload_page", isReloadPage);
        args.putInt("param_jni_ad_item_show_view_id", adChapterStart);
        AdUtil.jNIAdItemDestroy(adView, args);
    }

    final void openReadSettings() {
        SensorsDataHelper.trackEvent(getBookIdString(),"book","阅读设置","更多阅读设置");
        ChapterStatsReporter.report(getBookIdString(), "more");
        // The page is rendered before the 300 ms delay; the settings screen opens only after the
        // status bar is restored.
        bookView.requestRender();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreSystemStatusBar();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                intent.putExtra("bookId", getBookIdString());
                BaseBook baseBook = book;
                // The conversion flag is passed only when a book is loaded.
                if(baseBook != null){
                    intent.putExtra("ableFanjianConversion", baseBook.isCached());
                }
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 300);
    }

    private void pauseRunningOrderTask() {
        if (annotationMenu != null && annotationMenu.isRunning()) {
            annotationMenu.pause();
        }
    }


    private void tryStartSerializedEpubOrderTask(final boolean chapFee, final int chapId) {
        if (isSerializedBook() && FeeDispatcher.getInstance().isOrderPending()) {
            // The pending flag is cleared before the task starts, so a second call cannot start
            // the order task twice.
            setTmpInserted(true);
            FeeDispatcher.getInstance().resetPending();
            APP.showProgressDialog(getActivity(), AppStrings.PROGRESS_TIP, new FeeDispatcher.CancelListener());
            ReadOrderTaskManager.getInstance().postStartFrontTask(new Observer2() {
                @Override
                public void update(Observable2 observable, boolean taskFinish, Object data) {
                    APP.hideProgressDialog();
                    if (taskFinish) {
                        if (!isBookOpened) {
                            resetFlip();
                        } else {
                            // For a fee chapter with a known book the chapter is reopened;
                            // otherwise the core is told the download finished and the fee page is
                            // refreshed.
                            if (chapFee && null != book && null != book.getBookItem()) {
                                OpenBookSilentUploader.getInstance().clearLog();
                                OpenBookSilentUploader.getInstance().appendLog("chapFee,tryStartSerializedEpubOrderTask,bookId=" + book.getBookItem().mBookID + ",chapter=" + chapId);
                                openBook2(book.getBookItem().mBookID, chapId, true);
                            } else {
                                errorDetail = "tryStartSerializedEpubOrderTask";
                                onChapDownloadFinished(getBookId2(), chapId, false);
                                refreshFeeHtml(-1);
                            }
                        }
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            });
        }
    }


    private void showIdeaGuide(ReadMenu_Bar readMenuBar) {
        // Requires a page that supports ideas and a book with a positive id.
        if (layoutCore.isCurtPageSupportWriteIdea()
                && book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
            nightShadowLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again in the posted runnable because the page may change before it
                    // runs.
                    if (!layoutCore.isCurtPageSupportWriteIdea()) {
                        return;
                    }
                    String guideCode = "guide_idea_menu_bottom";
                    // The guide is shown only while GuideConfig still allows it for this code.
                    if (!GuideConfig.shouldShow(guideCode, 1001)) {
                        return;
                    }
                    if (guideHelper == null) {
                        guideHelper = new GuideView2();
                    }
                    guideHelper.show(getActivity(), nightShadowLayout, guideCode);
                }
            });
        }
    }

    /**
     * Lazily creates the audio layout and detaches it from any previous parent so the caller can
     * attach it again.
     */
    private View getAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }
        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(audioLayout);
            }
        }
        return audioLayout;
    }

    private void initGoldTimingTask() {
        // Created once; later calls keep the existing task and its callbacks.
        if (goldReadTask == null) {
            goldReadTask = new GoldTask2();
            goldReadTask.setTimingProgress(new ITimingProgress() {
                @Override
                public void onCompleteAllTiming() {
                    // All timings done triggers pushBookTiming.
                    pushBookTiming();
                }

                @Override
                public void onCompleteSingleTiming(String message, int index) {
                    // An empty message means no toast for that step.
                    if (!TextUtils.isEmpty(message)) {
                        APP.showToast(APP.getString(R.string.gold_recommend_book_tips));
                    }
                }

                @Override
                public void onProgressChange(int progress) {}

                @Override
                public void onStartTiming() {}
            });
        }
    }

    /**
     * Returns false only when the TTS player fragment exists and is the top fragment.
     */
    private boolean isTTSPageHide() {
        boolean isTTSPageHide;
        if (TTSPlayerFragment.sPlayerFragment != null && PluginRely.getTopFragment(this) instanceof TTSPlayerFragment) {
            isTTSPageHide = false;
        } else {
            isTTSPageHide = true;
        }
        LOG.E("lrAd", " 当前是否隐藏 isTTSPageHide " + isTTSPageHide);
        return isTTSPageHide;
    }

    // 复用同一个 Rect 保存区域
    private final void updateRect(int left, int top, int right, int bottom) {
        if (pageRect == null) {
            pageRect = new Rect();
        }
        Rect rect = pageRect;
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    private void stopAutoScrollIfNeeded() {
        // Only stops when auto scroll is running.
        if (layoutCore.mIsAutoScrolling) {
            layoutCore.onStopAutoScroll();
        }
    }

    private void resumeOrderCheck() {
        // A serialized book that has not opened yet continues the open flow; an open one reopens
        // chapterIndex4. Other books post message 410.
        if (isSerializedBook()) {
            if (!isBookOpened) {
                handleBookOpenSuccess(chapterIndex4);
            } else {
                OpenBookSilentUploader.getInstance().clearLog();
                OpenBookSilentUploader.getInstance().appendLog("chapFee,resumeDrm,bookId=" + getBookId2() + ",chapter=" + chapterIndex4);
                openBook2(getBookId2(), chapterIndex4, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }
}
