package com.torbedor.iReader.read.ui;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.Entrance.UrlOpener;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.ad.video.RewardVideoUtil;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.task.ExitReadDialog;
import com.torbedor.iReader.read.task.ExitReadPopupData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import org.jetbrains.annotations.NotNull;

import app.ads.RetainUsersManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    String bookId;
    public String bookPath;
    Activity_BookBrowser_TXT activity;
    private IAdView adView;
    private Dialog activeDialog;
    public String fromPage;
    public LayoutCore layoutCore;
    public BaseBook book;
    private Rect pageRect;
    private boolean epubConverted;
    private boolean isMessageLocked;
    private ColdBook coldBook;
    private String bookName;
    private String sourceType;
    private boolean isActive;

    boolean autoTurnAdPage;

    private String adParkPosition;

    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private BroadcastReceiver bookReceiver;
    private boolean activeFlag;
    private boolean autoReadStarting;
    private boolean hasPendingJump;
    private long adParkTime;
    private TaskScheduler brightnessController;
    private GuideView2 guideHelper;
    private boolean dialogDismissed;
    boolean hasAddedToShelf;
    private boolean readDialogShown;
    private BaseReadDialog.OnActionListener readDialogListener;
    private ReadOrderView.Listener orderViewListener;

    private void showExitReadDialog(final ExitReadPopupData popupData) {

        ExitReadDialog exitReadDialog = new ExitReadDialog(getActivity(), popupData, new ExitReadDialog.OnButtonClickListener() {
            @Override
            public void onExitClick(View v, @NonNull @NotNull ExitReadPopupData popupData) {
                // The flag is set before finishing, so it is already true while the fragment
                // closes.
                dialogDismissed = true;
                finish();
            }

            @Override
            public void onTaskClick(View v, @NonNull @NotNull ExitReadPopupData popupData) {
                // Only the add-to-bookshelf task is handled; clicks on other task keys do nothing.
                if ("add_bookshelf_task".equals(popupData.getKey())) {
                    hasAddedToShelf = true;
                    // Subscribing happens only for special book types that are not finished.
                    if (!isBookFinished() && isSpecialBookType()) {
                        PluginRely.subscribeBook(getBookId2());
                    }
                    ChapterRecBookManager.getInstance().fixAddShelf(getBookId2(), true);
                    ReadTaskManager.getInstance().reportTask(popupData.getKey(), popupData.getTask().getType(), popupData.getTask().getInCrId(),
                            popupData.getTask().getCoin(), popupData.getTask().getPrestigeNum(), "0", getBookId2());
                }
            }
        });

        exitReadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
            }
        });

        exitReadDialog.setReportInfo(getFragmentScreenName(), getBookId2(), getCurrentChapterIndex(), fromPage);

        exitReadDialog.show();
    }

    private void checkLockPageAd(IAdView iAdView, int itemID, int showViewID) {
        if (layoutCore == null) {
            return;
        }

        // Only listen-and-read mode checks for a parked ad; in any other mode this method does
        // nothing.
        final boolean isReading = isListenReadMode();
        if (isReading) {
            if (PluginRely.isDebuggable()) {
                LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是驻停广告");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("param_jni_ad_item_id", itemID);
            bundle.putInt("param_jni_ad_item_show_view_id", showViewID);
            Bundle dataBundle = AdUtil.isLockPageBundle(iAdView, bundle);
            if (dataBundle != null) {
                boolean isLock = dataBundle.getBoolean("param_is_lock_page", false);
                // A locked ad page marks a pending jump and blocks key and touch input until it is
                // released.
                hasPendingJump = isLock;
                setKeyTouchEnabled(!isLock);
                adParkTime = dataBundle.getLong("param_ad_park_time", 0L);
                adParkPosition = dataBundle.getString("param_ad_park_pos");
                if (PluginRely.isDebuggable()) {
                    LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是驻停广告 ？ " + isLock);
                    if (isLock) {
                        LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是驻停时间 ？ " + adParkTime);
                        LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是广告位 ？ " + adParkPosition);
                    }
                    LOG.E("lrAd", "【边听边读】广告返回 是否自动翻广告页 ？ " + autoTurnAdPage);
                    LOG.E("lrAd", "【边听边读】广告返回 边听边读 ？ " + isCurrentBookInTts());
                    LOG.E("lrAd", "【边听边读】广告返回 isLock ？ " + isLock);
                }
                // Auto page turn needs an ad view, this book in TTS, an unlocked page and
                // auto-turn enabled. The turn message fires 2000 ms later.
                if (null != adView && isCurrentBookInTts() && !isLock && autoTurnAdPage) {
                    if (getHandler() != null) {
                        if (PluginRely.isDebuggable()) {
                            LOG.E("lrAd", "【边听边读】跟读模式 展示广告 2s 后执行自动翻页");
                        }
                        getHandler().sendEmptyMessageDelayed(910067, 2000L);
                    }
                }
            }
        }
    }

    /**
     * 获得view的位移
     *
     * @param horizontal true表示获得横向位移，false表示获得纵向位移
     */
    @TargetApi(11)
    private float getViewTranslation(View view, boolean horizontal) {
        return horizontal ? view.getTranslationX() : view.getTranslationY();
    }

    private ReadOrderView createReadOrderView(int mode) {
        ReadOrderView view = new ReadOrderView(getContext(), mode);
        view.setListener(orderViewListener);
        return view;
    }

    final boolean isTtsPluginReady() {
        AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
        // A missing or uninstalled plugin, or a voice pack still downloading, counts as not ready.
        if (plugin == null || !plugin.isInstall(0.0, false)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ", "tts 插件未下载");
            }
            return false;
        }
        if (TTSilentSDownloadManager.getInstance().isDownloading()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ", "tts 语音包正在下载");
            }
            return false;
        }
        return true;
    }

    private final void showPopupMenu(JNIMessageStrs message, Rect rectInfo) {
        brightnessController = new TaskScheduler(getActivity(), nightShadowLayout, book);
        brightnessController.setListener(new TaskScheduler.Listener() {
            @Override
            public void onShown() {
            }


            @Override
            public void onDismissed() {
                // The reference is dropped on dismiss. Each call to showPopupMenu builds a new
                // controller.
                BookBrowserFragment.this.brightnessController = null;
            }
        });
        brightnessController.show(message.str1);
    }

    private void clearOrdersAndRefresh(int status, int nextChapter) {
        if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
            BookBrowserPresenter.FEE_ORDER_CACHE.clear();
        }
        // Cached orders are dropped before buying. Every status except 30 also marks content as
        // unlocked.
        if (status != 30) {
            RetainUsersManager.getInstance().markContentUnlocked();
        }
        buyChapter(nextChapter, false);
    }

    private void showRewardVideo() {
        AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle req = new Bundle();
            req.putString("transact_command", "show_video");
            req.putString("reward_video_position", getChannelName());
            req.putString("param_video_tactic_pos", "VIDEOFEE");
            req.putString("param_video_bookid", bookId);
            req.putInt("param_fee_unit", ((BookBrowserPresenter) mPresenter).feeType);
            // The chapter is captured before the video plays, so the reward unlocks the chapter
            // that was open when it was requested.
            final int fcid = getCurrentChapterIndex();
            adProxy.transact(req, new Callback() {

                @Override
                public void onReply(Bundle rsp, Object... params) {
                    // Replies that are not reward callbacks are ignored.
                    if (RewardVideoUtil.isRewardCallback(rsp)) {
                        boolean isRewarded = false;
                        if (rsp != null) {
                            isRewarded = rsp.getBoolean("reward_video_result");
                        }
                        String rewardSettingId = "";
                        if (rsp != null) {
                            rewardSettingId = rsp.getString("param_video_setting_id");
                        }
                        boolean isRewardAgainCallback = false;
                        if (rsp != null) {
                            isRewardAgainCallback = rsp.getBoolean("param_reward_again");
                        }
                        // This check comes after reading the reply. A null reply leaves the
                        // defaults (not rewarded, empty id), and a gone fragment or book stops
                        // before any chapter request.
                        if (isFinishing() || getActivity() == null || book == null) {
                            return;
                        }
                        if (isRewarded) {
                            requestChapter(rewardSettingId, fcid);
                        }
                    }
                }
            });
        }
    }

    private void unregisterBookReceiver() {
        try {
            // Unregistering throws if the receiver was never registered or the activity is gone.
            // The error is swallowed, and the field is always nulled.
            getActivity().unregisterReceiver(bookReceiver);
        } catch (Throwable e) {
            e.printStackTrace();

        } finally {
            bookReceiver = null;
        }
    }


    private void showHistoryTips() {
        if ("阅读记录".equalsIgnoreCase(fromPage)) return;
        long serverOrPhoneTime = Util.getServerTimeOrPhoneTime();
        long showTime = SPCartoonStore.getInstance().getLong("key_show_history_tips_timestamp", 0L);
        // The tip shows at most once per day. The default 0 never matches today, so the first
        // visit shows it.
        if (!DATE.isSameDayOfMillis(serverOrPhoneTime, showTime)) {
            // Unconverted toufang html books return before the timestamp is stored, so the tip is
            // tried again on the next visit.
            if (isToufangHtml() && !epubConverted) {
                //true eq暂时不展示"已加入至阅读历史列表"
                return;
            }
            APP.showToast(APP.getString(R.string.browser_read_history_toast_tips));
            SPCartoonStore.getInstance().putLong("key_show_history_tips_timestamp", Util.getServerTimeOrPhoneTime());
        }
    }

    private void scheduleRestReminder() {
        // While messages are locked, any reminder already queued is left in place.
        if (isMessageLocked) {
            return;
        }
        // Any queued reminder is removed before the config check, so only one is ever pending, and
        // a zero or negative setting also cancels an existing one.
        getHandler().removeMessages(451);

        long delay = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (delay <= 0) {
            return;
        }

        // No reminder is scheduled while this book is being read aloud.
        if (TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
            return;
        }
        // The configured rest time is in minutes; for example 30 becomes 30 * 60 * 1000 =
        // 1,800,000 ms. The value is a long, so the product does not overflow int.
        getHandler().sendEmptyMessageDelayed(451, delay * 60 * 1000);

    }

    private boolean isToufangHtml() {
        // True only for a toufang source whose path ends in "html".
        return !TextUtils.isEmpty(bookPath) && bookPath.endsWith("html") && isToufangSource();
    }

    private final void resetScreenAndTts() {
        // The screen is forced on, and any pending screen-off runnable is cancelled.
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
        hideAudioEntry();
        // TTS is exited only when it is playing this same book.
        if (TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookId2())) {
            TTSEntryUtils.exitInstance();
        }
        updateTtsReturnVisibility(true);
        removeChapterAdTips();
    }



    private void postChapterRefresh(String reason) {
        // This runs on the main thread and is skipped once the fragment has no activity. Failures
        // are logged instead of thrown.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    try {
                        applyConfigToCore(layoutCore);
                        updateSystemBar();
                        hideReadEndLayout();
                        hideCurtPatchPage();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }
        });
    }

    private void saveColdBook() {
        // Both coldBook and book must be non-null. The snapshot is written as JSON to the
        // cold-open file.
        coldBook.bookId = book.getBookItem().mBookID;
        coldBook.bookPath = book.getBookItem().mFile;
        coldBook.bookName = book.getBookItem().mName;
        coldBook.readProgress = book.getBookItem().mReadPosition;
        String json = JSON.toJSONString(coldBook);
        if (PluginRely.isDebuggable()) {
            LOG.I("coldOpenBook", "保存的数据:" + json);
        }
        Util.writeString(PATH.getColdOpenBookFilePath(), json);
    }

    private void showReadDialog(int type) {
        // Guards against stacking dialogs. This method never clears the flag.
        if (readDialogShown) {
            return;
        }
        readDialogShown = true;
        LayoutCore core = layoutCore;
        boolean autoScrollSuspended;
        // Auto-scroll is paused first, and the dialog is told whether that happened.
        if (core != null && core.mIsAutoScrolling) {
            core.onSuspendAutoScroll();
            autoScrollSuspended = true;
        } else {
            autoScrollSuspended = false;
        }
        // Type 1 opens the primary dialog; any other value opens the secondary one.
        if (type == 1) {
            PrimaryReadDialog dialog = new PrimaryReadDialog(getActivity());
            dialog.setup(false, autoScrollSuspended);
            dialog.setOnActionListener(readDialogListener);
            activeDialog = dialog;
            dialog.show();
        } else {
            SecondaryReadDialog dialog = new SecondaryReadDialog(getActivity());
            dialog.setup(false, autoScrollSuspended);
            dialog.setOnActionListener(readDialogListener);
            activeDialog = dialog;
            dialog.show();
        }
    }

    private void removeDelayedCheck() {
        getHandler().removeMessages(454);
    }

    final void openBookCommunity() {
        // The body runs 250 ms later and reads book and layoutCore at that time, not at the moment
        // of the call.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(book.getBookItem().mBookID));
                // The event's chapter id is 1-based, so index 0 is sent as "1".
                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", map);
                int chapterIndex = getCurrentChapterIndex();
                String url = URL.URL_BOOK_BBS + book.getBookItem().mBookID + "&cid=" + chapterIndex
                        + "&pk=client_readMenu";
                UrlOpener.open(getActivity(), url, false, false);
            }
        }, 250L);
    }

    private void resetReadTimers() {
        scheduleRestReminder();
        startReadTimer();
        try {
            // Reading the system screen timeout can fail. The failure is caught, and restScreenOn
            // is then skipped.
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), "screen_off_timeout");
            activity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isToufangSource() {
        return "toufang".equals(sourceType);
    }

    private final void exitAutoScroll() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(0));
            // The reported value is the speed inverted: a speed of 100 is sent as 1, and a speed
            // of 1 is sent as 100.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", map);
        } catch (Exception e) {}
        // The navigation bar is closed 300 ms after leaving auto-scroll.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
        refreshReadState(true);
        // TTS in the core is stopped only when the TTS entry is not ready.
        if (layoutCore != null && !TTSEntryUtils.isTTSReady()) {
            layoutCore.stopTTS();
        }
    }

    private void showOldGuide(final String bid) {
        // The guide shows only when its config allows it. The helper is created once and reused.
        if (!GuideConfig.canShow("guideOld19", 1001)) {
            return;
        }
        if (guideHelper == null) {
            guideHelper = new GuideView2();
        }
        guideHelper.show(getActivity(), nightShadowLayout,
                "guideOld19");

    }

    private void removeRestReminder() {
        getHandler().removeMessages(451);
    }



    private boolean validateOrder(int chapterCurrent, String str1) {
        String key = bookId + chapterCurrent;
        ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
        // A missing or expired order drops the whole cache and starts a refresh. True tells the
        // caller the order was stale and the unlock should not proceed.
        boolean shouldRefresh = readOrder == null || readOrder.isExpiredOrder();
        if (shouldRefresh) {
            APP.showToast("订单失效，已刷新，请重试");
            if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
                BookBrowserPresenter.FEE_ORDER_CACHE.clear();
            }
            if (mPresenter.isViewAttached()) {
                // The refresh starts one chapter back and is clamped at 0. Chapter 5 refreshes
                // from 4, and chapter 0 stays at 0.
                mPresenter.refreshChapterOrders(getBookIdString(), Math.max(chapterCurrent - 1, 0));
            }
            SensorsDataHelper.trackUnlockClick(str1, getBookIdString(), chapterCurrent, 2, "");
            return true;
        }
        return false;
    }

}
