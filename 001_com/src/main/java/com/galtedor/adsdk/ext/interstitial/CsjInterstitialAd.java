/*
 * Adapts a third-party full-screen video ad SDK to the InterstitialAdapter contract. load reads an
 * AdConfig, starts the SDK through CsjSdkManager and requests one ad, and the load callback then
 * decides by price whether to keep that ad. A kept ad is stored in fullScreenAd, and show displays
 * it on the context that load received. Lifecycle events, from the load outcome to exposure and
 * click, go to AdReporter with an AdPriceInfo built from the same price getters, and outcomes
 * reach the InterstitialListener as callbacks or numeric error codes. The fields are shared by
 * load, its asynchronous callbacks and the later show, so load must run first.
 */
package com.galtedor.adsdk.ext.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.init.CsjSdkManager;

/**
 * One instance tracks one request at a time; each call to load overwrites the context, listener,
 * config and identifiers held in the fields below.
 */
public class CsjInterstitialAd implements InterstitialAdapter {
    private Context context;
    /**
     * Set only when the load callback accepts an ad, so it stays null after a price rejection;
     * clear also resets it, which turns show into a no-op.
     */
    private TTFullScreenVideoAd fullScreenAd;
    private InterstitialListener listener;
    private AdConfig adConfig;
    /**
     * In load, appId receives the config's ad id, placementId the config's app id and adSlotId the
     * position id; all three go to every AdReporter call in this same order.
     */
    private String appId;
    private String placementId;
    private String adSlotId;
    /**
     * Sequence number copied from the config in load and passed as the second argument of every
     * report.
     */
    private int index = 0;
    /**
     * Null until a delivered ad reaches the load callback, which assigns a fresh IdGenerator
     * value, so a report sent before that, such as from onStart, carries null.
     */
    private String requestId;

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void onStart() {
        // Relies on the fields filled by load; called before load, the context and identifiers are
        // still null and index is 0.
        AdReporter.reportStart(this.context, this.index, this.appId, 3, 5, this.placementId, this.adSlotId, this.requestId);
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void reportBidFail() {
        // Only logs; a lost bid is not reported anywhere.
        LogUtil.info("galtedor_interstitial", "cjs bidFail");
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public String getRequestId() {
        return this.requestId;
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void onSuccess() {
        AdReporter.reportSuccess(this.context, this.index, this.appId, 3, 5, this.placementId, this.adSlotId, this.requestId);
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void onFailure() {
        // Any exception, including one thrown by the reporter, is swallowed, so a failure
        // notification never throws back to the caller.
        try {
            AdPriceInfo adPriceInfoBuildReport = buildReport(getSourcePrice(), getAdPrice(), getRealPrice(), getDefaultPrice(), getDiscountedPrice());
            AdReporter.reportFailure(this.context, this.index, this.appId, 3, 5, this.placementId, this.adSlotId, this.requestId, adPriceInfoBuildReport);
        } catch (Exception unused) {
        }
    }

    private int getDefaultPrice() {
        // Always 0, so p4 is 0 in every AdPriceInfo this class builds.
        return 0;
    }

    /**
     * Copies the config's pricing settings only when a config exists, then stores the five prices
     * as given. Every caller passes them as source, bid, real, default, discounted, so p1 is
     * always the config's default price.
     */
    private AdPriceInfo buildReport(int p1, int p2, int p3, int p4, int p5) {
        AdPriceInfo adPriceInfo = new AdPriceInfo();
        AdConfig adConfig = this.adConfig;
        if (adConfig != null) {
            adPriceInfo.floorPrice = adConfig.getFloorPrice();
            adPriceInfo.defaultPrice = this.adConfig.getDefaultPrice();
            adPriceInfo.fixedPrice = this.adConfig.getFixedPrice();
            adPriceInfo.priceType = this.adConfig.getPriceType();
            adPriceInfo.discountRate = this.adConfig.getDiscountRate();
        }
        adPriceInfo.p1 = p1;
        adPriceInfo.p2 = p2;
        adPriceInfo.p3 = p3;
        adPriceInfo.p4 = p4;
        adPriceInfo.p5 = p5;
        return adPriceInfo;
    }

    /**
     * Maps the price type to the price actually applied: types 0 and 2 give the fixed price, type
     * 1 the discounted default price, and any other type, a missing config or an exception give 0.
     * Example: type 1, default 1000 and a normalized discount of 0.2 give 800.
     */
    private int getRealPrice() {
        try {
            AdConfig adConfig = this.adConfig;
            if (adConfig != null) {
                if (adConfig.getPriceType() == 0) {
                    return this.adConfig.getFixedPrice();
                }
                if (this.adConfig.getPriceType() == 1) {
                    return getDiscountedPrice();
                }
                if (this.adConfig.getPriceType() == 2) {
                    return this.adConfig.getFixedPrice();
                }
                return 0;
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * The source price is the config's default price, or 0 when there is no config or reading it
     * throws.
     */
    private int getSourcePrice() {
        try {
            AdConfig config = this.adConfig;
            if (config != null) {
                return config.getDefaultPrice();
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * The bid price follows the type: 0 gives -1, 1 the discounted price, 2 the fixed price, and
     * anything else 0. For type 0 the real price is therefore the fixed price while the reported
     * bid is -1.
     */
    private int getAdPrice() {
        try {
            AdConfig adConfig = this.adConfig;
            if (adConfig != null) {
                if (adConfig.getPriceType() == 0) {
                    return -1;
                }
                if (this.adConfig.getPriceType() == 1) {
                    return getDiscountedPrice();
                }
                if (this.adConfig.getPriceType() == 2) {
                    return this.adConfig.getFixedPrice();
                }
                return 0;
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Applies the normalized discount rate to the source price and truncates to int. Example:
     * source 1000 with a normalized ratio of 0.25 gives (int)(1000 * 0.75) = 750. A ratio above 1
     * makes the product negative and max clamps it to 0. With no config, the getDiscountRate call
     * throws and the catch leaves 0.
     */
    private int getDiscountedPrice() {
        int sourcePrice = getSourcePrice();
        int iMax = 0;
        try {
            iMax = Math.max((int) (sourcePrice * (1.0f - PriceUtil.normalizeRatio(this.adConfig.getDiscountRate()))), 0);
        } catch (Exception unused) {
        }
        return iMax;
    }

    /**
     * Runs only at the end of an accepted load, right after fullScreenAd is set; the error branch
     * runs only if fullScreenAd is null at that point.
     */
    private void notifyLoadResult() {
        try {
            if (this.fullScreenAd == null) {
                InterstitialListener interstitialListener = this.listener;
                if (interstitialListener != null) {
                    interstitialListener.onADError(100172);
                }
            } else {
                InterstitialListener interstitialListener2 = this.listener;
                if (interstitialListener2 != null) {
                    interstitialListener2.onADReceive();
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Builds the descriptor handed to the listener on exposure and click. Platform 5 and ad type 3
     * match the constants passed to every AdReporter call here. The crossed assignments undo the
     * crossing done in load, so adInfo.appId ends up with the config's app id and adInfo.adId with
     * the config's ad id.
     */
    private AdInfo buildCallbackInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 5;
        adInfo.adType = 3;
        adInfo.requestId = getRequestId();
        adInfo.appId = this.placementId;
        adInfo.posId = this.adSlotId;
        adInfo.adId = this.appId;
        return adInfo;
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public int getPrice() {
        // The price offered to the bidding caller is the discounted default price for every price
        // type, while getBidPrice follows the type.
        return getDiscountedPrice();
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public int getBidPrice() {
        return getAdPrice();
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void sendLossNotification(int p1, int p2) {
        // Win and loss notifications are only logged; nothing is sent to the SDK or the reporter.
        LogUtil.info("galtedor_interstitial", "csj sendWinNotification price=" + p1 + " reason=" + p2);
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void sendWinNotification(int p1) {
        LogUtil.info("galtedor_interstitial", "csj sendWinNotification price=" + p1);
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void clear() {
        // Drops the loaded ad, so show returns without displaying anything until a later load
        // accepts a new one.
        this.fullScreenAd = null;
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void load(final AdConfig options, InterstitialListener listener) {
        // The listener and config are stored before the availability check, so even the
        // unavailable-SDK path reports to this listener; options and its context must be non-null.
        this.context = options.getContext();
        this.listener = listener;
        this.adConfig = options;
        // When the SDK is unavailable, control skips to the end of the method, which reports
        // 100162.
        if (SdkSwitch.isCsjAvailable()) {
            LogUtil.info("galtedor_interstitial", "getAd, csj aar ok");
            final Context applicationContext = this.context.getApplicationContext();
            try {
                // The callbacks below read these identifiers, so they must be set before the
                // request is sent.
                this.index = options.getSequence();
                this.appId = this.adConfig.getAdId();
                this.placementId = options.getAppId();
                this.adSlotId = options.getPosId();
                options.getPriceType();
                // show casts this context to Activity, so a non-Activity context is flagged to the
                // listener here with 100164.
                if (!(this.context instanceof Activity)) {
                    InterstitialListener interstitialListener = this.listener;
                    if (interstitialListener != null) {
                        interstitialListener.onADError(100164);
                    }
                }
                // The SDK is initialised and started with the application context before every
                // request, while the ad native object is created from the original context.
                CsjSdkManager.init(applicationContext, this.adConfig.getAppId(), options.getAppName());
                CsjSdkManager.start(applicationContext);
                // Requests one full-screen video with the PRELOAD load type. Results arrive in the
                // anonymous listener, which reads and writes this adapter's fields through
                // CsjInterstitialAd.this.
                CsjSdkManager.getAdManager().createAdNative(this.context).loadFullScreenVideoAd(new AdSlot.Builder().setIsAutoPlay(this.adConfig.isAutoPlay()).setCodeId(this.adConfig.getPosId()).setAdLoadType(TTAdLoadType.PRELOAD).build(), new TTAdNative.FullScreenVideoAdListener() { // from class: com.galtedor.adsdk.ext.interstitial.CsjInterstitialAd.1
                    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
                    public void onFullScreenVideoCached() {
                    }

                    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
                    public void onError(int code, String message) {
                        // The SDK's code and message are only logged; the listener always receives
                        // 100167.
                        LogUtil.info("galtedor_interstitial", "csj onError code=" + code + "  " + message);
                        if (CsjInterstitialAd.this.listener != null) {
                            CsjInterstitialAd.this.listener.onADError(100167);
                        }
                    }

                    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        try {
                            MhExtSdk.logi("galtedor_interstitial", "filP=" + options.getFloorPrice());
                            // Computed once and reused for the log line, the floor decision and
                            // every load report in this callback.
                            AdPriceInfo adPriceInfoBuildReport = CsjInterstitialAd.this.buildReport(CsjInterstitialAd.this.getSourcePrice(), CsjInterstitialAd.this.getAdPrice(), CsjInterstitialAd.this.getRealPrice(), CsjInterstitialAd.this.getDefaultPrice(), CsjInterstitialAd.this.getDiscountedPrice());
                            MhExtSdk.logi("galtedor_interstitial", "csj type=" + options.getPriceType() + " p1=" + adPriceInfoBuildReport.p1 + " p2=" + adPriceInfoBuildReport.p2 + " p3=" + adPriceInfoBuildReport.p3);
                            // Each delivered ad gets a new request id, assigned before any load
                            // report so all of them carry it.
                            CsjInterstitialAd.this.requestId = IdGenerator.generate();
                            // A floor price above 0 turns on the price check; otherwise the ad is
                            // kept unconditionally and reported with result 1.
                            if (CsjInterstitialAd.this.adConfig.getFloorPrice() > 0) {
                                // With type 1 and a default price below 1, the ad is rejected with
                                // result 5 before any floor comparison.
                                if (CsjInterstitialAd.this.isPriceInvalid()) {
                                    LogUtil.info("galtedor_interstitial", "csj invalid fail");
                                    AdReporter.reportLoadFail(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, 5, options.getPriceType(), adPriceInfoBuildReport);
                                    if (CsjInterstitialAd.this.listener != null) {
                                        CsjInterstitialAd.this.listener.onADError(100176);
                                        return;
                                    }
                                    return;
                                }
                                // Compares p1, the config's default price, with the floor, and
                                // equality passes. Example: with floor 500, a default of 800 keeps
                                // the ad and reports success with 2, while a default of 300
                                // reports failure with 1 and sends 100176.
                                if (adPriceInfoBuildReport.p1 >= options.getFloorPrice()) {
                                    LogUtil.info("galtedor_interstitial", "csj  final price bidding success");
                                    CsjInterstitialAd.this.fullScreenAd = ad;
                                    AdReporter.reportLoadSuccess(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, 2, options.getPriceType(), adPriceInfoBuildReport);
                                } else {
                                    LogUtil.info("galtedor_interstitial", "csj  final price load bidding fail");
                                    AdReporter.reportLoadFail(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, 1, options.getPriceType(), adPriceInfoBuildReport);
                                    if (CsjInterstitialAd.this.listener != null) {
                                        CsjInterstitialAd.this.listener.onADError(100176);
                                        return;
                                    }
                                    return;
                                }
                            } else {
                                LogUtil.info("galtedor_interstitial", "csj success  no need bid");
                                CsjInterstitialAd.this.fullScreenAd = ad;
                                AdReporter.reportLoadSuccess(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, 1, options.getPriceType(), adPriceInfoBuildReport);
                            }
                            // Calls this listener's own overload to attach the show and click
                            // callbacks; only kept ads reach this point, because rejections return
                            // earlier.
                            onFullScreenVideoCached(ad);
                            // fullScreenAd was just set, so this delivers onADReceive.
                            CsjInterstitialAd.this.notifyLoadResult();
                        } catch (Exception e) {
                            LogUtil.error("galtedor_interstitial", "csj other Exception", e);
                            // Price info is null here because the catch also covers the price
                            // build above; the failure is reported with result 6 and 100168.
                            AdReporter.reportLoadFail(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, 6, options.getPriceType(), null);
                            if (CsjInterstitialAd.this.listener != null) {
                                CsjInterstitialAd.this.listener.onADError(100168);
                            }
                        }
                    }

                    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        try {
                            // Show, click and close callbacks are attached when the ad is accepted
                            // at load and again when the cached callback delivers an ad. The
                            // no-argument cached callback above does nothing.
                            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() { // from class: com.galtedor.adsdk.ext.interstitial.CsjInterstitialAd.1.1
                                @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                                public void onVideoComplete() {
                                    LogUtil.info("galtedor_interstitial", "csj onVideoComplete");
                                }

                                @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                                public void onAdShow() {
                                    LogUtil.info("galtedor_interstitial", "csj onAdShow");
                                    // A fresh price snapshot goes first to the listener and then
                                    // to the exposure report.
                                    AdPriceInfo adPriceInfoBuildReport = CsjInterstitialAd.this.buildReport(CsjInterstitialAd.this.getSourcePrice(), CsjInterstitialAd.this.getAdPrice(), CsjInterstitialAd.this.getRealPrice(), CsjInterstitialAd.this.getDefaultPrice(), CsjInterstitialAd.this.getDiscountedPrice());
                                    if (CsjInterstitialAd.this.listener != null) {
                                        CsjInterstitialAd.this.listener.onADExposure(adPriceInfoBuildReport, CsjInterstitialAd.this.buildCallbackInfo());
                                    }
                                    AdReporter.reportExposure(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, adPriceInfoBuildReport);
                                }

                                @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                                public void onAdVideoBarClick() {
                                    LogUtil.info("galtedor_interstitial", "csj onAdVideoBarClick");
                                    // The listener and the reporter sit in separate try blocks, so
                                    // a throwing listener does not stop the click report.
                                    try {
                                        if (CsjInterstitialAd.this.listener != null) {
                                            CsjInterstitialAd.this.listener.onADClicked(CsjInterstitialAd.this.buildCallbackInfo());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        AdPriceInfo adPriceInfoBuildReport = CsjInterstitialAd.this.buildReport(CsjInterstitialAd.this.getSourcePrice(), CsjInterstitialAd.this.getAdPrice(), CsjInterstitialAd.this.getRealPrice(), CsjInterstitialAd.this.getDefaultPrice(), CsjInterstitialAd.this.getDiscountedPrice());
                                        AdReporter.reportClick(CsjInterstitialAd.this.context, CsjInterstitialAd.this.index, CsjInterstitialAd.this.appId, 3, 5, CsjInterstitialAd.this.placementId, CsjInterstitialAd.this.adSlotId, CsjInterstitialAd.this.requestId, adPriceInfoBuildReport);
                                    } catch (Exception unused) {
                                    }
                                }

                                @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                                public void onAdClose() {
                                    LogUtil.info("galtedor_interstitial", "csj onAdClose");
                                    // Close is only forwarded to the listener; nothing is
                                    // reported.
                                    try {
                                        if (CsjInterstitialAd.this.listener != null) {
                                            CsjInterstitialAd.this.listener.onAdClosed();
                                        }
                                    } catch (Exception unused) {
                                    }
                                }

                                @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                                public void onSkippedVideo() {
                                    LogUtil.info("galtedor_interstitial", "csj onSkippedVideo");
                                }
                            });
                        } catch (Exception e) {
                            // Failing to attach the callbacks is reported with 100168, the same
                            // code as a failure inside the load callback.
                            LogUtil.error("galtedor_interstitial", "csj Exception", e);
                            if (CsjInterstitialAd.this.listener != null) {
                                CsjInterstitialAd.this.listener.onADError(100168);
                            }
                        }
                    }
                });
                // The normal path returns here, so the unavailable-SDK code below runs only when
                // the switch is off.
                return;
            } catch (Throwable t) {
                // Any Throwable raised during setup or the request, including Errors as well as
                // Exceptions, ends the load with 100163.
                t.printStackTrace();
                InterstitialListener interstitialListener2 = this.listener;
                if (interstitialListener2 != null) {
                    interstitialListener2.onADError(100163);
                    return;
                }
                return;
            }
        }
        LogUtil.info("galtedor_interstitial", "getAd, csj aar failed");
        InterstitialListener interstitialListener3 = this.listener;
        if (interstitialListener3 != null) {
            interstitialListener3.onADError(100162);
        }
    }

    /**
     * Counts as invalid only for type 1 with a source price below 1; an exception counts as valid.
     */
    private boolean isPriceInvalid() {
        try {
            return this.adConfig.getPriceType() == 1 && getSourcePrice() < 1;
        } catch (Exception unused) {
            return false;
        }
    }

    @Override // com.galtedor.adsdk.ext.interstitial.InterstitialAdapter
    public void show() {
        // Without a kept ad this returns silently and the listener hears nothing. Display
        // failures, including a failed Activity cast, are reported as 100166.
        try {
            TTFullScreenVideoAd tTFullScreenVideoAd = this.fullScreenAd;
            if (tTFullScreenVideoAd == null) {
                return;
            }
            tTFullScreenVideoAd.showFullScreenVideoAd((Activity) this.context);
        } catch (Throwable t) {
            t.printStackTrace();
            InterstitialListener interstitialListener = this.listener;
            if (interstitialListener != null) {
                interstitialListener.onADError(100166);
            }
        }
    }
}
