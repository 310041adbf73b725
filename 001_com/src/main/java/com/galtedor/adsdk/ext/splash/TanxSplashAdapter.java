/*
 * Adapts a Tanx SDK splash ad to the host's SplashAdapter contract. loadAd stores the config and
 * listener, initialises the SDK through AdCacheManager and builds a slot. loadSplash fetches ads
 * and keeps or rejects the first one by price, and show attaches its view to a container. Price
 * helpers derive ecpm, floor, offer, bid and settle values from the ad's bid info and the AdConfig
 * price settings, and these feed AdReporter events and the listener. Fields set in loadAd and
 * onLoaded (ids, requestId, splashAd) are read by every later callback, so loadAd must run first
 * and show only succeeds after an accepted load.
 */
package com.galtedor.adsdk.ext.splash;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.ui.TanxSdk;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.AdCacheManager;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.List;

public class TanxSplashAdapter implements SplashAdapter {

    /**
     * Created in loadSplash and reused by both reportBid methods, so bidding results can only
     * reach the SDK after a load has been started.
     */
    private ITanxAdLoader adLoader;
    private Context context;
    /**
     * Set only when onLoaded accepts an ad; while null, show reports an error and the price
     * helpers fall back to their defaults.
     */
    private ITanxSplashExpressAd splashAd;
    /**
     * Sequence taken from the config; it is passed as the second argument of every AdReporter
     * call.
     */
    private int reqType = 0;
    private String adId;
    private String sceneId;
    private String mediaId;
    /**
     * Null until a non-empty load result arrives, then regenerated on each such load; shared by
     * buildAdInfo and all reports.
     */
    private String requestId;
    private AdConfig sdkParams;
    private SplashAdListener listener;

    /**
     * Copies the config's price settings when a config exists, then stores the five derived prices
     * in p1 to p5; every caller passes them in the order ecpm, floor, offer, bid, settle.
     */
    private AdPriceInfo buildStatParams(int ecpm, int floorPrice, int offerPrice, int bidPrice, int settlePrice) {
        AdPriceInfo adPriceInfo = new AdPriceInfo();
        if (this.sdkParams != null) {
            adPriceInfo.floorPrice = this.sdkParams.getFloorPrice();
            adPriceInfo.defaultPrice = this.sdkParams.getDefaultPrice();
            adPriceInfo.fixedPrice = this.sdkParams.getFixedPrice();
            adPriceInfo.priceType = this.sdkParams.getPriceType();
            adPriceInfo.discountRate = this.sdkParams.getDiscountRate();
        }
        adPriceInfo.p1 = ecpm;
        adPriceInfo.p2 = floorPrice;
        adPriceInfo.p3 = offerPrice;
        adPriceInfo.p4 = bidPrice;
        adPriceInfo.p5 = settlePrice;
        return adPriceInfo;
    }

    /**
     * Registers the SDK listener before adding the ad view to the container, so show and click
     * events from the rendered view reach it. Any exception while wiring or adding the view is
     * reported as error 100166.
     */
    private void showSplashAd(ViewGroup viewGroup, final ITanxSplashExpressAd ad, boolean z) {
        try {
            ad.setOnSplashAdListener(new ITanxSplashExpressAd.OnSplashAdListener() {
                @Override
                public void onAdShow() {
                    // Prices are read from the splashAd field, which is the same object that show
                    // passed in as ad.
                    int ecpm = getEcpm(splashAd);
                    int floorPrice = getFloorPrice(splashAd);
                    int offerPrice = getOfferPrice(splashAd);
                    int bidPrice = getBidPrice(splashAd);
                    int settlePrice = getSettlePrice(splashAd);
                    AdPriceInfo adPriceInfo = buildStatParams(ecpm, floorPrice, offerPrice, bidPrice, settlePrice);
                    if (listener != null) {
                        listener.onADExposure(adPriceInfo, buildAdInfo());
                    }
                    
                    AdReporter.reportExposure(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, adPriceInfo);
                    try {
                        if (listener != null) {
                            // Guarded by its own try, so an exception from onADPresent is only
                            // printed once the exposure report has already been sent.
                            listener.onADPresent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked() {
                    try {
                        if (listener != null) {
                            listener.onADClicked(buildAdInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The click report runs after the listener has been told, and any failure
                    // while pricing or reporting is dropped silently.
                    try {
                        int ecpm = getEcpm(ad);
                        int floorPrice = getFloorPrice(ad);
                        int offerPrice = getOfferPrice(ad);
                        int bidPrice = getBidPrice(ad);
                        int settlePrice = getSettlePrice(ad);
                        AdReporter.reportClick(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, buildStatParams(ecpm, floorPrice, offerPrice, bidPrice, settlePrice));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdRender(ITanxSplashExpressAd iTanxSplashExpressAd) {
                }

                // Both close and finish map to onClose, so a listener can get onClose twice if the
                // SDK fires both.
                @Override
                public void onAdClosed() {
                    try {
                        if (listener != null) {
                            listener.onClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFinish() {
                    try {
                        if (listener != null) {
                            listener.onClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Show-time errors use the same code, 100166, as failures inside show and
                // showSplashAd.
                @Override
                public void onShowError(TanxError tanxError) {
                    if (listener != null) {
                        listener.onADError(100166);
                    }
                }

                // A shake is passed to the listener as a click, but unlike onAdClicked no click
                // report is sent.
                @Override
                public void onAdShake() {
                    try {
                        if (listener != null) {
                            listener.onADClicked(buildAdInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewGroup.addView(ad.getAdView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            LogUtil.error("adsdk_TnxSPI", "show imp ", e);
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
        }
    }

    /**
     * Marks the ad's bidding info as won with a price from getWinPrice, writes it back to the ad,
     * then sends a one-element list to the loader; the callback only logs. Nothing happens when
     * the ad, loader or bidding info is null, and any throwable is swallowed.
     */
    private void reportBidSuccess(ITanxSplashExpressAd ad) {
        try {
            if (!(ad == null || this.adLoader == null)) {
                TanxBiddingInfo biddingInfo = ad.getBiddingInfo();
                if (biddingInfo != null) {
                    biddingInfo.setBidResult(true);
                    biddingInfo.setWinPrice(getWinPrice(ad));
                    ad.setBiddingResult(biddingInfo);
                    List arrayList = new ArrayList();
                    arrayList.add(ad);
                    this.adLoader.biddingResult(arrayList, list -> logBiddingOutcome(list));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Mirrors reportBidSuccess but sets the bid result to false; the win price is still computed
     * by getWinPrice.
     */
    private void reportBidFail(ITanxSplashExpressAd ad, int resultCode) {
        try {
            if (!(ad == null || this.adLoader == null)) {
                TanxBiddingInfo biddingInfo = ad.getBiddingInfo();
                if (biddingInfo != null) {
                    biddingInfo.setBidResult(false);
                    biddingInfo.setWinPrice(getWinPrice(ad));
                    ad.setBiddingResult(biddingInfo);
                    List arrayList = new ArrayList();
                    arrayList.add(ad);
                    this.adLoader.biddingResult(arrayList, list -> logBiddingResult(list));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The floor price and price type are read once before the request and captured as finals, so
     * onLoaded compares against the values in force when the request was made.
     */
    private void loadSplash(TanxAdSlot adSlot) {
        try {
            LogUtil.info("adsdk_TnxSPI", "loadAndShow");
            if (this.context == null) {
                LogUtil.info("adsdk_TnxSPI", "Context is null=" + this);
            }
            if (this.sdkParams == null) {
                LogUtil.info("adsdk_TnxSPI", "sdk params is null =" + this);
            }
            final int filterPrice = this.sdkParams.getFloorPrice();
            final int priceType = this.sdkParams.getPriceType();
            LogUtil.info("adsdk_TnxSPI", "iTanxAdLoader createAdLoader");
            // A fresh loader is created on every call and replaces any previous one.
            this.adLoader = TanxSdk.getSDKManager().createAdLoader(this.context);
            if (this.adLoader == null) {
                LogUtil.info("adsdk_TnxSPI", "iTanxAdLoader is null=" + this);
            }
            this.adLoader.loadSplashAd(adSlot, new ITanxAdLoader.OnAdLoadListener<ITanxSplashExpressAd>() {
                @Override
                public void onTimeOut() {
                    LogUtil.info("adsdk_TnxSPI", "tanx onTimeOut");
                    if (listener != null) {
                        listener.onADError(100173);
                    }
                }

                @Override
                public void onError(TanxError tanxError) {
                    if (tanxError != null) {
                        LogUtil.info("adsdk_TnxSPI", "tanx " + tanxError.getMessage());
                    }
                    if (listener != null) {
                        listener.onADError(100167);
                    }
                }

                @Override
                public void onLoaded(List<ITanxSplashExpressAd> arrayList) {
                    try {
                        if (sdkParams == null) {
                            LogUtil.warn("adsdk_TnxSPI", "sdk params null");
                        }
                        // A null or empty result reports 100172 and leaves requestId and splashAd
                        // unchanged.
                        if (arrayList == null || arrayList.size() <= 0) {
                            LogUtil.info("adsdk_TnxSPI", "tanx onLoaded no date");
                            if (listener != null) {
                                listener.onADError(100172);
                            }
                        } else {
                            // A new request id is generated before any report for this load, so
                            // the load report and later events all carry it.
                            requestId = IdGenerator.generate();
                            LogUtil.info("adsdk_TnxSPI", "tanx onLoaded size=" + arrayList.size());
                            // Only the first ad is considered, even when the slot asked for more.
                            final ITanxSplashExpressAd ad = arrayList.get(0);
                            int ecpm = getEcpm(ad);
                            int floorPrice = getFloorPrice(ad);
                            int offerPrice = getOfferPrice(ad);
                            int bidPrice = getBidPrice(ad);
                            int settlePrice = getSettlePrice(ad);
                            AdPriceInfo adPriceInfo = buildStatParams(ecpm, floorPrice, offerPrice, bidPrice, settlePrice);
                            MhExtSdk.logi("adsdk_TnxSPI", "filP=" + filterPrice);
                            MhExtSdk.logi("adsdk_TnxSPI", "tanx type=" + priceType + " p1=" + ecpm + " p2=" + floorPrice + " p3=" + offerPrice);
                            // the loaded ad stays valid for 30 minutes
                            if (filterPrice <= 0) {
                                AdReporter.reportLoadSuccess(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, 1, priceType, adPriceInfo);
                                splashAd = ad;
                                if (listener != null) {
                                    listener.onADLoaded(SystemClock.elapsedRealtime() + 1800000);
                                }
                            } else if (isInvalidPrice(ad)) {
                                LogUtil.info("adsdk_TnxSPI", "tanx invalid fail");
                                AdReporter.reportLoadFail(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, 5, priceType, adPriceInfo);
                                if (listener != null) {
                                    listener.onADError(100176);
                                }
                                // A rejected ad is reported to the SDK as lost right away, and
                                // splashAd keeps whatever it held before.
                                reportBidFail(ad, 0);
                            } else if (ecpm < filterPrice) {
                                LogUtil.info("adsdk_TnxSPI", "tanx  final price load bidding fail");
                                AdReporter.reportLoadFail(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, 1, priceType, adPriceInfo);
                                if (listener != null) {
                                    listener.onADError(100176);
                                }
                                reportBidFail(ad, 0);
                            } else {
                                splashAd = ad;
                                AdReporter.reportLoadSuccess(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, 2, priceType, adPriceInfo);
                                if (listener != null) {
                                    listener.onADLoaded(SystemClock.elapsedRealtime() + 1800000);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the result is reported with reason 6 and no
                        // price info, then error 100168.
                        AdReporter.reportLoadFail(context, reqType, adId, 1, 4, sceneId, mediaId, requestId, 6, priceType, null);
                        if (listener != null) {
                            listener.onADError(100168);
                        }
                    }
                }
            }, 1000);
        } catch (Throwable e) {
            LogUtil.error("adsdk_TnxSPI", "getTnx imp ", e);
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
        }
    }

    /**
     * Returns the raw bid price truncated to int, or 0 when the ad is null or reading bid info
     * throws. Unlike getEcpm, it never substitutes the default price.
     */
    private int getBidPrice(ITanxSplashExpressAd ad) {
        int i = 0;
        if (ad != null) {
            try {
                i = (int) ad.getBidInfo().getBidPrice();
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * Chooses by price type: 0 gives -1, 1 gives the settle price, 2 gives the fixed price, and
     * any other type or an exception, such as a null config, gives 0.
     */
    private int getFloorPrice(ITanxSplashExpressAd ad) {
        try {
            if (this.sdkParams.getPriceType() == 0) {
                return -1;
            }
            if (this.sdkParams.getPriceType() == 1) {
                return getSettlePrice(ad);
            }
            if (this.sdkParams.getPriceType() == 2) {
                return this.sdkParams.getFixedPrice();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Truncates the bid price to int and replaces anything below 1 with the config's default
     * price; for example, a bid of 0.7 truncates to 0, so the default is used. A null ad makes
     * this throw, which returns 0.
     */
    private int getEcpm(ITanxSplashExpressAd ad) {
        try {
            int bidPrice = (int) ad.getBidInfo().getBidPrice();
            if (bidPrice < 1) {
                bidPrice = this.sdkParams.getDefaultPrice();
            }
            return bidPrice;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Scales ecpm by PriceUtil.randomMultiplier and truncates; for example, a multiplier of 0.95
     * on ecpm 200 gives 190.
     */
    private int getWinPrice(ITanxSplashExpressAd ad) {
        return (int) (PriceUtil.randomMultiplier() * getEcpm(ad));
    }

    /**
     * Reduces ecpm by the normalized discount rate and clamps at 0; for example, if normalizeRatio
     * yields 0.5, ecpm 300 gives 150. With no ad loaded, ecpm is 0, so the result is 0.
     */
    private int getSettlePrice(ITanxSplashExpressAd ad) {
        try {
            return Math.max((int) (getEcpm(ad) * (1.0f - PriceUtil.normalizeRatio(this.sdkParams.getDiscountRate()))), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Price types 0 and 2 both give the fixed price, type 1 gives the settle price, and other
     * types or exceptions give 0.
     */
    private int getOfferPrice(ITanxSplashExpressAd ad) {
        try {
            if (this.sdkParams.getPriceType() == 0) {
                return this.sdkParams.getFixedPrice();
            }
            if (this.sdkParams.getPriceType() == 1) {
                return getSettlePrice(ad);
            }
            if (this.sdkParams.getPriceType() == 2) {
                return this.sdkParams.getFixedPrice();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Applies only to price type 1. It is true when getEcpm is below 1, which after default
     * substitution happens when the default price is below 1 or getEcpm hit an exception and
     * returned 0.
     */
    private boolean isInvalidPrice(ITanxSplashExpressAd ad) {
        try {
            if (this.sdkParams.getPriceType() == 1) {
                int ecpm = getEcpm(ad);
                if (ecpm < 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Callback for loss results: logs success when the SDK returns a non-empty list and fail
     * otherwise, swallowing any exception.
     */
    private static void logBiddingResult(List list) {
        try {
            if (list == null || list.size() <= 0) {
                LogUtil.info("adsdk_TnxSPI", "tanx  biddingResult fail");
            } else {
                LogUtil.info("adsdk_TnxSPI", "tanx  biddingResult success");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps sceneId to appId and mediaId to posId; platform 4 and adType 1 match the two constants
     * passed to every AdReporter call here.
     */
    private AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 4;
        adInfo.adType = 1;
        adInfo.requestId = getRequestId();
        adInfo.appId = this.sceneId;
        adInfo.posId = this.mediaId;
        adInfo.adId = this.adId;
        return adInfo;
    }

    /**
     * Callback for win results, with the same logging as logBiddingResult.
     */
    private static void logBiddingOutcome(List list) {
        try {
            if (list == null || list.size() <= 0) {
                LogUtil.info("adsdk_TnxSPI", "tanx  biddingResult fail");
            } else {
                LogUtil.info("adsdk_TnxSPI", "tanx  biddingResult success");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the loader, listener, context and config, and first clears the config's context; later
     * SDK callbacks then find a null listener and skip notifying it.
     */
    @Override
    public void destroy() {
        LogUtil.info("adsdk_TnxSPI", "tanx destroy " + this);
        this.adLoader = null;
        this.listener = null;
        this.context = null;
        if (this.sdkParams != null) {
            this.sdkParams.setContext((Context) null);
        }
        this.sdkParams = null;
    }

    /**
     * Needs both a loaded ad and a container, otherwise it reports 100166. The given view is
     * hidden before the ad view is added, and a failure while hiding it is ignored.
     */
    @Override
    public void show(ViewGroup viewGroup, View view) {
        try {
            if (this.splashAd == null) {
                if (this.listener != null) {
                    this.listener.onADError(100166);
                }
            } else if (viewGroup == null) {
                if (this.listener != null) {
                    this.listener.onADError(100166);
                }
            } else {
                if (view != null) {
                    try {
                        view.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
                showSplashAd(viewGroup, this.splashAd, false);
            }
        } catch (Throwable e) {
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
        }
    }

    /**
     * The config, context and listener are stored before the availability check, so every error
     * path below can reach the listener.
     */
    @Override
    public void loadAd(AdConfig adConfig, SplashAdListener splashAdListener) {
        this.context = adConfig.getContext();
        this.listener = splashAdListener;
        this.sdkParams = adConfig;
        if (SdkSwitch.isTanxAvailable()) {
            LogUtil.info("adsdk_TnxSPI", "getAd, Tnx ok");
            try {
                this.reqType = adConfig.getSequence();
                this.adId = this.sdkParams.getAdId();
                this.sceneId = adConfig.getAppId();
                this.mediaId = adConfig.getPosId();
                // A non-Activity context reports 100164 but the load still goes ahead, so the
                // listener may get this error followed by a load result.
                if (!(adConfig.getContext() instanceof Activity)) {
                    LogUtil.warn("adsdk_TnxSPI", "Tnx Context is not Activity");
                    if (this.listener != null) {
                        this.listener.onADError(100164);
                    }
                }
                AdCacheManager.initTanxSdk(this.context, adConfig);
                // The slot takes its ad count, position id and mute flag from the config, with
                // wifi-only caching and playback and auto-play left on.
                TanxAdSlot adSlot = new TanxAdSlot.Builder().adCount(adConfig.getAdCount()).pid(adConfig.getPosId()).setCacheUnderWifi(true).setPlayUnderWifi(true).setNotAutoPlay(false).setVideoParam(new VideoParam(adConfig.isMute())).build();
                LogUtil.info("adsdk_TnxSPI", "Tnx load ad=" + this);
                loadSplash(adSlot);
            } catch (Throwable e) {
                LogUtil.error("adsdk_TnxSPI", "Tnx init load ad ", e);
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        } else {
            LogUtil.info("adsdk_TnxSPI", "getAd, Tnx aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
        }
    }

    /**
     * Returns the settle price of the loaded ad, which is 0 when nothing has been accepted.
     */
    @Override
    public int getPrice() {
        return getSettlePrice(this.splashAd);
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(this.context, this.reqType, this.adId, 1, 4, this.sceneId, this.mediaId, this.requestId);
    }

    /**
     * Returns the type-dependent floor price, not the raw bid, so price type 0 yields -1 here.
     */
    @Override
    public int getBidPrice() {
        return getFloorPrice(this.splashAd);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(this.context, this.reqType, this.adId, 1, 4, this.sceneId, this.mediaId, this.requestId);
    }

    /**
     * With a loaded ad it sends the full price set; otherwise it uses the shorter reportFailure
     * overload. Exceptions are swallowed.
     */
    @Override
    public void onFailure() {
        try {
            if (this.splashAd != null) {
                AdReporter.reportFailure(this.context, this.reqType, this.adId, 1, 4, this.sceneId, this.mediaId, this.requestId, buildStatParams(getEcpm(this.splashAd), getFloorPrice(this.splashAd), getOfferPrice(this.splashAd), getBidPrice(this.splashAd), getSettlePrice(this.splashAd)));
            } else {
                AdReporter.reportFailure(this.context, this.reqType, this.adId, 1, 4, this.sceneId, this.mediaId, this.requestId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports a loss only when the loaded ad has a positive raw bid price; with no ad, getBidPrice
     * returns 0 and only a warning is logged.
     */
    @Override
    public void reportBidFail() {
        try {
            if (getBidPrice(this.splashAd) > 0) {
                LogUtil.info("adsdk_TnxSPI", "tanx bidFail ");
                reportBidFail(this.splashAd, 1);
                return;
            }
            LogUtil.warn("adsdk_TnxSPI", "tanx bidFail not need");
        } catch (Throwable e) {
        }
    }

    /**
     * Both arguments are only logged; the loss sent to the SDK uses the same path as
     * reportBidFail.
     */
    @Override
    public void sendLossNotification(int p1, int p2) {
        LogUtil.info("adsdk_TnxSPI", "tanx sendLossNotification price=" + p1 + " reason=" + p2);
        try {
            if (getBidPrice(this.splashAd) > 0) {
                LogUtil.info("adsdk_TnxSPI", "tanx sendLossNotification price=" + p1 + " reason=" + p2);
                reportBidFail(this.splashAd, 1);
                return;
            }
            LogUtil.warn("adsdk_TnxSPI", "tanx sendLossNotification not need");
        } catch (Throwable e) {
        }
    }

    /**
     * The price argument is only logged; the win price sent to the SDK comes from getWinPrice
     * instead.
     */
    @Override
    public void sendWinNotification(int p1) {
        try {
            if (getBidPrice(this.splashAd) > 0) {
                LogUtil.info("adsdk_TnxSPI", "tanx sendWinNotification price=" + p1);
                reportBidSuccess(this.splashAd);
                return;
            }
            LogUtil.warn("adsdk_TnxSPI", "tanx sendWinNotification not need");
        } catch (Throwable e) {
        }
    }
}
