package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.SpecialPageView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import ad.BookShelfActivityLauncher;
import ad.ChapterEndCoinView;
import ad.ChapterNotesListener;
import ad.ThirtyTaskChapterEndView;
import java.lang.ref.WeakReference;
import java.util.Map;

import app.privilege.TtsFreeDurationManager;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    /**
     * Static, so the value is shared by all instances of this fragment.
     */
    public static boolean isReloadPage;

    private BookShelfActivityLauncher mNightModeView;
    private AlertDialog alertDialog;

    private ChapterNotesListener goldReconView;

    private SpecialPageView popupView;
    public com.torbedor.iReader.read.Book.BaseBook book;

    private BookBrowserDelegate autoScrollHelper;

    BaseTask bookLoader;

    private String bookFormat;
    private String bookKey;

    private boolean isFeeChecking;

    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    /**
     * 阅读页底部广告
     */
    private IAdView bottomAdView;
    private IAdView adView;

    private IAdView adViewTop;
    private IAdView adViewPageAlt;

    private IAdView infoAdView;
    private IAdView cvrTasteReadAd;
    private boolean isBuyPending;

    private AdProxy adProxy;
    /**
     * Weak references let cached order views be collected; a get() may return null.
     */
    private SparseArray<WeakReference<IOrderView>> viewCache;
    private int chapterIndex2;
    private boolean isPaused2;
    private DownloadIconDrawable goldView;
    private ThirtyTaskChapterEndView mNightSkinHelper;
    private ChapterEndCoinView mNightPresenter;
    private FrameLayout bottomLayout; //阅读器整体底部布局
    private FrameLayout mAdContainer;

    //阅读时长新手任务弹窗 相关
    private int countdownSeconds; //任务弹窗倒计时
    private Runnable countdownRunnable;

    /**
     *     打开搜字典插件
     */

    private void showDictPluginDialog() {

        String path = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        // The dictionary plugin counts as installed when a download task is registered for its
        // path; otherwise the install prompt is shown.
        if (FileDownloadManager.getInstance().getTask(path) != null) {
            Plugin.startPluginDICT(getActivity());
        } else {
            APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                    getString(R.string.dict_dlg_notinstall_message),
                    R.array.alert_btn_tip_install_dict,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            if (which == 1) {
                                return;
                            }
                            // Only button 11 logs the install event and starts the plugin; 1 and
                            // any other value do nothing.
                            if (which == 11) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT(BookBrowserFragment.this.getActivity());
                            }
                        }
                    }, true, null);
        }
    }

    /**
     * Returns false only when there is no book or it failed to open, after showing a toast. With
     * an opened book it returns true whether or not the free-duration unlock succeeded.
     */
    final boolean checkTtsAllowed() {
        if (book != null && book.isOpenOk()) {
            boolean unlocked = TtsFreeDurationManager.getInstance().tryUnlock();
            if (unlocked) {
                pauseListenMode();
            } else {
                openTtsRecommend("VIDEOFREE", "VIDEOUNLOCKTIME", false);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS", "当前书籍没有版权，不支持tts");
            }
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        return true;
    }

    private void initAdsAndTheme() {
        // The proxy is created once; a plain AdProxy stands in when the factory returns none, so
        // later adProxy calls never see null.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }

        MineRely.onReadPageThemeChange(ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        // Must run after adProxy is set, since initReadEndAd asks it for the view.
        initReadEndAd();
        loadPageOpenAd();
        loadCustomReadPageAd();
        loadWelfareDialogAd();
        updateChapterEndRewardAd();
        updateCvrTasteReadAd();
    }

    /**
     * True exactly when a book is present and opened successfully.
     */
    final boolean isBookRestricted() {
        if (book != null && book.isOpenOk()) {
            return true;
        }
        return false;
    }

    private void applyThemeChange(String theme) {
        // Both the posted runnable and the lines after it read configChanger's render config, so
        // nothing is done until it exists.
        if (configChanger == null) return;

        // Ad and view theme updates are posted, so they run after the synchronous MineRely
        // notification and broadcast below, not before them.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdUtil.onThemeChangeAd(bottomAdView, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
                AdUtil.onThemeChangeAd(adView, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(adViewPageAlt, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(infoAdView, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(adViewTop, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(cvrTasteReadAd, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);

                if (goldView != null) {
                    goldView.onThemeChanged(getThemeColorTag(configChanger.getRenderConfig().getBgColor(),
                            configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
                }

                if (popupView != null) {
                    popupView.refreshTheme();
                }
                if (mNightModeView != null) {
                    mNightModeView.setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }

                if (goldReconView != null) {
                    goldReconView.setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (mNightSkinHelper != null)
                    mNightSkinHelper.applyNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                if (mNightPresenter != null) mNightPresenter.applyNightTheme();

                if (viewCache != null) {
                    // Only the order view cached for chapterIndex2 is re-themed. The weak
                    // reference may already be cleared, giving null.
                    WeakReference<IOrderView> weakRef = viewCache.get(chapterIndex2);
                    if (weakRef != null) {
                        IOrderView order = weakRef.get();
                        if (order != null) {
                            order.updateTheme(BookBrowserFragment.this.getThemeColorTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
                        }
                    }
                }
            }
        });
        MineRely.onReadPageThemeChange(theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        //换肤通知其他界面Activity
        Intent intent = new Intent();
        intent.setAction("dj.action.read.page.theme.change");
        intent.putExtras(MineRely.getReadPageThemeBundle());
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    private void showNewcomerBenefitsDialog(Context context, ConfigItem configItem) {
        // Skips the dialog while another global dialog is up; the flag is set after show() below
        // and cleared on dismiss.
        if (isGlobalDialogShowing()) return; //防止其他弹窗同时跳出
        //开关禁止展示不弹窗
        if (AdUtil.needForbiddenAdInSevenDays()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ReadTask", "不显示新用户读书任务：新用户7日内去阅读任务插页内容实验");
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View view = View.inflate(context, R.layout.read_time_newcomer_benefits_dialog, null);

        TextView countdownTextView = view.findViewById(R.id.countdown_textView); //倒计时
        TextView detailedTitle = view.findViewById(R.id.red_envelope_delailed_title); //说明标题
        TextView rawardRedDouce = view.findViewById(R.id.red_envelope_reward_num); //红豆数量
        ImageView colseBtn = view.findViewById(R.id.close_btn); //关闭按钮

        countdownTextView.setText(String.valueOf(countdownSeconds));
        // The time is divided by 60 for display; an integral value such as 90 shows as 1.
        detailedTitle.setText("累计阅读" + String.valueOf(configItem.getTime() / 60) + "分钟即可获得");
        rawardRedDouce.setText(String.valueOf(configItem.getCoin()));
        colseBtn.setImageResource(PluginRely.getEnableNight() ? R.drawable.icon_read_chapter_hongbao_dialog_close_night : R.drawable.icon_read_chapter_hongbao_dialog_close);

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing ends here, so the pending countdown tick is dropped and the
                // global dialog flag is cleared together.
                getHandler().removeCallbacks(countdownRunnable);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is the back key. Returning true consumes it, so back never closes
                // this dialog even though it is cancelable; only a touch outside or a tap on the
                // content view dismisses it.
                return keyCode == 4;
            }
        });
        alertDialog.show();

        // 使用 Handler 定时更新倒计时
        getHandler().postDelayed(countdownRunnable, 1000L);

        ReadTaskManager.getInstance().saveTaskTime("key_new_user_reading_tip_dialog");
        // Set only after show() so that a failed show does not leave the flag stuck.
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackGoldTaskPopup();
    }

    private void reportVipOrder(VipOrderExt vipOrderExt, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("forward_source", "book");
            json.put("buy_method", "自购");
            json.put("vip_price", vipOrderExt.basePrice);
            json.put("actual_payment_amount", vipOrderExt.price);
            // Discount is original minus paid price, e.g. 30 - 25 gives 5.
            json.put("preferential_amount", vipOrderExt.basePrice - vipOrderExt.price);///原价-折后
            json.put("vip_combo", vipOrderExt.name);//套餐名称
            json.put("vip_number", vipOrderExt.getVipNum());           //会员数量
            json.put("vip_count_type", "0");
            json.put("is_automatic_renewal", false);
            json.put("item_id", getBookKey());
            json.put("item_type", "book");
            json.put("source_detail", "lock_ad_Small");
            json.put("renewal_price", 0);
            json.put("button", button);
            SensorsDataHelper.trackWithPageCheck("buy_vip", json);
        } catch (Exception e) {
        }
    }

    private boolean isIdeaEnabled() {
        return SPHelper.getInstance().isIdeaSwitchOn();
    }

    /**
     * 阅读页底部广告
     */
    private void initReadEndAd() {
        // Idempotent: the bottom ad is built once, and nothing happens if the proxy returns no
        // view.
        if (bottomAdView != null) {
            return;
        }
        bottomAdView = adProxy.getAdView(getActivity(), getHandler(), "READEND");
        if (bottomAdView == null)
            return;

        AdUtil.onThemeChangeAd(bottomAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        AdUtil.setVideoCallback(bottomAdView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... obj) {
                handleVideoCallback("VIDEOFREE", bundle);
            }
        });
        float bottomADHeight = getResources().getDimension(R.dimen.read_end_ad_height);

        Float height = AdUtil.getAdHeight(bottomAdView, bottomADHeight);
        // A reported height of -100, or one equal to the default dimension, leaves the layout
        // alone. Any other value becomes the bottom margin, truncated to int, e.g. 152.7 gives
        // 152.
        if (height.floatValue() != -100.0F && bottomADHeight != height.floatValue()) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            marginLp.bottomMargin = height.intValue();
            bottomLayout.setLayoutParams(marginLp);
        }

        // The container is cleared first so it holds only this one ad view.
        mAdContainer.removeAllViews();
        mAdContainer.addView((View) bottomAdView);
        setAdExtras(bottomAdView);
        loadReadEndAd();
    }

    private boolean isReadingReady() {
        boolean ret = true;
        // Reading is ready only with an opened book that is neither auto-scrolling nor on a fee
        // page.
        if (layoutCore == null || !layoutCore.isBookOpened() || layoutCore.mIsAutoScrolling || layoutCore.isHtmlFeePageCur()) {
            ret = false;
        }
        return ret;
    }

    private final void handleMessageStrs(JNIMessageStrs message) {
        // Every branch below needs the loader and the book item, so the message is dropped until
        // both exist.
        if (bookLoader == null || book == null || book.getBookItem() == null)
            return;

        if (!TextUtils.isEmpty(message.str1)) {
            int chapIndex = book.getCurChapIndex();
            if ("fee_reload".equals(message.str1)) {
                mPresenter.refreshFeeChapter(String.valueOf(book.getBookItem().mBookID), chapIndex);
                return;
            } else if (handleCommand(message.str1, chapIndex + 1)) {
                return;
            } else if(handleUnlockCommand(message.str1, chapIndex + 1)) {
                return;
            } else if ("chapter_order".equals(message.str1)) {
                downloadChapByTurn(book.getBookItem().mBookID, chapIndex);
                Map<String, String> blockInfo = new ArrayMap<>();
                blockInfo.put("page_type", "reading");
                blockInfo.put("page_name", String.valueOf(book.getBookItem().mName));
                blockInfo.put("page_key", String.valueOf(book.getBookItem().mBookID));
                blockInfo.put("cli_res_type", "buy_chapter");
                blockInfo.put("cli_res_name", "购买本章");
                blockInfo.put("block_type", "inset_page");
                blockInfo.put("block_name", "章节插页");
                BEvent.clickEvent(blockInfo, true, null);
                return;
            } else if ("batch_order".equals(message.str1)) {
                onPackOrder(0);
                // The pending-purchase flag is cleared right after the pack order is started from
                // index 0.
                isBuyPending = false;
                Map<String, String> blockInfo = new ArrayMap<>();
                blockInfo.put("page_type", "reading");
                blockInfo.put("page_name", String.valueOf(book.getBookItem().mName));
                blockInfo.put("page_key", String.valueOf(book.getBookItem().mBookID));
                blockInfo.put("cli_res_type", "buy_batch");
                blockInfo.put("cli_res_name", "批量购买");
                blockInfo.put("block_type", "inset_page");
                blockInfo.put("block_name", "章节插页");
                BEvent.clickEvent(blockInfo, true, null);
                return;
            } else if ("ad_button_href".equals(message.str1)) {
                if (BookBrowserPresenter.FEE_ORDER_CACHE != null && BookBrowserPresenter.FEE_ORDER_CACHE.size() > 0) {
                    // The cache key is the book ID with the next chapter number appended as text,
                    // e.g. book 123 at chapIndex 4 looks up "1235". It must match however the
                    // presenter builds keys for FEE_ORDER_CACHE.
                    ReadOrder order = BookBrowserPresenter.FEE_ORDER_CACHE.get(String.valueOf(book.getBookItem().mBookID) + (chapIndex + 1));
                    if (order != null) {
                        if (order.mFeePreInfo != null && order.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mUrl)) {
                            EntranceHelper.openUrl(order.mFeePreInfo.mAdInfo.mUrl, "");
                        }
                    }
                }
                return;
            }
        }

        // Prefix commands are checked before the generic handler; anything unmatched, including
        // video ad URLs that handleVideoAdUrl declines, goes to bookLoader.handleUrl.
        if (message.str1.startsWith("iReaderChapAdv://")) {
            bookLoader.openChapterAd(getActivity(), message.str1);
        } else if (message.str1.startsWith("iReaderGiftSend://1") || message.str1.startsWith("iReaderGiftSend://2")) {
            // 送礼物命令
            bookLoader.sendGift(getActivity(), message.str1, book.getBookItem().mBookID, book.getBookItem().mName, book.getCurChapIndex());
        } else if (message.str1.startsWith("iReaderDianZhan://")) {
            // 点赞命令
            if (book instanceof com.torbedor.iReader.read.Book.ReadBookDbImpl) {
                // Only database-backed books re-layout the chapter patch item after a like.
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (message.str1.startsWith("iReaderComment://")) {
            openBbsPage();
        } else if (handleVideoAdUrl(message)) {
            return;
        } else {
            bookLoader.handleUrl(getActivity(), book, message.str1);
        }
    }

    private void reloadCurrentPage() {
        if (layoutCore == null) {
            return;
        }
        // The static flag is set before reloadPage() so it is already true while the reload runs.
        // Being static, it is shared by every instance of this fragment.
        isReloadPage = true;
        layoutCore.reloadPage();
    }

}
