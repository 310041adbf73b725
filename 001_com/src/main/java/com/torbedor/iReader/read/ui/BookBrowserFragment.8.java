package com.torbedor.iReader.read.ui;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.ad.video.VideoClickRewardReporter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.fee.FeeTask;
import com.torbedor.iReader.core.fee.FeeZhiFuBao3;
import com.torbedor.iReader.core.fee.WeixinFee;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.thirdAuthor.PayHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ads.TtsTimeDialogManager;
import app.ixbebex.ReadOrderTaskManager;
import org.json.JSONObject;
import org.json.JSONTokener;
import vip.VipConfigManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private BookHighLight highLight;

    private   long readStartTime;



    private PointOutFloatLayout pointOutLayout;
    private boolean isLayoutReady;
    private DownloadIconDrawable goldView;
    ChapterRecBookManager.RecordBookInfo recordBookInfo;
    private boolean recordBackHandled;

    public LayoutCore layoutCore;
    private IAdView adView;
    public ConfigChanger configChanger;
    boolean needReload;
    ReadMenu_Bar readMenuBar;
    HighLighter highLighter;
    private AlertDialog alertDialog;
    private AlertDialog vipExpiredDialog;
    private boolean isStarted;
    private String bookName;
    private boolean isVideoMode;
    private String fromSource;
    private String chargingType;
    private Dict2Plugin dict2Plugin;
    private String readFrom;
    private DictPlugin dictPlugin;
    private String bookAuthor;
    Activity_BookBrowser_TXT activity;
    private TtsTimeDialogManager bookAdManager = new TtsTimeDialogManager();

    private boolean isPaused;
    private boolean isLoading;
    private Rect pageRect;
    private float dragOffset;
    private int adPosition;
    public BaseBook book;
    private ReadDurationHandler readDurationHandler;
    private Time currentTime = new Time();
    private MotionEvent lastMotionEvent = null;

    private class ReadDurationHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 当前页停留一分钟后暂停阅读计时
            if (msg.what == 210001) {
                if (readTimer != null) {
                    LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前页一分钟后调用了pause，当前计时暂停");
                    readTimer.pause();
                }
            }
            handleEngineMessage(msg);
        }
    }

    private boolean showCacheDownloadTip() {
        BookItem bookItem = book == null ? null : book.getBookItem();
        // Serialized books are tracked by a chap-pack task key built from the book ID ("0" when
        // there is no book item). Other books are tracked by file path, falling back to this
        // fragment's hashCode.
        String bookFile = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        String id = SerializedEpubHelper.getIxbeBexTaskKey(bookItem == null ? "0" : ""+bookItem.mBookID);
        boolean isCaching;
        if (isSerializedBook()) {
            isCaching = ReadOrderTaskManager.getInstance().hasTask(id);
        } else {
            isCaching = EBK3ChapDownloadKey.getInstance().isKeyDownloading(bookFile);
        }
        // Returns true only when a download is running and the dialog was shown.
        if (isCaching) {
            TtsTimeDialogManager.DialogContent content = new TtsTimeDialogManager.DialogContent();
            boolean isVip = shouldBlockReading(false);
            // The video wording is used only in video mode when shouldBlockReading(false) returns
            // false.
            if (isVideoMode && !isVip) {
                content.text = APP.getString(R.string.chap_download_cache_tip_by_video);
            } else {
                content.text = APP.getString(R.string.chap_download_cache_tip);
            }
            bookAdManager.showSimpleDialog(getActivity(), 5, content, new TtsTimeDialogManager.OnDialogClickListener() {
                @Override
                public void onClick(int buttonIndex) {
                    // Only button 1 acts. It cancels the same key checked above, cancels the TTS
                    // download too when the player is on this book, then leaves the reader.
                    if (buttonIndex == 1) {
                        if (isSerializedBook()) {
                            ReadOrderTaskManager.getInstance().cancelTask(id);
                        } else {
                            EBK3ChapDownloadKey.getInstance().cancelKeyDownload(bookFile);
                        }
                        if (TTSPlayerFragment.sPlayerFragment != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookIdValue())) {
                            TTSPlayerFragment.sPlayerFragment.cancelDownload();
                        }
                        exitReader();
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void unlockByVideoAd(int chapterIndex, String contentTitle, String dialogId, int price) {
        // One-element array so the anonymous callback can set the flag. It is shared by all
        // callbacks of this one request, so the dismiss callback sees whether a reward or a reward
        // click came first.
        final boolean[] isUnlock = {false};
        if (!isLoading) {
            VideoAdHelper.showVideoWithSource("VIDEOFREE", "VIDEOUNLOCKAND", "VIDEOUNLOCKAND", 100, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (VideoAdHelper.isRewardCallback(bundle)) {
                        boolean result = false;
                        if (bundle != null) {
                            result = bundle.getBoolean("reward_video_result");
                        }
                        if (result) {
                            isUnlock[0] = true;
                            // The chapter is opened from the reward callback only while isPaused
                            // is false.
                            if (!isPaused) {
                                loadDictPlugin(chapterIndex, contentTitle, 10);
                            }
                        }
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_video_click_reward")) {
                        isUnlock[0] = true;
                        if (bundle != null) {
                            int order = bundle.getInt("param_video_click_reward_type");
                            String num = bundle.getString("param_video_click_reward_num");
                            String taskType = bundle.getString("param_video_click_reward_pos");
                            new VideoClickRewardReporter().report(order, num, taskType);
                        }
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                        // Closing the ad clears isLoading. isPaused ends true only when the ad
                        // closed without any reward and it was not already paused.
                        isLoading = false;
                        if (isPaused) {
                            isPaused = false;
                        } else if (isUnlock[0]) {
                            isPaused = false;
                        } else {
                            //关闭时未获得奖励
                            isPaused = true;
                        }
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_no_video")) {
                        // No ad available: both flags are set, which makes the next call skip the
                        // ad request.
                        isPaused = true;
                        isLoading = true;
                    }
                }
            }, dialogId);
        }
        // This check runs right after the ad request and reads the flags left by earlier
        // callbacks. After a "no video" callback both flags are true, so the next call requests no
        // ad and unlocks here, clearing both. After a dismissal without reward only isPaused is
        // true, so the next call both requests an ad and unlocks here.
        if (isPaused) {
            if (isLoading) {
                isLoading = false;
                isPaused = false;
            }
            SensorsDataHelper.trackUnlockClick("观看广告解锁", getBookIdString(), chapterIndex, price, "强制解锁");
            loadDictPlugin(chapterIndex, contentTitle, 10);
        }
    }

    private void requestChargeOrderDefault(String str, String str2, boolean isBackBuy) {
        // Passes -1 as the ad position, which reaches adPosition only when a fee task starts for a
        // non-pay request.
        requestChargeOrder(str, str2, isBackBuy, -1);
    }

    private void dismissRecordBook() {
        Integer backRecordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
        // A null or 0 ID means no record book. recordBackHandled makes this run at most once per
        // fragment instance.
        if (backRecordBookId != null && backRecordBookId != 0 && !recordBackHandled) {
            getBookHelper().hideRecordBook();
            ChapterRecBookManager.getInstance().setCurrentBackRecordBookInfo(null);
            recordBackHandled = true;
        }
    }

    private void showVipExpiredDialog() {
        String btnText = "";
        // The video button text stays empty unless a reward video can be shown and isPrivileged()
        // holds. With empty text the button keeps its layout visibility.
        if (TtsTimeDialogManager.canShowRewardVideo("VIDEOFREE", "VIDEOVIPEXPIRE") && isPrivileged()) {
            btnText = bookAdManager.getRewardVideoText("VIDEOFREE", "VIDEOVIPEXPIRE");
        }
        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert6);
        View start = View.inflate(getActivity(), R.layout.vip_expride_dialog, null);
        TextView op = start.findViewById(R.id.vip_expired_open);
        TextView video = start.findViewById(R.id.vip_expired_video);
        View exit = start.findViewById(R.id.vip_expired_exit);
        String vipBuyButtonText = VipConfigManager.getInstance().getVipBuyButtonText();
        if (!TextUtils.isEmpty(vipBuyButtonText)) {
            op.setText(vipBuyButtonText);
        }
        if (!TextUtils.isEmpty(btnText)) {
            video.setText(btnText);
            ADEvent.adEvent2VideoEntrance("VIDEOVIPEXPIRE");
            video.setVisibility(View.VISIBLE);
        }
        builder2.setView(start);
        vipExpiredDialog = builder2.create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (video == view) {
                    trackMemberExpireWindow(true, "看激励视频");
                    requestAdReply("VIDEOFREE", "VIDEOVIPEXPIRE");
                } else if (exit == view) {
                    trackMemberExpireWindow(true, "关闭");
                    APP.showProgressDialog("");
                    resetScreenDirection();
                    vipExpiredDialog.dismiss();
                    APP.hideProgressDialog();
                } else if (op == view) {
                    trackMemberExpireWindow(true, "开通会员");
                    // Without a handler no read event is sent. The click is still tracked before
                    // returning, so every path records exactly one click.
                    if (getHandler() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    sendReadEvent("vipend_ad");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        op.setOnClickListener(onClickListener);
        video.setOnClickListener(onClickListener);
        exit.setOnClickListener(onClickListener);
        // Neither back nor outside taps close the dialog, so only code can dismiss it, as the exit
        // button does.
        vipExpiredDialog.setCanceledOnTouchOutside(false);
        vipExpiredDialog.setCancelable(false);
        vipExpiredDialog.show();
        trackMemberExpireWindow(false, "");
        // The flag is raised after show() and cleared in the dismiss listener, which covers every
        // way the dialog is dismissed.
        GlobalFieldRely.isShowingGlobalDialog = true;
        vipExpiredDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        Activity hostActivity = activity;
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. In any other requested orientation the
        // dialog is narrowed to 45% of the display width, e.g. 2400 px gives 1080 px.
        if (hostActivity != null && hostActivity.getRequestedOrientation() != 1) {
            Window window = vipExpiredDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = (int) (DeviceInfor.DisplayWidth(getActivity()) * 0.45d);
                window.setAttributes(attributes);
            }
        }
        AdUtil.OnShowVipExpiredDialog(adView, "VIP_EXPIRED");
    }

    /**
     * 同步自动订购状态
     */
    private void syncAutoOrderState() {
        if (book != null) {
            BookItem bookItem = book.getBookItem();
            // mAutoOrder is overwritten with 1 or 0 only when the manager holds a record for this
            // book. Otherwise the book item's own value stays.
            if (bookItem != null && AutoOrderManager.getInstance().hasAutoOrderRecord(bookItem.mBookID)) {
                bookItem.mAutoOrder = AutoOrderManager.getInstance().isAutoOrder(bookItem.mBookID) ? 1 : 0;
            }
        }
    }

    private ChapterRecBookManager.RecordBookInfo getRecordBookInfo() {
        int recordBookId = getBookIdValue();
        // The cached info is reused only when it belongs to the current book ID. Otherwise the
        // result of a fresh lookup is returned.
        if (recordBookInfo != null && recordBookInfo.getRecordBookId() == recordBookId) {
            return recordBookInfo;
        }
        ChapterRecBookManager.RecordBookInfo recordBookInfo = ChapterRecBookManager.getInstance().findRecordInfoById(recordBookId);

        return recordBookInfo;
    }

    private void initDictPlugins() {
        dict2Plugin = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
        // dictPlugin is assigned only when isDictPluginInstalled() is false, so it stays null
        // whenever that check passes.
        if (isDictPluginInstalled()) {
            dict2Plugin.initDict();
        } else {
            dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
            if (isDictPluginInstalled2()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    private boolean isScmSource() {
        return "scm".equals(bookName);
    }

    final void startChapterDownload() {
        // Checks run in this order, each stopping with its own toast: no network, a task already
        // running for this book, needDownChapter() false.
        if (NetUtil2.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (Util.hasTask(book)) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        if (!needDownChapter()) {
            APP.showToast(R.string.chap_download_buy_fail);
            return;
        }

        // shouldBlockReading(false) false leads to buying the download, true to downloading the
        // remaining chapters. The report carries the same flag either way.
        boolean isVipUser = shouldBlockReading(false);
        if (!isVipUser) {
            buyChapterDownload();
        } else {
            downloadRemainingChapters();
        }
        ChapterStatsReporter.reportDownload(getBookIdString(), "down", isVipUser);
    }

    final void toggleNightMode() {
        fadeOutPageSnapshot(new Runnable() {
            @Override
            public void run() {
                // needReload serves as the night-mode flag here. book must be non-null by this
                // point, since getBookType() is called unguarded below.
                needReload = !needReload;
                if (highLighter != null) {
                    highLighter.setNightMode(needReload);
                }
                configChanger.enableNightMode(needReload, book.getBookType());
                if (readMenuBar != null) {
                    readMenuBar.refreshWhenNightChanged();
                }
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                }

                // The mode is read back from the config after enableNightMode, so the reports
                // follow the stored setting rather than needReload.
                boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
                SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读器操作", nightMode ? "夜间" : "日间");
                trackItemClick("负一屏", !nightMode ? "日间" : "夜间");
                ChapterStatsReporter.reportReadMode(getBookIdString(), nightMode ? "night" : "day");
                refreshFeeHtml(-2);
                updateBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                refreshTtsViews();
                if (goldView != null) {
                    goldView.refreshTheme();
                }
                core pageCore = layoutCore;
                if (pageCore != null) {
                    pageCore.reloadChapterPatchItem(false);
                }
                if (pointOutLayout != null) {
                    pointOutLayout.notifyDayNightThemeChange();
                }

                updateStatusBarMode();
            }
        });
    }

    private void requestChargeOrder(String fetchOrderUrl, String id, final boolean isFromPay, final int adPos) {
        APP.showProgressDialog("");
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                String stringObj;
                switch (eventType) {
                    // Event 0 is handled as a network failure and 5 as a received body. All other
                    // events are ignored.
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        return;
                    case 5:
                        APP.hideProgressDialog();
                        JSONObject body = null;
                        try {
                            stringObj = (String) data;
                            JSONObject response = new JSONObject(stringObj);
                            // Only code 0 with a body proceeds. Any other reply shows its "msg",
                            // or the generic network tip when that is empty.
                            if (response != null && response.optInt("code") == 0 && (body = response.optJSONObject("body")) != null) {
                                String goUrl = body.optString("goUrl");
                                // goUrl is kept in fromSource only for requests not started from
                                // pay.
                                if (!isFromPay) {
                                    fromSource = goUrl;
                                }
                                // getString and getJSONObject throw on missing keys. That lands in
                                // the catch below and shows the generic tip.
                                JSONObject command = (JSONObject) new JSONTokener(body.optString("command")).nextValue();
                                String action = command.getString("Action");
                                JSONObject commandData = command.getJSONObject("Data");
                                String type = commandData.getString("ChargingType");
                                chargingType = type;
                                // Only alipay and weixin are handled. Any other charging type
                                // returns without a message.
                                if (type.equalsIgnoreCase("alipay") || chargingType.equalsIgnoreCase("weixin")) {
                                    JSONObject charging = commandData.getJSONObject("Charging");
                                    FeeTask feeTask = null;
                                    if (chargingType.equalsIgnoreCase("alipay")) {
                                        feeTask = new FeeZhiFuBao3();
                                    } else if (chargingType.equalsIgnoreCase("weixin")) {
                                        feeTask = new WeixinFee();
                                    }
                                    boolean isWeixinAppPay = false;

                                    // WeChat app payment is used only for an appToPay action
                                    // started from pay. It skips the fee task and opens the fee
                                    // page directly.
                                    if ("appToPay".equalsIgnoreCase(action)) {
                                        if (isFromPay && chargingType.equalsIgnoreCase("weixin")) {
                                            isWeixinAppPay = true;
                                        }
                                        if (isWeixinAppPay) {
                                            PayHelper.appToPay(commandData);
                                            APP.hideProgressDialog();
                                            ActivityFee.launch(getActivity(), goUrl);
                                            return;
                                        }
                                    }
                                    if (feeTask != null) {
                                        if (feeTask.initFormJson(charging)) {
                                            feeTask.mFeePurpose = 2;
                                            feeTask.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
                                            feeTask.exec();
                                            // From pay, the fee page opens at once. Otherwise the
                                            // ad position is kept in adPosition once the fee task
                                            // has started.
                                            if (isFromPay) {
                                                ActivityFee.launch(getActivity(), goUrl);
                                                return;
                                            } else {
                                                adPosition = adPos;
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            if (response != null) {
                                stringObj = response.optString("msg");
                            } else {
                                stringObj = "";
                            }
                            if (TextUtils.isEmpty(stringObj)) {
                                stringObj = APP.getString(R.string.online_net_error_tip);
                            }
                            APP.showToast(stringObj);
                            return;
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.online_net_error_tip));
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        // The key is appended with "&", so fetchOrderUrl must already carry a query string.
        httpChannel.getUrlString(URL.appendURLParam(fetchOrderUrl + "&rechargeKey=" + id));
    }

    private void updatePresenterPageState(int pageIndex, int pageStartPos, int pageEndPos) {
        boolean isChapterTailPage = layoutCore.isChapTailPageCur();
        boolean isPatchPage = layoutCore.isPatchPageCur();
        // Page animation is off while auto scrolling and in effect mode 3.
        boolean bShowAnim = !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;

        mPresenter.updatePageInfo(pageIndex, isChapterTailPage, isPatchPage,
                pageStartPos, pageEndPos, bShowAnim);
    }

    private void adjustAutoScrollSpeed(int delta) {
        // 调整滚动速度
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + delta;
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 1) {
            speed = 1;
        }
        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);
        // 提示
        APP.showToast(APP.getString(R.string.tip_scroll_speed) + (101 - speed));
    }

    private void reportInsertAdShown() {
        JNIAdItem[] ads = layoutCore.getCurtPageAdList();
        if (!Util.isEmpty(ads)) {
            for (JNIAdItem ad : ads) {
                // One track event per matching item, so a page with two ads of ID 1023 reports
                // twice.
                if (ad.adId == 1023) {
                    SensorsDataHelper.trackAdShow(getPageType(), "插页");
                }
            }
        }
    }


    private void ensureMessageHandler() {

        // Created once and reused. The no-argument Handler binds to the calling thread's Looper,
        // so the first call must come from a thread that has one.
        if (readDurationHandler == null) {
            readDurationHandler = new ReadDurationHandler();
        }
    }



    final void requestPayAfterLogin(final int chapterIndex) {
        // TTS page turning is turned off before either branch. The logged-in path needs both a
        // valid user and an available token. Otherwise the dialog is shown from the login flow's
        // callback.
        setTtsPageTurn(false);
        if (Account.getInstance().isUserValid() && Account.getInstance().isTokenAvailable()) {
            //已登录
            showChapterEditDialog(chapterIndex);
        } else {
            //未登录
            AccountHelper.checkLoginAndRun(getActivity(), new Runnable() {
                @Override
                public void run() {
                    showChapterEditDialog(chapterIndex);
                }
            });
        }
    }
}
