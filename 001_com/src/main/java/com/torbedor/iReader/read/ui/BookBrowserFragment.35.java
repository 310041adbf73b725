package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.core.fee.SubscribeManager;

import ad.ChapterEndCoinView;
import ad.ChapterEndTaskView;
import ad.ChapterRedEnvelopeView;
import ad.ThirtyTaskChapterEndView;
import app.ads.ChapterAdCache;
import app.ixbebex.FeeDispatcher;
import event.EventCenter;

/**
 * 阅读页
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    int chapterIndex3 = -1;
    private long curOpenReadDuration;
    private int totalCoin;
    private BookshelfPopupDialog bookshelfPopup;
    private boolean isToufangBookOpened;
    private AlertDialog alertDialog;
    private Dialog activeDialog;
    Activity_BookBrowser_TXT activity;
    public LayoutCore layoutCore;
    public com.torbedor.iReader.read.Book.BaseBook book;
    String bookId;
    private ParagraphExpressionManager ideaManager2;
    IdeaManager ideaManager;
    HighLighter highLighter;
    ReadMenu_Bar readMenuBar;
    private PointOutFloatLayout pointOutLayout;

    ConfigChangeListener chapterMark;

    private IAdView bottomAdView;
    private IAdView infoAdView;
    private IAdView adView;
    private IAdView adViewPageAlt;
    private IAdView adViewTop;
    private IAdView cvrTasteReadAd;
    private AdProxy adProxy;

    private ChapterRedEnvelopeView mNightModeView;

    private ChapterEndTaskView goldReconView;

    private ThirtyTaskChapterEndView mNightSkinHelper;

    private ChapterEndCoinView mNightPresenter;

    private GoldTask2 goldReadTask;
    private BookBrowserAudioLayout audioLayout;
    private Runnable countdownRunnable;
    private ActionObservable.ActionReceiver ideaActionReceiver;
    private ReadDurationHandler readDurationHandler;

    private final EventCenter.Listener observer;

    private DownloadIconDrawable goldView;
    private ReadTaskProgressManager readTaskProgressManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close is reported only when the open was recorded, so every reported close has a
        // matching open.
        if (isToufangBookOpened) {
            mPresenter.onToufangBookClose(bookId);
        }
        refreshCouponView(false, true);
        if (isInListenAndRead()) {
            // The flag only goes from true to false, and only after the more-gold hint has been
            // shown in listen-and-read mode. Later opens read false and do not set it again.
            if (readMenuBar != null && readMenuBar.isMoreGoldHasShowed() && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_more_gold", true)) {
                SPHelperTemp.getInstance().setBoolean("sp_key_is_show_more_gold", false);
            }
        }
        // Removing the listener stops the event center from keeping this fragment reachable.
        EventCenter.getInstance().removeListener(observer);
        cleanupRecordBook();
        // 释放资源
        releaseResources();

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "阅读页关闭，当前ab策略是否支持在主界面提示金币：" + ABTestUtil.isFeatureGEnabled() + "--本次开书累计时长：" + curOpenReadDuration / 60000 + "分钟");
        }
        // Duration is kept in milliseconds, so the threshold is 5 * 60 * 1000 = 300000 ms. The
        // broadcast sends whole minutes, truncated, so 7.5 minutes (450000 ms) is sent as 7.
        if (ABTestUtil.isFeatureGEnabled() && curOpenReadDuration >= 5 * 60 * 1000L) {//累计时长不低于5min才提示
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            intent.setAction("action_exitread_request_gold_info");
            extras.putInt("param_usr_gold_count", totalCoin);
            extras.putInt("param_usr_read_duration", (int) (curOpenReadDuration / 60000));
            intent.putExtras(extras);
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }

        // The thirty-task popup is requested only for books opened from a toufang source, and only
        // when a task is available.
        if (isToufangSource()) {
            ThirtyTaskData thirtyTask = ReadTaskManager.getInstance().getThirtyTaskForPopup();
            if (thirtyTask != null) {
                Intent intent = new Intent();
                intent.setAction("dj.action.showthirtytask.dialog");
                intent.putExtra("param_parcelable_data", thirtyTask);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }

        // clear the TTS entry unless another reader window still shows the same book
        if (book != null && book.getBookItem() != null
                && book.getBookItem().mFile != null
                && (Activity_BookBrowser_TXT.sInstanceRef == null
                || Activity_BookBrowser_TXT.sInstanceRef.get().getBookBrowserFragment() == null || Activity_BookBrowser_TXT.sInstanceRef.get() == getActivity()
                || !getBookFilePath().equalsIgnoreCase(Activity_BookBrowser_TXT.sInstanceRef.get().getBookBrowserFragment().getBookFilePath()))) {
            TTSEntryUtils.clearEntryCallback(book.getBookItem().mFile);
        }


        // These clear per-book and global state tied to this book key, so the next book starts
        // without it.
        ReadUiBean.clear(getBookKey());
        ChapterRecBookManager.getInstance().onDestroyInOpenBook(getBookKey());
        GzipUtil.reset();
        // Page-open ads are switched back on here for the next book that is opened.
        AdHelper.setShowPageOpenAd(true);
        ChapterAdCache.getInstance().reset();
        BookCityManager.getInstance().setCallback(null);
        ReadSessionHolder.getInstance().clear();
        FeeDispatcher.getInstance().setListener(getBookIdString(), null);
        // Unregistering stops font-switch notifications from reaching a destroyed fragment.
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        getHelper().release();
        getBookHelper().release();
        if (highLighter != null) {
            highLighter.recycle();
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        // Removing the countdown stops it from firing after the fragment is gone.
        if (getHandler() != null && countdownRunnable != null) {
            getHandler().removeCallbacks(countdownRunnable);
        }
        // Each dialog is dismissed and then dropped, so no dialog window outlives the fragment.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        if (bookshelfPopup != null) {
            bookshelfPopup.dismiss();
            bookshelfPopup = null;
        }
        if (pointOutLayout != null) {
            pointOutLayout = null;
        }
        if (this.mControl != null) {
            this.mControl.clear();
        }
        releaseListWindow();
        activity.setBrightnessToSystem();
        if (ideaManager != null) {
            ideaManager.destroy(chapterIndex3);
        }
        if (ideaManager2 != null) {
            ideaManager2.recycle();
        }
        // The idea manager is destroyed first with chapterIndex3, which starts at -1, and only
        // then dropped.
        ideaManager = null;
        chapterMark = null;
        if (book != null) {
            book.setIdeaCallback(null);
        }
        // Any exception from unregistering is ignored so that the teardown below still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(ideaActionReceiver);
        } catch (Exception e) {
        }
        SubscribeManager.getInstance().clearPayParams();
        if (bottomAdView != null) {
            bottomAdView.onDestroy();
        }
        if (infoAdView != null) {
            infoAdView.onDestroy();
        }
        if (adView != null) {
            adView.onDestroy();
        }
        if (adViewPageAlt != null) {
            adViewPageAlt.onDestroy();
        }
        if (adViewTop != null) {
            adViewTop.onDestroy();
        }
        if (cvrTasteReadAd != null) {
            cvrTasteReadAd.onDestroy();
        }
        if (mNightModeView != null) {
            mNightModeView.release();
        }

        if (goldReconView != null) {
            goldReconView.release();
        }
        if (mNightSkinHelper != null) {
            mNightSkinHelper.release();
        }
        if (mNightPresenter != null) {
            // Only this view is also nulled after destroy. The other chapter-end views are only
            // released.
            mNightPresenter.destroy();
            mNightPresenter = null;
        }
        if (goldReadTask != null) {
            // The gold task is cancelled before it is released, so it stops running before its
            // resources go.
            goldReadTask.cancel();
            goldReadTask.release();
        }

        // Passing null clears the task held by the gold helper, which would otherwise still point
        // at this reader's task.
        GoldHelper.getInstance().pushTask(null);
        if (audioLayout != null) audioLayout.unregisterCallback();
        if (goldView != null) {
            goldView.release();
        }

        if (layoutCore != null) {
            layoutCore.setAdItemCallback(null);
        }

        // The pending patch callback is cancelled before it is cleared, so it cannot report back
        // into a book that is being released.
        if(book != null && book instanceof ReadBookDbImpl && ((ReadBookDbImpl) book).getPatchCallback() != null){
            ((ReadBookDbImpl) book).getPatchCallback().cancel();
            ((ReadBookDbImpl) book).clearPatchCallback();
        }
        APP.getCurrHandler().sendEmptyMessage(920038);
        AdUtil.onDestroyActivityBookBrowser(adProxy, getActivity().hashCode());
        if(null != readTaskProgressManager) {
            readTaskProgressManager.release();
        }
        if (readDurationHandler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // one runnable.
            readDurationHandler.removeCallbacksAndMessages(null);
        }
    }
}
