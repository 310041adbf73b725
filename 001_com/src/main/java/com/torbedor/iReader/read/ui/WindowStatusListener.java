/*
 * Reacts to the reading menu window opening and closing. On open, and only when
 * ABTestUtil.isBrowseTaskEnabled() is true, one of three exclusive paths runs: mark the
 * read-and-listen guide shown, toggle the more-gold hint against this book's TTS pause or play
 * state, or switch the bar to the floating-window style. A listen-entry exposure is then tracked,
 * also only behind that flag. On close, a showing guide is dismissed, the status bar is hidden
 * again when the config disallows it, and the navigation bar is closed unless mControl reports its
 * window showing.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

import app.voice.AudioPlayEntryUtils;

class WindowStatusListener implements ListenerWindowStatus {

    final ShowMenuTask     outer;

    WindowStatusListener(ShowMenuTask outer) {
        this.outer = outer;
    }

    @Override
    public void onOpened(int windowId) {
        if (!ABTestUtil.isBrowseTaskEnabled()) {
            return;
        }
        if (this.outer.fragment.readMenuBar.getReanAndListenView() != null && this.outer.fragment.showListenGuidePending) {
            this.outer.fragment.markReadListenGuideShown();
        } else if (this.outer.fragment.isTtsReading()
                && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_more_gold", true)) {
            // The hint is shown when it is hidden and TTS for this book is paused. Once it is
            // showing and this book is playing again, the preference is set false, so this branch
            // is skipped on later opens, and the hint is hidden.
            if (!this.outer.fragment.readMenuBar.isMoreGoldShowing()
                    && TTSEntryUtils.isCurrentTTSPause(this.outer.fragment.getBookFilePath(), this.outer.fragment.getBookId2())) {
                this.outer.fragment.readMenuBar.showMoreGold();
            } else if (this.outer.fragment.readMenuBar.isMoreGoldShowing()
                    && TTSEntryUtils.isCurrentBookTTSPlaying(this.outer.fragment.getBookFilePath(), this.outer.fragment.getBookId2())) {
                SPHelperTemp.getInstance().setBoolean("sp_key_is_show_more_gold", false);
                this.outer.fragment.readMenuBar.hideMoreGold();
            }
        } else if (this.outer.fragment.floatWindowEnabled || AudioPlayEntryUtils.isInitializing()) {
            this.outer.fragment.readMenuBar.hideListenAndRead();
            this.outer.fragment.readMenuBar.setIsShowListen(false);
            this.outer.fragment.readMenuBar.setIsShowFloatWindow(true);
            FloatWindowHelper.getInstance().onStatusChange(this.outer.fragment.book.getBookItem().mBookID,
                    this.outer.fragment.book.getBookItem().mType, 5, 1,
                    this.outer.fragment.book.getBookItem().mName);
        }

        if ((this.outer.fragment.isTtsReading() && this.outer.fragment.readMenuBar.isTTSFloatShowing()) || (this.outer.fragment.readMenuBar.isShowListenAndReadShow())) {
            SensorsDataHelper.trackListenEntryShow();
        }
    }

    @Override
    public void onClosed(int windowId) {
        // 引导遮罩在展示，需要取消
        if (this.outer.fragment.guideListenAndReadView != null) {
            if (this.outer.fragment.guideListenAndReadView.isShowing()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("LISTEN_AND_READ", "引导在展示，需要取消");
                }
                this.outer.fragment.guideListenAndReadView.dismiss();
            }
        }

        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            this.outer.fragment.activity.hideSystemStatusBar();
            Handler handler = this.outer.fragment.getHandler();
            if (handler != null) {
                // Removing first keeps only one pending hide, and the 50 ms delay reruns
                // hideBarRunnable after the close; without a handler it runs at once.
                handler.removeCallbacks(this.outer.fragment.hideBarRunnable);
                handler.postDelayed(this.outer.fragment.hideBarRunnable, 50);
            } else {
                this.outer.fragment.hideBarRunnable.run();
            }
        }
        if (!this.outer.fragment.mControl.isShowing(900000001)) {
            if (this.outer.fragment.getActivity() != null
                    && !this.outer.fragment.getActivity().isFinishing()) {
                SystemBarUtil.closeNavigationBar(this.outer.fragment.getActivity());
            }
        }

    }

}
