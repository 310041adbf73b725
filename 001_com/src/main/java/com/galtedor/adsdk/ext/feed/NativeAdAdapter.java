/*
 * Wraps one feed ad from one of several ad SDKs behind a single object. A caller sets the platform
 * code, the matching SDK ad object (setKsNativeAd, setCsjFeedAd, setGdtUnifiedAd and the others),
 * display metadata and bid info through plain setters. The platform value then picks the branch in
 * every per-platform method: createContainer builds the container type that the matching
 * registerInteraction branch expects, registerInteraction routes that SDK's exposure, click, video
 * and download events to one AdInteractionCallback, and getVideoView builds the video view. Win
 * and loss reports go out only when the bid info's p4 is above 0. destroy releases the SDK object
 * and clears the context, which also stops Baidu events from being forwarded.
 */
package com.galtedor.adsdk.ext.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedInteractionListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedVideoAdListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxVideoView;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeInteractionListener;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.bidding3.BaiduBiddingNotifier;
import com.galtedor.adsdk.ext.bidding3.GdtBiddingNotifier;
import com.galtedor.adsdk.ext.bidding3.TanxBiddingNotifier;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.debug.ActivityFinder;
import com.galtedor.adsdk.ext.utils.DownloadComplianceTask;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.widget.VoiceMuteView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告适配器类，支持多平台（GDT、KS、CSJ、JD、Tanx、百度）
 */
public class NativeAdAdapter {
    
    /**
     * Log tag used by every LogUtil call in this class, so all adapter output can be filtered
     * together.
     */
    private static final String TAG = "galtedor_NAI";
    
    private boolean enabled = true; 
    
    private String adDesc;
    private int adPriority;
    /**
     * Bid data for this ad. getBidPrice reads p1, getBidFloor reads p2, getBidStatus reads p4 and
     * getBidExtra reads p5, and each returns 0 while this is null, so an ad without bid info never
     * sends win or loss reports.
     */
    private AdPriceInfo bidInfo;
    private int refreshInterval;
    private int adIndex;
    private String adIconUrl;
    private String adImageUrl ;
    private String adLogoUrl;
    private String adTemplate;

    private String adSlotId;
    private String adScene;
    private String downloadUrl ;
    private String landingUrl;
    /**
     * Selects the branch in every per-platform method. The default 0 matches no branch, so until
     * setPlatform is called registerInteraction does nothing, getVideoView returns null,
     * createContainer returns the generic frame layout and isNotKsOrTanx is true.
     */
    private int platform = 0;
    String adSource;
    /**
     * Read by buildVideoOption, which tolerates null, and by the platform 9 path of getVideoView,
     * where a null value ends in a caught exception and a null video view.
     */
    private AdConfig videoSettings;
    private String adExtra;

    private int feedWidth;
    private int feedHeight;

    private int videoDuration;
    private int videoHeight;
    private int videoWidth;
    private String creativeId;


    /**
     * Set by registerInteraction. Every SDK listener reads this field when its event fires rather
     * than capturing the parameter, so a second registerInteraction call also redirects events
     * from listeners registered earlier. Each use checks it for null.
     */
    private AdInteractionCallback adCallback;
    /**
     * Set by the constructor or setContext and cleared by destroy. Baidu listeners forward events
     * only while it is non-null, and getVideoView and the JD and Tanx paths pass it to the SDKs.
     */
    private Context context;
    /**
     * Stored by registerInteraction. The GDT and Tanx branches check its runtime type, and the GDT
     * download confirmation passes it to DownloadComplianceTask, where it is still null if
     * confirmation fires before registerInteraction.
     */
    private ViewGroup adContainer;  // 注册交互时传入的广告布局
    private String adTag;
    private String requestId;

    // 各平台广告对象
    private KsNativeAd ksNativeAd;
    /**
     * Only the object that matches the current platform is read. A platform whose object was never
     * set reaches null checks or caught exceptions, so nothing is reported.
     */
    private ITanxFeedAd tanxFeedAd;
    private TTFeedAd csjFeedAd;
    private com.qq.e.ads.nativ.NativeUnifiedADData gdtUnifiedAd;
    private com.qq.e.ads.nativ.NativeExpressADView gdtExpressView;
    private com.jd.ad.sdk.nativead.JADNative jdNativeAd;
    private com.baidu.mobads.sdk.api.NativeResponse baiduNativeAd;

    /**
     * Holds the last Tanx video view built by getVideoView for platform 15; it is replaced on
     * every such call.
     */
    private com.alimm.tanx.core.ad.view.TanxAdView tanxAdView;  // Tanx 视频广告视图


    /**
     * 按价格比例系数换算数值。
     *
     * @param width 原始数值
     * @return 换算后的数值
     */
    private int scaleWidth(int width) {
        // Multiplies by whatever PriceUtil.randomMultiplier returns and truncates toward zero. For
        // example, 1000 with a multiplier of 0.85 gives 850, and 999 with 0.5 gives 499.
        return (int) (PriceUtil.randomMultiplier() * width);
    }

    /**
     * 记录异常日志
     *
     * @param e       异常对象
     * @param message 错误消息
     */
    private void logError(Throwable e, String message) {
        // Any exception from the logger itself is swallowed, because this is called from catch
        // blocks that must not throw again.
        try {
            LogUtil.error(TAG, message, e);
        } catch (Exception ignored) {
            
        }
    }

    /**
     * 合并两个视图列表，scene2 在前，scene1 在后。
     *
     * @param scene1 第一个视图列表
     * @param scene2 第二个视图列表
     * @return 合并后的视图列表
     */
    private List<View> mergeViews(List<View> scene1, List<View> scene2) {
        // Callers pass (clickViews, creativeViews), so creative views come first in the result. A
        // null or empty list is skipped, two nulls give an empty list rather than null, and a view
        // in both lists appears twice.
        List<View> mergedList = new ArrayList<>();
        if (scene2 != null && scene2.size() > 0) {
            mergedList.addAll(scene2);
        }
        if (scene1 != null && scene1.size() > 0) {
            mergedList.addAll(scene1);
        }
        return mergedList;
    }

    /**
     * 触发摇一摇点击：直接调用视图的点击事件
     * @param viewGroup 广告布局
     */
    private void performShakeClick(View viewGroup) {
        try {
            LogUtil.info(TAG, "shakeClick");
            LogUtil.info(TAG, "contains shake view");
            // callOnClick runs only the OnClickListener attached to this exact view and simulates
            // no touch, so it does nothing if the SDK put its listener on a child. A null view
            // ends in a printed NullPointerException.
            viewGroup.callOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化视频时长
     * @param durationInSeconds 视频时长，单位：s
     * @return 格式化后的时长，格式为 mm:ss
     */
    private static String formatDuration(int durationInSeconds) {
        // Integer division gives whole minutes and the remainder gives seconds, with minutes
        // uncapped. For example, 125 gives "02:05" and 3725 gives "62:05".
        int minutes = durationInSeconds / 60;
        int seconds = durationInSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 获取bidInfo中广告源的原始出价 p4，大于 0 时需要进行竞价结果上报
     *
     * @return 原始出价，bidInfo 为空时返回 0
     */
    private int getBidStatus() {
        // All three bidding report methods gate on this value being above 0. A null bidInfo gives
        // 0, so no report is sent.
        try {
            if (bidInfo != null) {
                return bidInfo.p4;
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * 获取广告视频参数
     *
     * @return VideoOption 参数配置类
     */
    private VideoOption buildVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        AdConfig settings = videoSettings;

        if (settings != null) {
            // When mobile-network autoplay is on the policy is 1, otherwise 0. One mute flag
            // covers both autoplay and the detail page.
            if (settings.isMobileNetAutoPlay()) {
                builder.setAutoPlayPolicy(1);
            } else {
                builder.setAutoPlayPolicy(0);
            }
            builder.setAutoPlayMuted(settings.isMute());
            builder.setDetailPageMuted(settings.isMute());

        } else {
            // Without settings, the GDT video uses policy 0 and plays with sound.
            builder.setAutoPlayPolicy(0);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(false);
        }
        // These four options are the same whatever the settings: cover image and progress bar on,
        // SDK detail page and user controls off.
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(false);
        builder.setEnableUserControl(false);
        return builder.build();
    }

    /**
     * 构造函数，初始化上下文
     *
     * @param context 上下文
     */
    NativeAdAdapter(Context context) {
        // Package-private, so instances come from this package. Only the context is set here;
        // platform stays 0 and all SDK objects stay null until their setters run.
        this.context = context;
    }

    public String getAdSource() {
        return adSource;
    }

    public int getPlatform() {
        return platform;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getFeedHeight() {
        return feedHeight;
    }

    public int getFeedWidth() {
        return feedWidth;
    }

    /**
     * 当前平台是否既不是快手（8、9）也不是 Tanx（15、16）。
     */
    public boolean isNotKsOrTanx() {
        int platform = this.platform;
        // True for every code except 8, 9, 15 and 16, including the default 0.
        return platform != 16 && platform != 15 && platform != 9 && platform != 8;
    }

    /**
     * 恢复优量汇广告。
     */
    public void resumeVideo() {
        // Only the GDT unified ad is resumed. A missing ad ends in a swallowed exception, and
        // every other platform does nothing.
        if (platform == 4) {
            try {
                gdtUnifiedAd.resume();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 根据广告平台创建对应的广告容器视图。
     *
     * @param context 上下文对象
     * @return 创建的广告容器视图
     */
    public ViewGroup createContainer(Context context) {
        ViewGroup adContainer;
        // The container type must match what registerInteraction checks later: codes 4 and 1 get
        // the GDT NativeAdContainer, which the case 4 branch requires, and 15 and 16 get a
        // TanxAdView, which the Tanx branch requires. Call this only after setPlatform, or a GDT
        // or Tanx ad gets the generic layout and never binds.
        if (getPlatform() == 4 || getPlatform() == 1) {
            adContainer = new com.qq.e.ads.nativ.widget.NativeAdContainer(context);
        } else if (getPlatform() == 15 || getPlatform() == 16) {
            adContainer = new com.alimm.tanx.core.ad.view.TanxAdView(context);
        } else {
            adContainer = MhExtSdk.getMhFrameLayout(context);
        }
        return adContainer;
    }

    /**
     * 竞败上报,不满足竞败条件-不进行上报
     */
    public void reportBidFailure() {
        // 首先检查是否需要竞败逻辑 - 检查 bidStatus
        if (getBidStatus() <= 0) {
            // Ads without a positive p4 leave here before any SDK is touched.
            LogUtil.info(TAG, "not need bidFail");
            return;
        }
        try {
            // 按比例系数换算价格
            int winPrice = (int) (getBidPrice() * PriceUtil.randomMultiplier());


            if (platform == 3) {
                // 百度平台竞败上报
                LogUtil.info(TAG, "bd bidFail");
                try {
                    // Baidu receives reason code 1 together with the scaled price.
                    BaiduBiddingNotifier.reportBiddingFail(baiduNativeAd, 1, winPrice);
                } catch (Throwable e) {
                    logError(e, "bd bidFail");
                }
            } else if (platform == 8 || platform == 9) {
                // 快手平台竞败上报
                LogUtil.info(TAG, "ks bidFail");
                try {
                    if (ksNativeAd != null) {
                        AdExposureFailedReason reason = new AdExposureFailedReason();
                        reason.setWinEcpm(winPrice);
                        // KS carries the scaled price inside the reason object and reports code 2,
                        // unlike the code 1 that Baidu, GDT and Tanx receive.
                        ksNativeAd.reportAdExposureFailed(2, reason);
                    }
                } catch (Throwable e) {
                    logError(e, "ks bidFail");
                }
            } else if (platform == 12) {
                // 京东平台竞败上报
                LogUtil.info(TAG, "jd bidFail");
            } else if (platform == 4) {
                // 优量汇平台竞败上报
                LogUtil.info(TAG, "gdt bidFail");
                try {
                    if (gdtUnifiedAd != null) {
                        LogUtil.info(TAG, "gdt sendLossNotification");
                        // GDT receives reason code 1 and the scaled price; nothing is sent while
                        // the unified ad is null.
                        GdtBiddingNotifier.reportLoss(gdtUnifiedAd, 1, winPrice);
                    }
                } catch (Throwable e) {
                    logError(e, "gdt bidFail");
                }
            } else if (platform == 15 || platform == 16) {
                // 阿里平台竞败上报
                LogUtil.info(TAG, "tanx bidFail");
                // Tanx takes the scaled bidInfo.p1 directly. bidInfo cannot be null here,
                // because getBidStatus returned a value above 0.
                TanxBiddingNotifier.reportLoss(context, tanxFeedAd, 1, scaleWidth(bidInfo.p1));
            } else if (platform == 10 || platform == 11) {
                // 穿山甲平台竞败上报
                LogUtil.info(TAG, "bd bidFail");
            }
        } catch (Exception e) {
            // This outer catch covers the Tanx call, which has no catch of its own, and the price
            // computation.
            LogUtil.error(TAG, "bidFail Exception", e);
        }
    }


        /**
         * 平台 sendLossNotification
         * @param winPrice 竞胜eCPM
         * @param bidResult 竞败原因
         */
    public void reportLossNotification(int winPrice, int bidResult) {
        // The two parameters only appear in the log. The real report comes from reportBidFailure,
        // which prices from bidInfo and checks p4 again.
        LogUtil.info(TAG, "sdk sendLossNotification price=" + winPrice + " reason=" + bidResult);
        int bidFailStatus = getBidStatus();
        if(bidFailStatus > 0) {
            LogUtil.info(TAG, "bidFail");
            reportBidFailure();
        }else {
            LogUtil.info(TAG, "not need sendLossNotification " + bidFailStatus);
        }
    }


    /**
     * 平台onShake
     */
    public void onShake(View viewGroup) {
        LogUtil.info(TAG, "ext onShake");
        // Codes 3, 10 and 11 only log. Codes 8, 9, 12, 4, 15 and 16 fire the click listener of the
        // given view, and any other code does nothing.
        if (platform == 3) {
            LogUtil.info(TAG, "bd onShake not support");
        } else {
            if (platform == 10 || platform == 11) {
                LogUtil.info(TAG, "csj onShake not support");
            } else if (platform == 8 || platform == 9) {
                LogUtil.info(TAG, "ks onShake");
                performShakeClick(viewGroup);
            }  else if (platform == 12) {
                LogUtil.info(TAG, "jd onShake");
                performShakeClick(viewGroup);
            } else if (platform == 4) {
                LogUtil.info(TAG, "gdt onShake");
                performShakeClick(viewGroup);
            } else if (platform == 15 || platform == 16) {
                LogUtil.info(TAG, "tanx onShake");
                performShakeClick(viewGroup);
            }
        }
    }

    /**
     * 设置 Tanx 信息流广告对象
     *
     * @param tanxFeedAd Tanx 信息流广告对象
     */
    public void setTanxFeedAd(ITanxFeedAd tanxFeedAd) {
        this.tanxFeedAd = tanxFeedAd;
    }

    /**
     * 设置百度广告原始数据
     *
     * @param baiduNativeAd 百度原生广告对象
     */
    public void setBaiduNativeAd(NativeResponse baiduNativeAd) {
        this.baiduNativeAd = baiduNativeAd;
    }

    /**
     * 设置穿山甲（CSJ）广告原始数据
     *
     * @param csjFeedAd 穿山甲广告对象
     */
    public void setCsjFeedAd(TTFeedAd csjFeedAd) {
        this.csjFeedAd = csjFeedAd;
    }

    /**
     * 设置京东广告原始数据
     *
     * @param jdNativeAd 京东广告对象
     */
    public void setJdNativeAd(JADNative jdNativeAd) {
        this.jdNativeAd = jdNativeAd;
    }

    /**
     * 设置快手广告原始数据
     *
     * @param ksNativeAd 快手广告对象
     */
    public void setKsNativeAd(KsNativeAd ksNativeAd) {
        this.ksNativeAd = ksNativeAd;
    }

    /**
     * 设置广告价格信息
     *
     * @param priceInfo 广告价格信息对象
     */
    public void setBidInfo(AdPriceInfo priceInfo) {
        this.bidInfo = priceInfo;
    }

    /**
     * 设置广告视频相关配置
     *
     * @param videoSettings 广告视频配置对象
     */
    public void setVideoSettings(AdConfig videoSettings) {
        this.videoSettings = videoSettings;
    }

    /** The slot's extra data, as the config gives it. */
    public void setAdExtra(String adExtra) {
        this.adExtra = adExtra;
    }

    public String getAdExtra() {
        return adExtra;
    }

    /**
     * The callback and view are stored before the switch, so they stay set even when a branch
     * returns early. The view must be a ViewGroup: the cast is outside every try, so any other
     * view throws to the caller. Inside each branch, SDK failures are printed, not rethrown.
     */
    public void registerInteraction(final AdInteractionCallback callback, View adView, final List<View> clickViews, final List<View> creativeViews) {
        this.adCallback = callback;
        this.adContainer = (ViewGroup) adView;

        switch (platform) {
            case 8:
            case 9:
                try {
                    // When the KS SDK is switched off the method returns without registering. The
                    // same early return guards the CSJ, GDT, JD and Tanx branches, but the Baidu
                    // branch has no such check.
                    if (!SdkSwitch.isKsAvailable()) {
                        return;
                    }
                    if (ksNativeAd != null) {
                        // KS receives one merged list, creative views first, for both click and
                        // creative handling.
                        ksNativeAd.registerViewForInteraction((ViewGroup) adView, mergeViews(clickViews, creativeViews), new KsNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, KsNativeAd ad) {
                                LogUtil.info(TAG, "cjs onAdClicked");
                                if (ad != null && adCallback != null) {
                                    adCallback.onADClicked();
                                }
                            }

                            @Override
                            public void onAdShow(KsNativeAd ad) {
                                LogUtil.info(TAG, "cjs onADExposed");
                                if (ad != null && adCallback != null) {
                                    adCallback.onADExposed();
                                }
                            }

                            @Override
                            public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                                return false;
                            }

                            @Override
                            public void onDownloadTipsDialogShow() {

                            }

                            @Override
                            public void onDownloadTipsDialogDismiss() {

                            }
                        });
                        // Only start, complete and error reach the callback. Only the main error
                        // code is passed on, and pause, resume and ready are dropped.
                        ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                            @Override
                            public void onVideoPlayStart() {
                                if (adCallback != null) {
                                    adCallback.onVideoPlayStart();
                                }
                            }

                            @Override
                            public void onVideoPlayPause() {

                            }

                            @Override
                            public void onVideoPlayResume() {

                            }

                            @Override
                            public void onVideoPlayComplete() {
                                if (adCallback != null) {
                                    adCallback.onVideoPlayComplete();
                                }
                            }

                            @Override
                            public void onVideoPlayError(int errorCode, int extraCode) {
                                if (adCallback != null) {
                                    adCallback.onVideoPlayError(errorCode);
                                }
                            }

                            @Override
                            public void onVideoPlayReady() {
                            }
                        });

                        // KS download states map to callback calls: idle to onCancel, progress to
                        // onProgressUpdate, finished, installed and failed to their own methods. A
                        // download start is not forwarded.
                        KsAppDownloadListener ksDownloadListener = new KsAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                if (adCallback != null) {
                                    adCallback.onCancel();
                                }
                            }

                            @Override
                            public void onDownloadStarted() {
                            }

                            @Override
                            public void onProgressUpdate(int currentProgress) {
                                if (adCallback != null) {
                                    adCallback.onProgressUpdate(currentProgress);
                                }
                            }

                            @Override
                            public void onDownloadFinished() {
                                if (adCallback != null) {
                                    adCallback.onDownloadFinished();
                                }
                            }

                            @Override
                            public void onInstalled() {
                                if (adCallback != null) {
                                    adCallback.onInstalled();
                                }
                            }

                            @Override
                            public void onDownloadFailed() {
                                if (adCallback != null) {
                                    adCallback.onDownloadFailed();
                                }
                            }
                        };
                        // The download listener is attached after the interaction and video
                        // listeners. None of the three is attached while ksNativeAd is null.
                        ksNativeAd.setDownloadListener(ksDownloadListener);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 11:
            case 10:
                try {
                    if (!SdkSwitch.isCsjAvailable()) {
                        return;
                    }
                    if (csjFeedAd != null) {
                        // CSJ receives the merged list in its second argument and null in its
                        // third.
                        csjFeedAd.registerViewForInteraction((ViewGroup) adView, mergeViews(clickViews, creativeViews), null, new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                if (ad != null) {
                                    LogUtil.info(TAG, "cjs onADClicked");
                                    LogUtil.info(TAG, "广告" + ad.getTitle() + "被点击");
                                    if (adCallback != null) {
                                        adCallback.onADClicked();
                                    }
                                    try {
                                        // Only a plain ad click toggles the CSJ download state.
                                        // The creative-button click below forwards onADClicked
                                        // without it, and a failure here is ignored so the click
                                        // is still reported.
                                        csjFeedAd.getDownloadStatusController().changeDownloadStatus();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                if (ad != null) {
                                    LogUtil.info(TAG, "广告" + ad.getTitle() + "被创意按钮被点击");
                                    LogUtil.info(TAG, "cjs onADClicked");
                                    if (adCallback != null) {
                                        adCallback.onADClicked();
                                    }
                                }
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                if (ad != null) {
                                    LogUtil.info(TAG, "cjs onADExposed");
                                    if (adCallback != null) {
                                        adCallback.onADExposed();
                                    }
                                    LogUtil.info(TAG, "广告" + ad.getTitle() + "展示");
                                }
                            }
                        });

                        TTAppDownloadListener ttDownloadListener = new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                if (adCallback != null) {
                                    adCallback.onCancel();
                                }
                            }

                            @Override
                            @SuppressLint("SetTextI18n")
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                try {
                                    if (adCallback != null) {
                                        // Float division keeps fractions. For example, 30 of 120
                                        // bytes gives 0.25 × 100 = 25. When totalBytes is 0, the
                                        // result is Infinity or NaN, and the int cast turns these
                                        // into Integer.MAX_VALUE or 0.
                                        adCallback.onProgressUpdate((int) ((currBytes / (float) totalBytes) * 100));
                                    }
                                } catch (Exception ignored) {
                                }

                            }

                            @Override
                            @SuppressLint("SetTextI18n")
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                if (adCallback != null) {
                                    // A paused CSJ download is reported as onStop, the same call
                                    // GDT status 32 produces in notifyAppStatus.
                                    adCallback.onStop();
                                }
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                if (adCallback != null) {
                                    adCallback.onDownloadFailed();
                                }

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (adCallback != null) {
                                    adCallback.onDownloadFinished();
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                if (adCallback != null) {
                                    adCallback.onInstalled();
                                }
                            }
                        };
                        csjFeedAd.setDownloadListener(ttDownloadListener);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (!SdkSwitch.isGdtAvailable()) {
                        return;
                    }
                    // Binding needs the NativeAdContainer that createContainer builds for code 4;
                    // any other container only logs and nothing is bound.
                    if(adContainer instanceof com.qq.e.ads.nativ.widget.NativeAdContainer){
                        if (gdtUnifiedAd != null) {
                            LogUtil.info(TAG, "kbg unified type:" + gdtUnifiedAd.getAdPatternType());
                            LogUtil.info(TAG, "kbg unified is app:" + gdtUnifiedAd.isAppAd());
                            // Pattern type 2 takes the video path: the MediaView is looked up by
                            // id inside the given view and bound with buildVideoOption. Every
                            // other pattern type is bound as an image ad.
                            if (gdtUnifiedAd.getAdPatternType() == 2) {
                                LogUtil.info(TAG, "gdt video");
                                MediaView nativeAdMediaView = adView.findViewById(R.id.gdt_media_view);
                                // Both dimensions end as 0 whatever the WRAP_CONTENT constructor
                                // set; these are the layout params handed to bindAdToView.
                                FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                adLayoutParams.width = 0;
                                adLayoutParams.height = 0;
                                // GDT receives the two view lists separately rather than the
                                // merged list that the KS, CSJ and JD branches use.
                                gdtUnifiedAd.bindAdToView(context, (com.qq.e.ads.nativ.widget.NativeAdContainer) adView, adLayoutParams, creativeViews, clickViews);
                                // Of the media events, only start, completion and error reach the
                                // callback; the rest are logged at error level. Error forwarding
                                // needs a non-null AdError.
                                gdtUnifiedAd.bindMediaView(nativeAdMediaView, buildVideoOption(), new NativeADMediaListener() {
                                    @Override
                                    public void onVideoInit() {
                                        LogUtil.error(TAG, "onVideoInit");
                                    }

                                    @Override
                                    public void onVideoLoading() {
                                        LogUtil.error(TAG, "onVideoLoading");
                                    }

                                    @Override
                                    public void onVideoReady() {
                                        LogUtil.error(TAG, "onVideoReady");
                                    }

                                    @Override
                                    public void onVideoLoaded(int videoDuration) {
                                        LogUtil.error(TAG, "onVideoLoaded");
                                    }

                                    @Override
                                    public void onVideoStart() {
                                        LogUtil.error(TAG, "onVideoStart");
                                        if (adCallback != null) {
                                            adCallback.onVideoPlayStart();
                                        }
                                    }

                                    @Override
                                    public void onVideoPause() {
                                        LogUtil.error(TAG, "onVideoPause");
                                    }

                                    @Override
                                    public void onVideoResume() {
                                        LogUtil.error(TAG, "onVideoResume: ");
                                    }

                                    @Override
                                    public void onVideoCompleted() {
                                        LogUtil.error(TAG, "onVideoCompleted");
                                        if (adCallback != null) {
                                            adCallback.onVideoPlayComplete();
                                        }
                                    }

                                    @Override
                                    public void onVideoClicked() {
                                        LogUtil.error(TAG, "onVideoClicked");
                                    }

                                    @Override
                                    public void onVideoError(AdError adError) {
                                        LogUtil.error(TAG, "onVideoError");
                                        try {
                                            if (adCallback != null && adError != null) {
                                                adCallback.onVideoPlayError(adError.getErrorCode());
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    @Override
                                    public void onVideoStop() {
                                        LogUtil.error(TAG, "onVideoStop");
                                    }
                                });
                            } else {
                                LogUtil.info(TAG, "gdt image");
                                FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                adLayoutParams.width = 0;
                                adLayoutParams.height = 0;
                                gdtUnifiedAd.bindAdToView(context, (com.qq.e.ads.nativ.widget.NativeAdContainer) adView, adLayoutParams, creativeViews, clickViews);
                                LogUtil.info(TAG, "gdt bindAdToView");
                            }
                            // The event listener is set after binding on both the video and image
                            // paths. Every status change re-reads the app download state through
                            // notifyAppStatus.
                            gdtUnifiedAd.setNativeAdEventListener(new NativeADEventListener() {
                                @Override
                                public void onADExposed() {
                                    LogUtil.info(TAG, "gdt onADExposed");
                                    if (adCallback != null) {
                                        adCallback.onADExposed();
                                    }
                                }

                                @Override
                                public void onADClicked() {
                                    LogUtil.info(TAG, "gdt onADClicked");
                                    if (adCallback != null) {
                                        adCallback.onADClicked();
                                    }
                                }

                                @Override
                                public void onADError(AdError adError) {
                                    if (adError != null) {
                                        LogUtil.info(TAG, "gdt onADError msg=" + adError.getErrorMsg() + " code=" + adError.getErrorCode());
                                    }
                                }

                                @Override
                                public void onADStatusChanged() {
                                    notifyAppStatus();
                                }
                            });
                            // One immediate status read, so the callback learns the current
                            // download state as soon as registration ends without waiting for a
                            // change event.
                            notifyAppStatus();
                        }
                    } else {
                        LogUtil.info(TAG, "gdt is not NativeAdContainer");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    if (!SdkSwitch.isJdAvailable()) {
                        return;
                    }
                    if (jdNativeAd != null) {
                        Activity jdContext = null;
                        // JD registration needs an Activity. The stored context is used when it is
                        // one; otherwise ActivityFinder searches from the ad view.
                        if(context instanceof Activity){
                            jdContext = (Activity) context;
                            LogUtil.info(TAG, "context is Activity");
                        }
                        if(jdContext == null){
                            LogUtil.warn(TAG, "context is not Activity");
                            jdContext = ActivityFinder.findActivity(adView);
                        }
                        if(jdContext == null){
                            LogUtil.warn(TAG, "get Activity from view  is null");
                        }else{
                            LogUtil.info(TAG, "get Activity from view  success");
                        }
                        // Registration goes ahead even when no Activity was found; then JD
                        // receives null.
                        jdNativeAd.registerNativeView(jdContext, (ViewGroup) adView, mergeViews(clickViews, creativeViews), null, new JADNativeInteractionListener() {
                            @Override
                            public void onExposure() {
                                LogUtil.info(TAG, "jd onExposure");
                                if (adCallback != null) {
                                    adCallback.onADExposed();
                                }
                            }

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View view) {
                                LogUtil.info(TAG, "jd onADClicked");
                                if (adCallback != null) {
                                    adCallback.onADClicked();
                                }
                                // The click is reported to SensorsDataAutoTrackHelper after the ad
                                // callback has been notified.
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }

                            @Override
                            public void onClose(@Nullable View nativeView) {
                                LogUtil.info(TAG, "jd onADClosed");
                                if (adCallback != null) {
                                    adCallback.onADClosed();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 15:
            case 16:
                try {
                    if (!SdkSwitch.isTanxAvailable()) {
                        return;
                    }

                    // Tanx binding needs the TanxAdView that createContainer builds for codes 15
                    // and 16; any other container only logs.
                    if (adContainer instanceof TanxAdView) {
                        if (tanxFeedAd != null) {
                            ITanxFeedInteractionListener tanxFeedInteractionListener = new ITanxFeedInteractionListener() {
                                @Override
                                public void onAdClicked(TanxAdView view, ITanxFeedAd data) {
                                    LogUtil.info(TAG, "tanx onADClicked");
                                    if (adCallback != null) {
                                        adCallback.onADClicked();
                                    }
                                }

                                @Override
                                public void onAdShow(ITanxFeedAd data) {
                                    LogUtil.info(TAG, "tanx onADExposed");
                                    if (adCallback != null) {
                                        adCallback.onADExposed();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    LogUtil.info(TAG, "tanx onADClosed");
                                    if (adCallback != null) {
                                        adCallback.onADClosed();
                                    }
                                }

                                // A dislike is not forwarded to the callback.
                                @Override
                                public void onAdDislike() {
                                }
                            };
                            TanxAdView container = (TanxAdView) adContainer;
                            if (container != null) {
                                // The same container is passed as both of the first two arguments,
                                // with null as the third.
                                tanxFeedAd.bindFeedAdView(container, container, null, tanxFeedInteractionListener);
                            }
                        }
                    } else {
                        LogUtil.info(TAG, "tnx is not TanxAdView");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    LogUtil.info(TAG, "kbg, bd");
                    if (baiduNativeAd != null) {
                        // Baidu receives the raw view and the two unmerged lists, with creative
                        // views before click views.
                        baiduNativeAd.registerViewForInteraction(adView, creativeViews, clickViews, new NativeResponse.AdInteractionListener() {
                            @Override
                            public void onADExposed() {
                                LogUtil.info(TAG, "bd onADExposed");
                                // Events arriving after destroy has cleared the context are
                                // dropped here.
                                if (context != null && adCallback != null) {
                                    adCallback.onADExposed();
                                }
                            }

                            @Override
                            public void onAdClick() {
                                LogUtil.info(TAG, "bd onADClicked");
                                if (context != null && adCallback != null) {
                                    adCallback.onADClicked();
                                }
                            }

                            @Override
                            public void onADExposureFailed(int reason) {
                                LogUtil.info(TAG, "bd onADExposureFailed");
                            }

                            @Override
                            public void onAdUnionClick() {
                            }

                            @Override
                            public void onADStatusChanged() {
                                // Status changes are read back from the Baidu response object
                                // itself.
                                if (baiduNativeAd == null) {
                                    return;
                                }
                                try {
                                    // Only ads with action type 2 report download state; for every
                                    // other type a status change is ignored.
                                    if (baiduNativeAd.getAdActionType() == 2) {
                                        int progress = baiduNativeAd.getDownloadStatus();
                                        // Values 0 to 100 are progress. For example, 40 forwards
                                        // onProgressUpdate(40), and 101 is treated as finished.
                                        if (progress >= 0 && progress <= 100) {
                                            if (adCallback != null) {
                                                adCallback.onProgressUpdate(progress);
                                            }
                                        } else if (progress == 101) {
                                            // 下载完成
                                            if (adCallback != null) {
                                                adCallback.onDownloadFinished();
                                            }
                                        } else if (progress == 102) {
                                            // 不做处理
                                        } else if (progress == 103) {
                                            if (adCallback != null) {
                                                adCallback.onInstalled();
                                            }
                                        } else if (progress == 104) {
                                            if (adCallback != null) {
                                                adCallback.onADClicked();
                                            }
                                        } else {
                                            if (adCallback != null) {
                                                adCallback.onADClicked();
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
    }




    /**
     * 设置优量汇（GDT）广告原始数据，并注册下载确认监听
     *
     * @param gdtUnifiedAd 优量汇 Native 广告对象
     */
    public void setGdtUnifiedAd(NativeUnifiedADData gdtUnifiedAd, int downloadCompliance ) {
        // The ad object is stored first, so bidding and destroy work even if adding the listener
        // fails. With downloadCompliance 0 no confirmation listener is set; a null ad with a
        // nonzero flag ends in a printed exception.
        this.gdtUnifiedAd = gdtUnifiedAd;
        LogUtil.info(TAG, "gdt setGDTUnifiedData");

        if (downloadCompliance == 0) {
            LogUtil.info(TAG, "gdt downloadCompliance 0");
        } else {
            LogUtil.info(TAG, "gdt downloadCompliance 1");
            try {
                gdtUnifiedAd.setDownloadConfirmListener(new DownloadConfirmListener() {
                    @Override
                    @SuppressLint("StaticFieldLeak")
                    public void onDownloadConfirm(Activity context, int position, String url, DownloadConfirmCallBack callBack) {
                        LogUtil.info(TAG, "gdt onDownloadConfirm, info url: " + url);
                        // The flag is captured from the parameter and the listener is only added
                        // when it is nonzero, so the else branch is the one that runs.
                        if (downloadCompliance == 0) {
                            LogUtil.info(TAG, "gdt downloadCompliance 0");
                        } else {
                            LogUtil.info(TAG, "gdt downloadCompliance 1");
                            // An empty URL returns without starting the task and without using
                            // callBack.
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            // The marker is added with "&", so the URL is expected to already
                            // carry a query. For example, "...?a=1" becomes "...?a=1&resType=api".
                            String newUrl = url + "&resType=api";

                            // The task gets the Activity that GDT passed in, the container stored
                            // by registerInteraction and the GDT callback; execute starts it with
                            // the new URL.
                            new DownloadComplianceTask(context, adContainer, callBack) {
                                @Override
                                protected void onPostExecute(String response) {
                                    super.onPostExecute(response);
                                }
                            }.execute(newUrl);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置广告的落地页URL。
     *
     * @param landingUrl 广告落地页URL
     */
    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    /**
     * 设置广告是否启用。默认为 true。
     *
     * @param enabled 广告是否启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * 暂停或取消应用下载，根据不同平台执行对应的操作。
     */
    public void pauseDownload() {
        // KS returns before anything runs. GDT pauses its app download, CSJ cancels through the
        // download controller, and every other platform does nothing.
        if (platform == 8 || platform == 9) {
            return;
        }

        if (platform == 4) {
            if (!SdkSwitch.isGdtAvailable()) {
                return;
            }
            try {
                if (gdtUnifiedAd != null) {
                    gdtUnifiedAd.pauseAppDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (platform == 10 || platform == 11) {
            if (!SdkSwitch.isCsjAvailable()) {
                return;
            }

            try {
                if (csjFeedAd != null) {
                    // For CSJ this is a cancel rather than a pause, so the CSJ listener may report
                    // idle, which reaches the callback as onCancel.
                    csjFeedAd.getDownloadStatusController().cancelDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置上下文对象。
     *
     * @param context 上下文对象
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置广告的位置ID。
     *
     * @param adSlotId 广告位置ID
     */
    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    /**
     * 销毁广告实例，释放资源。
     */
    public void destroy() {
        LogUtil.info(TAG, "ext destroy");
        try {
            // Only codes 4, 6, 10, 11 and 12 release an SDK object; Baidu only logs, and KS and
            // Tanx objects are left as they are.
            if (platform == 4) {
                LogUtil.info(TAG, "gdt destroy()");
                if (gdtUnifiedAd != null) {
                    gdtUnifiedAd.destroy();
                }
            } else if (platform == 6) {
                LogUtil.info(TAG, "gdt express destroy()");
                if (gdtExpressView != null) {
                    gdtExpressView.destroy();
                }
            } else if (platform == 10 || platform == 11 ) {
                LogUtil.info(TAG, "tt destroy()");
                if (csjFeedAd != null) {
                    csjFeedAd.destroy();
                }
            } else if (platform == 12) {
                if (jdNativeAd != null) {
                    LogUtil.info(TAG, "kbg_debug, jd destroy()");
                    jdNativeAd.destroy();
                    // The JD reference is cleared, so a second destroy skips JD. The GDT and CSJ
                    // references stay set.
                    jdNativeAd = null;
                }
            } else if (platform == 3) {
                LogUtil.info(TAG, "bd destroy()");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The context is cleared whatever happened above, since exceptions were caught. Later
        // getVideoView calls then pass null to the SDKs, and Baidu events stop.
        context = null;
    }

    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    /**
     * 竞胜上报,不满足条件-不进行上报
     *
     * @param price 竞胜价格
     */
    public void reportWinNotification(int price) {
        // The price parameter only appears in logs. Each SDK is sent getBidPrice, which is p1
        // unscaled, while loss reports use a scaled value.
        if (getBidStatus() <= 0) {
            LogUtil.info(TAG, "not need sendWinNotification");
            return;
        }
        if (platform == 3) {
            LogUtil.info(TAG, "bd sendWinNotification price=" + price);
            try {
                // Baidu receives the unscaled p1; a null Baidu object or SDK failure is ignored.
                BaiduBiddingNotifier.reportBiddingSuccess(baiduNativeAd, getBidPrice());
            } catch (Throwable ignored) {
            }
        } else if (platform == 9 || platform == 8) {
            LogUtil.info(TAG, "ks sendWinNotification price=" + price);
            try {
                if (ksNativeAd != null) {
                    // KS reports a win by setting the bid eCPM on the ad object.
                    ksNativeAd.setBidEcpm(getBidPrice());
                }
            } catch (Throwable ignored) {
            }
        } else if (platform == 12) {
            LogUtil.info(TAG, "jd sendWinNotification price=" + price);
        } else if (platform == 4) {
            LogUtil.info(TAG, "gdt sendWinNotification price=" + price);
            try {
                if (gdtUnifiedAd != null) {
                    GdtBiddingNotifier.reportWin(gdtUnifiedAd, getBidPrice());
                }
            } catch (Throwable ignored) {
            }
        } else if (platform == 15 || platform == 16) {
            // This call has no catch around it, so an exception from TanxBiddingNotifier reaches
            // the caller of reportWinNotification.
            TanxBiddingNotifier.reportWin(context, tanxFeedAd, getBidPrice());
            LogUtil.info(TAG, "tanx sendWinNotification price=" + price);
        } else if (platform == 10 || platform == 11) {
            // CSJ and JD only log, and any unlisted platform logs a warning.
            LogUtil.info(TAG, "csj sendWinNotification price=" + price);
        } else {
            LogUtil.warn(TAG, "not support sendWinNotification price=" + price);
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getAdScene() {
        return adScene;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setAdPriority(int adPriority) {
        this.adPriority = adPriority;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTemplate(String adTemplate) {
        this.adTemplate = adTemplate;
    }

    /**
     * Call this before createContainer, registerInteraction or getVideoView, since each of them
     * branches on the stored code when called.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getBidFloor() {
        try {
            if (bidInfo != null) {
                // Returns p2 from the bid info, or 0 while it is null.
                return bidInfo.p2;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setFeedHeight(int feedHeight) {
        this.feedHeight = feedHeight;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setFeedWidth(int feedWidth) {
        this.feedWidth = feedWidth;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getAdPriority() {
        return adPriority;
    }

    public AdPriceInfo getBidInfo() {
        return bidInfo;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getBidPrice() {
        try {
            if (bidInfo != null) {
                // Returns p1 unscaled. Win reports send it as is, while loss reports multiply it
                // by PriceUtil.randomMultiplier.
                return bidInfo.p1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAdTemplate() {
        return adTemplate;
    }

    public int getBidExtra() {
        try {
            if (bidInfo != null) {
                // Returns p5 from the bid info, or 0 while it is null.
                return bidInfo.p5;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }


    /**
     * 根据平台获取视频视图，不支持的平台返回 null
     *
     */
    public View getVideoView() {
        // Only codes 9, 4, 11 and 15 build a view; 8, 10 and 16, like every other code, return
        // null. Any exception on the way, for example null settings or a missing SDK object, is
        // printed and also gives null.
        LogUtil.info(TAG, "getVideoView=" + platform);

        View video = null;
        try {
            if (platform == 9) {
                LogUtil.info(TAG, "mobile net auot play=" + videoSettings.isMobileNetAutoPlay());
                // The KS autoplay type is 1 when mobile-network autoplay is on and 2 otherwise,
                // and sound is enabled exactly when the settings are not muted.
                int autoPlayType = videoSettings.isMobileNetAutoPlay() ? 1 : 2;
                KsAdVideoPlayConfig config = (new KsAdVideoPlayConfig.Builder())
                        .videoSoundEnable(!videoSettings.isMute())
                        .videoAutoPlayType(autoPlayType)
                        .build();
                video = ksNativeAd.getVideoView(context, config);
            } else if (platform == 4) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The GDT layout is inflated with no parent, so the caller must add it to a
                // container itself.
                video = inflater.inflate(R.layout.mh_ext_gdt_video_view, null);
            } else if (platform == 11) {
                try {
                    // A CSJ video listener with empty methods is set before the ad view is taken;
                    // a failure here is ignored so getAdView still runs.
                    csjFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {

                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {

                        }
                    });
                } catch (Exception ignored) {
                }
                LogUtil.info(TAG, "csj getAdView");
                video = csjFeedAd.getAdView();
            } else if (platform == 15) {
                final TanxAdView tanxAdView2 = new TanxAdView(context);
                final VoiceMuteView muteView = new VoiceMuteView(context);
                final ITanxVideoView itanxVideoView = tanxFeedAd.getITanxVideoView(context);

                // The mute icon starts from the mute flag in the Tanx slot's video parameters, not
                // from videoSettings.
                muteView.setMute(tanxFeedAd.getAdSlot().getVideoParam().mute);
                muteView.setOnVoiceClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        try {
                            // Each tap flips the player's sound. The icon is then set from the
                            // player's reported state rather than from the assumed new one.
                            if (itanxVideoView.isMute()) {
                                itanxVideoView.resumeVolume();
                            } else {
                                itanxVideoView.mute();
                            }
                            /*
                             * 该接口能获取当前的视频是否处于静音状态
                             */
                            muteView.setMute(itanxVideoView.isMute());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                });
                tanxAdView2.addView(itanxVideoView.getVideoAdView(new ITanxFeedVideoAdListener() {

                    @Override
                    public void onVideoAdStartPlay(ITanxFeedAd data) {

                    }

                    @Override
                    public void onVideoAdPaused(ITanxFeedAd data) {

                    }

                    @Override
                    public View onCustomPlayIcon() {
                        return null;
                    }

                    @Override
                    public View onCustomLoadingIcon() {
                        return null;
                    }

                    @Override
                    public void onVideoLoad(ITanxFeedAd tanxFeedAd) {
                        try {
                            // Playback starts 200 ms after the video loads, posted on the Tanx
                            // container, so the play call runs on that view's handler thread.
                            tanxAdView2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        itanxVideoView.play();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onVideoError(TanxPlayerError tanxPlayerError) {
                    }

                    @Override
                    public void onVideoComplete() {
                        try {
                            // The time label is cleared when the video completes.
                            muteView.setTimeText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(TanxError tanxError) {

                    }

                    @Override
                    public void onProgressUpdate(long progress, long duration) {
                        try {
                            // Progress is formatted as seconds after an int cast. For example, 75
                            // shows "01:15".
                            muteView.setTimeText(formatDuration((int) progress));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The mute view is added after the full-size video view, so it is the later child
                // of the container.
                tanxAdView2.addView(muteView);
                video = tanxAdView2;
                // The container is also kept in the tanxAdView field and returned as the video
                // view.
                this.tanxAdView = tanxAdView2;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * 根据优量汇应用下载状态通知回调。
     */
    private void notifyAppStatus() {
        try {
            // Non-app ads are ignored, and a null GDT ad ends in the swallowed exception below.
            if (!gdtUnifiedAd.isAppAd()) {
                return;
            }
            // Each listed status maps to one callback call, as the inline comments say; any other
            // status value sends nothing.
            switch (gdtUnifiedAd.getAppStatus()) {
                case 1:
                    if (adCallback != null) {
                        adCallback.onInstalled(); // 安装完成
                    }
                    break;
                case 4:
                    if (adCallback != null) {
                        // The SDK's progress value is passed through unchanged.
                        adCallback.onProgressUpdate(gdtUnifiedAd.getProgress()); // 下载中
                    }
                    break;
                case 8:
                    if (adCallback != null) {
                        adCallback.onDownloadFinished(); // 下载完成
                    }
                    break;
                case 16:
                    if (adCallback != null) {
                        adCallback.onDownloadFailed(); // 下载失败
                    }
                    break;
                case 32:
                    if (adCallback != null) {
                        adCallback.onStop(); // 暂停下载
                    }
                    break;
                case 64:
                    if (adCallback != null) {
                        adCallback.onCancel(); // 取消
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
