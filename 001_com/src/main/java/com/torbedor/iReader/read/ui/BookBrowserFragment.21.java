package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import androidx.collection.ArrayMap;
import app.openbook.BookFileChecker;
import app.openbook.OpenBookSilentUploader;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.TimeStampCallback;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    private DictPlugin dictPlugin2;

    private Rect pageRect;
    boolean isPendingChapLoad;

    boolean isBookOpened;
    private boolean isActive;

    private AbsWindow brightWindow;
    boolean brightnessChanged = false;
    private boolean brightnessChanging;
    private boolean bookLockedByCoupon;

    public String bookType = "";

    private BookTypeManager coreLoader;
    private int lastPageIndex = -1;
    public String bookPath;
    public LayoutCore layoutCore;
    public BaseBook book;
    String bookId;
    private String bookFormat;
    public BookView bookView;
    private boolean stateFlag;
    private boolean drmPassed;

    // id of the chapter being downloaded
    private int pendingChapId;
    private String extraText;


    @SensorsDataInstrumented
    private void onBookClickSendMessage(View v) {
        Handler browserHandler = getHandler();
        // The message is skipped when no handler is available, but the click is always tracked.
        if (browserHandler != null) {
            Message msg = browserHandler.obtainMessage();
            msg.what = 90200;
            msg.arg1 = 1;
            browserHandler.sendMessage(msg);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns null for a null or empty array. Entries that do not parse become -1, so the result
     * keeps the input's length and positions, e.g. {"3", "x", " 7"} gives {3, -1, 7}.
     */
    private static int[] parseIntArray(String[] s) {
        if (s == null || s.length == 0)
            return null;
        int[] ret = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                ret[i] = Integer.parseInt(s[i].trim());
            } catch (NumberFormatException e) {
                ret[i] = -1;
            }
        }
        return ret;
    }

    private int getChapIndexForUi() {
        if (isBookOpened) {
            return getCurrentChapterIndex();
        } else {
            // Before the book is open, a stored index of 0 counts as unknown, and the chapter is
            // taken from the read position instead.
            int chapIndex = book.getBookItem().mCurChapIndex;
            if (chapIndex == 0) {
                int index = core.getPositionChapIndex(book.getReadPosition());
                if (index >= 0) {
                    // The core index is 0-based while this one is 1-based, so core index 4 gives
                    // 5. A negative index leaves 0.
                    chapIndex = index + 1;
                }
            }
            return chapIndex;
        }
    }


    /**
     * The checks run in order: placement page, locked fee page, HTML fee page, then a book that
     * failed to open. The first match blocks TTS.
     */
    private boolean checkTtsAvailable() {
        if (isToufangHtml()) {
            //投放页
            return false;
        }
        if (isFeePageLocked()) {
            //清除FEE缓存
            if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
                // The order cache is cleared so the purchase below does not reuse earlier order
                // data.
                BookBrowserPresenter.FEE_ORDER_CACHE.clear();
            }
            // getCurChapIndex() is shifted by one to the 1-based index buyChapter takes.
            int chapIndex = book.getCurChapIndex() + 1;
            isPendingChapLoad = true;
            buyChapter(chapIndex, true);
            return false;
        }

        if (layoutCore.isHtmlFeePageCur()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS", "当前页不支持语音朗读，isHtmlFeePageCur,不支持tts");
            }
            APP.showToast(R.string.book_pre_read_tts);
            return false;
        }
        // Read into a local so the null check and the call use the same reference.
        BaseBook book = this.book;
        if (book != null && !book.isOpenOk()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        return true;
    }

    private void initFromPending() {
        // An already open book is torn down first: its file is deleted, its MainView is removed,
        // then its core is closed. Only after that are the loader's core, book and path taken
        // over.
        if (isBookOpened) {
            FILE.deleteFileSafe(bookPath);
            if (bookView.getChildAt(0) instanceof MainView) {
                bookView.removeView(bookView.getChildAt(0));
            }
            layoutCore.close();
        }
        isActive = true;
        layoutCore = coreLoader.layoutCore;
        book = coreLoader.book;
        bookPath = coreLoader.bookPath;
        bookId = String.valueOf(book.getBookItem().mBookID);
        // Loader messages are routed into this fragment's handleMessage.
        coreLoader.setMessageCallback(new BookTypeManager.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                handleMessage(msg);
            }
        });
        initReader();
    }

    private final void downloadDrmTimestamp() {
        LOG.E("LOG", "down DRM TimeStamp");

        int netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        // With no network, only the phone clock can be applied.
        if (netType == -1) {
            checkDrmTime(null, "NET_TYPE_INVALID=true");
            return;
        }
        if (drmPassed) {
            finishWithCode(7);
            getHandler().sendEmptyMessage(406);
            return;
        }

        DRMHelper drmUtil = new DRMHelper();
        drmUtil.setCallback(new TimeStampCallback() {

            @Override
            public void onComplete(final String timeStamp) {
                // Both callbacks post to the main thread before touching drmPassed or the handler.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        drmPassed = checkDrmTime(timeStamp, "onComplete");
                    }

                });
            }

            @Override
            public void onError(final String error) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(error)) {
                            return;
                        }
                        // Long errors are cut to their first 500 characters, so a 2000-character
                        // error is reported as 500.
                        checkDrmTime(null, "onError=" + (error.length() > 500 ? error.substring(0, 500) : error));
                    }

                });
            }

        });
        drmUtil.getTimeStamp();
    }

    /**
     * Applies the server timestamp first and falls back to the phone clock only when no timestamp
     * came or the core rejected it. The check fails only if both are non-zero. Either one
     * succeeding makes it return true.
     */
    private boolean checkDrmTime(String timeStamp, String error) {

        int resultTime = -1, resultPhone = -1;
        String ret = "";
        if (!StringUtil.isEmpty(timeStamp)) {
            resultTime = core.setMemTime(timeStamp);
            if (resultTime != 0)
                ret = "setMemTime=" + resultTime + ",timeStamp=" + timeStamp;
        }
        // Also reached when the timestamp is empty, because resultTime keeps its initial -1.
        if (resultTime != 0) {
            // The core takes seconds, not milliseconds, e.g. 1700000000123 ms becomes 1700000000.
            long curTime = System.currentTimeMillis() / 1000;

            resultPhone = core.setPhoneCurtTime(curTime);
            if (resultPhone != 0)
                ret += " ; setPhoneCurtTime=" + resultPhone + ",curTime=" + curTime;
        }

        // On failure the reader is finished with code 7 before the report is built, so the report
        // never delays closing.
        if (resultTime != 0 && resultPhone != 0) {
            finishWithCode(7);
            getHandler().sendEmptyMessage(406);
            ret += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + error;

            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("book_id", getBookIdString());
            map.put("bookPath", bookPath);
            map.put("error_msg", ret);
            map.put("scene_reason", String.valueOf(8));
            // "0" is sent once the book is open and "1" before. An opened book goes to the silent
            // uploader, an unopened one to the open-book report.
            map.put("isOpenBook", isBookOpened ? "0" : "1");
            if (isBookOpened) {
                OpenBookSilentUploader.getInstance().postUpload(map);
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, map);
            }
        } else {
            // Serialized books only reset the page flip, and only before the book is open. Other
            // books get message 410.
            if (isSerializedBook()) {
                if (!isBookOpened) {
                    resetFlip();
                }
            } else
                getHandler().sendEmptyMessage(410);
        }
        return resultTime == 0 || resultPhone == 0;
    }

    /**
     * Does nothing while no layout core exists.
     */
    private void setKeyTouchEnabled(boolean b) {
        if (layoutCore == null)
            return;
        layoutCore.setConfigEnableKeyTouchEvent(b);
    }

    private void setupBrightnessWindow(final WindowReadBright windowBrightness) {
        windowBrightness.isImmersive = isImmersiveMode();
        windowBrightness.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        boolean brightnessAuto;
        float tempBrightness;

        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Brightness is kept as a fraction and the window works in whole percent, so 0.45 becomes
        // 45.
        windowBrightness.init(100, 10, (int) (tempBrightness * 100), 1, brightnessAuto);
        // The night flag follows the theme name prefix, not isNightMode(). The read style is
        // recorded only in day mode.
        boolean isNightChanged = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNightChanged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        windowBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                // "tg" records the state being switched to: "1" when protect-eyes was off.
                arrayMap.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                arrayMap.put("pos", "2");
                BEvent.event("mu05080101", arrayMap);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                // The icon and colour are chosen after the toggle, from the new protect-eyes
                // value.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    windowBrightness.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    windowBrightness.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        windowBrightness.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mControl.dissmiss(windowBrightness.getId());
                Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(intent);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });

    }


    private void loadChapterQuiet(int chap) {
        setHighlightColor(chap, true);
    }


    private void showBrightnessWindow() {
        final WindowReadBrightNew windowBrightness = new WindowReadBrightNew(getActivity());
        // Kept in brightWindow only while shown; onClosed sets it back to null.
        this.brightWindow = windowBrightness;
        windowBrightness.isImmersive = isImmersiveMode();
        windowBrightness.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
                // A click event is reported only if the brightness changed while the window was
                // open. The flag is cleared so the next opening starts fresh.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType);
                    BEvent.clickEvent(map, true, null);
                }
                brightWindow = null;
            }
        });

        boolean brightnessAuto;
        float tempBrightness;

        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        windowBrightness.init(100, 10, (int) (tempBrightness * 100), 1, brightnessAuto, true);
        boolean isNightChanged = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNightChanged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        mControl.show(900000001, windowBrightness);
    }

    /**
     * Acts only while bookLockedByCoupon is set. A call made while brightnessChanging is set
     * clears just that flag, and a later call clears the lock.
     */
    private void resetBrightnessFlags() {
        if (bookLockedByCoupon) {
            if (brightnessChanging) {
                brightnessChanging = false;
            } else {
                bookLockedByCoupon = false;
            }
        }
    }

    private boolean isDictPluginInstalled2() {
        // Needs the plugin object, its plugin.meta file on disk, and isInstall to agree.
        return (dictPlugin2 != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && dictPlugin2.isInstall(0.0, false));
    }


    class DownloadCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object extra) {
            // extra is the chapter path passed to showProgressDialog. Cancelling stops auto scroll
            // and tells the core the chapter did not arrive.
            ChapterCacheManager.getInstance().cancelDownload((String) extra);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }

    }


    private final void downloadChapByTurn(int curPos, int chapId) {
        LOG.I("GZGZ_FEE", "onJNIEventDownChapByTurn,chapId=" + curPos + "chapId=" + chapId);
        // Serialized books turn chapters their own way and never use the cached chapter file.
        if (isSerializedBook()) {
            turnSerializedEpubChapter(curPos, chapId);
            return;
        }
        String path = PATH.getChapPathName(curPos, chapId);
        if (FILE.isExist(path)) {
            ZLError error = new ZLError();
            // A chapter already on disk is appended at once, and the core learns the result either
            // way.
            boolean finish = layoutCore.appendChap(path, book.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(finish);
            if (BookFileChecker.isBookFile(bookPath)) {
                // Only book files report failures, and error code 205 is never reported. When a
                // .error copy of the chapter exists, its path is sent instead.
                if (!finish && error.code != 205) {
                    ArrayMap<String, String> extMap = new ArrayMap<>();
                    extMap.put("book_id", getBookIdString());
                    extMap.put("bookPath", bookPath);
                    extMap.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                    extMap.put("scene_reason_code", String.valueOf(error.code));
                    extMap.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    extMap.put("scene_reason", String.valueOf(4));
                    ReportManager.report(ReportField.OPEN_BOOK, extMap);
                }
            }
        } else {
            // Remembered so the reply to the request can be matched to this chapter.
            pendingChapId = chapId;
            // Any download already running for the same path is cancelled before it is requested
            // again.
            ChapterCacheManager.getInstance().cancelDownload(path);
            ChapterCacheManager.getInstance().requestChapter(curPos, chapId, 0);
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                    new DownloadCancelListener(), path);
        }
    }
}
