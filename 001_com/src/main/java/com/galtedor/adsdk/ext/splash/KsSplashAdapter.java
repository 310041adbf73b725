/*
 * Loads a splash ad through KsAdSDK for one AdConfig, checks it against the configured floor
 * price, and later renders it into a caller's container. loadAd copies ids from the request into
 * fields, initialises and starts the SDK, and asks it for an ad. The load callback prices the ad
 * and either stores it in splashAd and calls onADLoaded, or reports a failure code. show,
 * getBidPrice, getPrice and the win and loss hooks all read the stored splashAd and request, so
 * they give real results only after a successful load and before destroy.
 */
package com.galtedor.adsdk.ext.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

/**
 * Adapter that loads and shows a splash ad through KsAdSDK. Load state lives in fields, so one
 * instance serves one load at a time; a later loadAd overwrites the earlier listener, request and
 * ids.
 */
public class KsSplashAdapter implements SplashAdapter {
    /**
     * Receives load, show and click events; destroy clears it, which is why each use checks it for
     * null.
     */
    private SplashAdListener listener;
    private Context context;
    /**
     * Set only when the load callback accepts the ad. It stays null after a rejected or failed
     * load, so show then reports 100166 and the price getters return 0.
     */
    private KsSplashScreenAd splashAd;
    /**
     * Supplies the floor, default, fixed price, price type and discount rate to the price helpers.
     * After destroy it is null, and getPriceByMode, getSettlementPrice and getDiscountedPrice then
     * return 0 through their catch blocks.
     */
    private AdConfig request;
    /**
     * Generated fresh in each load callback and null until the first ad arrives, so reports and
     * AdInfo built before that carry no request id.
     */
    private String requestId;
    /**
     * These four ids are copied from the request in loadAd and reused unchanged by each AdReporter
     * call and by buildBidResult.
     */
    private int sceneType = 0;
    private String unitId;
    private String sourceId;
    private String channelId;


    /**
     * Builds the SDK view with an interaction listener that turns SDK show events into listener
     * calls and AdReporter reports, then puts the view into the container. An exception in either
     * step is reported as 100166.
     */
    private void showSplashView(ViewGroup viewGroup, final KsSplashScreenAd ksSplashScreenAd) {

        try {
            KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    LogUtil.info("galtedor_SPI", "ks onAdClicked");
                    if (KsSplashAdapter.this.listener != null) {
                        KsSplashAdapter.this.listener.onADClicked(buildBidResult());
                    }
                    // Click reporting has its own try, so a pricing failure cannot undo the
                    // onADClicked already delivered above.
                    try {
                        int price1 = getEcpmPrice(ksSplashScreenAd);
                        // Here the p2 slot carries the mode-dependent bid price, as in onFailure;
                        // the load and exposure paths put the discounted ECPM there instead.
                        int price2 = getPriceByMode(ksSplashScreenAd);
                        int price3 = getSettlementPrice(ksSplashScreenAd);
                        int price4 = getSafeEcpm(ksSplashScreenAd);
                        int price5 = getDiscountedPrice(ksSplashScreenAd);
                        AdPriceInfo priceInfo = buildPriceInfo(price1, price2, price3, price4, price5);
                        AdReporter.reportClick(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, priceInfo);
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onDownloadTipsDialogCancel() {
                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onAdShowEnd() {
                    LogUtil.info("galtedor_SPI", "ks onAdShowEnd");
                    if (KsSplashAdapter.this.listener != null) {
                        KsSplashAdapter.this.listener.onClose();
                    }
                }

                // Show errors are logged and reported to the listener as 100166.
                @Override
                public void onAdShowError(int code, String detail) {
                    LogUtil.info("galtedor_SPI", "onAdShowError");
                    if (KsSplashAdapter.this.listener != null) {
                        KsSplashAdapter.this.listener.onADError(100166);
                    }
                }

                @Override
                public void onAdShowStart() {
                    LogUtil.info("galtedor_SPI", "ks onAdShowStart");
                    // Prices are recomputed at exposure time from the ad's current ECPM and the
                    // request's rates, not reused from the load callback.
                    int price1 = getEcpmPrice(ksSplashScreenAd);
                    int price2 = getDiscountedPrice(ksSplashScreenAd);
                    int price3 = getSettlementPrice(ksSplashScreenAd);
                    int price4 = getSafeEcpm(ksSplashScreenAd);
                    int price5 = getDiscountedPrice(ksSplashScreenAd);
                    AdPriceInfo priceInfo = buildPriceInfo(price1, price2, price3, price4, price5);
                    if (KsSplashAdapter.this.listener != null && ksSplashScreenAd != null) {
                        KsSplashAdapter.this.listener.onADExposure(priceInfo, buildBidResult());
                    }
                    // Exposure is reported to AdReporter even when the listener is gone, and
                    // onADPresent comes after the exposure event.
                    AdReporter.reportExposure(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, priceInfo);
                    if (KsSplashAdapter.this.listener != null) {
                        KsSplashAdapter.this.listener.onADPresent();
                    }
                }

                @Override
                public void onSkippedAd() {
                    LogUtil.info("galtedor_SPI", "ks onSkippedAd");
                    if (KsSplashAdapter.this.listener != null) {
                        KsSplashAdapter.this.listener.onClose();
                    }
                }
            };
            // getView receives the adapter's stored context, which destroy sets to null.
            View splashView = ksSplashScreenAd.getView(this.context, interactionListener);
            try {
                // Clearing the container first leaves the splash view as its only child.
                viewGroup.removeAllViews();
                viewGroup.addView(splashView);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onADError(100166);
                }
            }
        } catch (Exception e) {
            LogUtil.error("galtedor_SPI", "ks request load ad 1", e);
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    @Override
    public void loadAd(final AdConfig request, SplashAdListener listener) {
        // These fields are overwritten before the availability check, so even a 100162 failure
        // leaves this request and listener in place.
        context = request.getContext();
        this.listener = listener;
        this.request = request;
        if (SdkSwitch.isKsAvailable()) {
            try {
                this.sceneType = request.getSequence();
                this.unitId = request.getAdId();
                this.sourceId = request.getAppId();
                this.channelId = request.getPosId();
                final Context appContext = context.getApplicationContext();
                final int adType = request.getPriceType();
                // The SDK is initialised on each load with the request's app id and name, using
                // the application context.
                KsAdSDK.init(appContext, new SdkConfig.Builder()
                        .appId(request.getAppId())
                        .appName(request.getAppName())
                        .showNotification(true)
                        .build());
                // Start failures are swallowed so that a start problem does not block the load
                // request below.
                try {
                    KsAdSDK.start();
                } catch (Throwable ignored) {
                }
                // Any "L" characters in the position id are stripped before parsing, e.g. "12345L"
                // becomes 12345. A non-numeric id throws and ends in the outer catch as 100167.
                KsScene scene1 = new KsScene.Builder(Long.valueOf(request.getPosId().replace("L", ""))).build();
                KsLoadManager mLoadManager = KsAdSDK.getLoadManager();
                mLoadManager.loadSplashScreenAd(scene1, new KsLoadManager.SplashScreenAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.info("galtedor_SPI", "onError code==" + code + " msg=" + msg);
                        if (KsSplashAdapter.this.listener != null) {
                            LogUtil.info("galtedor_SPI", "mListener ERROR_CODE_AD_ERROR");
                            KsSplashAdapter.this.listener.onADError(100167);
                        }
                    }

                    @Override
                    public void onRequestResult(int adNumber) {

                    }

                    @Override
                    public void onSplashScreenAdLoad(@NonNull final KsSplashScreenAd ad) {//此处为ad加载成功的回调
                        try {
                            // A new request id is made for each loaded ad before any report, so
                            // every report about this ad shares it.
                            requestId = IdGenerator.generate();
                            // the loaded ad stays valid for 30 minutes
                            long expiredTime = SystemClock.elapsedRealtime() + 1800 * 1000;
                            // price1 is the ECPM, with the default price used when the SDK gives
                            // less than 1; only price1 is compared with the floor.
                            int price1 = getEcpmPrice(ad);
                            int price2 = getDiscountedPrice(ad);
                            int price3 = getSettlementPrice(ad);
                            int price4 = getSafeEcpm(ad);
                            int price5 = getDiscountedPrice(ad);
                            AdPriceInfo priceInfo = buildPriceInfo(price1, price2, price3, price4, price5);
                            MhExtSdk.logi("galtedor_SPI", "filP=" + request.getFloorPrice());
                            MhExtSdk.logi("galtedor_SPI", "ks type=" + request.getPriceType() + " p1=" + price1 + " p2=" + price2 + " p3=" + price3);
                            boolean success = false;
                            if (request.getFloorPrice() > 0) {
                                // Checked before the floor comparison, so a type-1 ad whose ECPM
                                // and default are both below 1 is reported with reason 5 rather
                                // than as a plain floor miss.
                                if (isInvalidPrice(ad)) {
                                    LogUtil.info("galtedor_SPI", "ks invalid fail");
                                    AdReporter.reportLoadFail(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, 5, adType, priceInfo);
                                    if (KsSplashAdapter.this.listener != null) {
                                        KsSplashAdapter.this.listener.onADError(100176);
                                    }
                                    // A rejected ad is also reported back to the SDK as not shown.
                                    reportExposureFailed(ad, 0);
                                } else if (price1 >= request.getFloorPrice()) {
                                    LogUtil.info("galtedor_SPI", "ks  final price bidding success");
                                    AdReporter.reportLoadSuccess(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, 2, adType, priceInfo);
                                    splashAd = ad;
                                    if (KsSplashAdapter.this.listener != null) {
                                        KsSplashAdapter.this.listener.onADLoaded(expiredTime);
                                    }
                                    success = true;
                                } else {
                                    LogUtil.info("galtedor_SPI", "ks  final price load bidding fail");
                                    AdReporter.reportLoadFail(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, 1, adType, priceInfo);
                                    if (KsSplashAdapter.this.listener != null) {
                                        KsSplashAdapter.this.listener.onADError(100176);
                                    }
                                    reportExposureFailed(ad, 0);
                                }
                            } else {
                                // Without a positive floor, each loaded ad is accepted and
                                // reported with reason 1.
                                LogUtil.info("galtedor_SPI", "ks no final price load success");
                                AdReporter.reportLoadSuccess(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, 1, adType, priceInfo);
                                splashAd = ad;
                                if (KsSplashAdapter.this.listener != null) {
                                    KsSplashAdapter.this.listener.onADLoaded(expiredTime);
                                }
                                success = true;
                            }
                            if (success) {
                                splashAd = ad;
                            }
                        } catch (Exception e) {
                            LogUtil.error("galtedor_SPI", "ks request load ad 2", e);
                            // A failure inside this callback is reported with reason 6 and no
                            // price info, and reaches the listener as 100168.
                            AdReporter.reportLoadFail(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, 6, adType, null);
                            if (KsSplashAdapter.this.listener != null) {
                                KsSplashAdapter.this.listener.onADError(100168);
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                // Any Throwable from init, scene building or the load call maps to 100167, the
                // same code the SDK's load error gets.
                LogUtil.error("galtedor_SPI", "ks init load ad ", e);
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        } else {
            // When SdkSwitch reports KsAdSDK unavailable, no SDK call is made and the listener
            // gets 100162.
            LogUtil.info("galtedor_SPI", "getAd, ks aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
        }
    }

    @Override
    public void onStart() {
        // Uses the ids cached by loadAd; before any load they are null or 0.
        AdReporter.reportStart(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId);
    }

    @Override
    public int getBidPrice() {
        // The bid price depends on the request's price type, as resolved by getPriceByMode.
        return getPriceByMode(splashAd);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId);
    }

    @Override
    public void onFailure() {
        try {
            // With a loaded ad the failure report carries full price info; otherwise the overload
            // without prices is used.
            if (splashAd != null) {
                int price1 = getEcpmPrice(splashAd);
                int price2 = getPriceByMode(splashAd);
                int price3 = getSettlementPrice(splashAd);
                int price4 = getSafeEcpm(splashAd);
                int price5 = getDiscountedPrice(splashAd);
                AdPriceInfo priceInfo = buildPriceInfo(price1, price2, price3, price4, price5);
                AdReporter.reportFailure(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId, priceInfo);
            } else {
                AdReporter.reportFailure(context, sceneType, unitId, 1, 2, sourceId, channelId, requestId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Request-derived fields stay at their defaults after destroy has set request to null.
     */
    private AdPriceInfo buildPriceInfo(int priceHF, int priceAhead, int priceF, int priceSSP, int discountPrice) {
        AdPriceInfo priceInfo = new AdPriceInfo();
        if (request != null) {
            priceInfo.floorPrice = request.getFloorPrice();
            priceInfo.defaultPrice = request.getDefaultPrice();
            priceInfo.fixedPrice = request.getFixedPrice();
            priceInfo.priceType = request.getPriceType();
            priceInfo.discountRate = request.getDiscountRate();
        }
        // p1 to p5 keep the order the callers pass them in, and callers differ in what they put in
        // p2.
        priceInfo.p1 = priceHF;
        priceInfo.p2 = priceAhead;
        priceInfo.p3 = priceF;
        priceInfo.p4 = priceSSP;
        priceInfo.p5 = discountPrice;
        return priceInfo;
    }


    @Override
    public void reportBidFail() {
        try {
            // getSafeEcpm is the raw ECPM without the default substitution, so only an ad the SDK
            // priced above 0 gets a loss report.
            if (getSafeEcpm(splashAd) > 0) {
                LogUtil.info("galtedor_SPI", "ks bidFail ");
                reportExposureFailed(splashAd, 1);
            } else {
                LogUtil.debug("galtedor_SPI", "ks bidFail not need");
            }
        } catch (Throwable ignored) {
        }
    }


    @Override
    public void sendLossNotification(int price, int reason) {
        try {
            // The price and reason arguments are only logged; the loss report sent to the SDK uses
            // a win price derived from the ad itself.
            if (getSafeEcpm(splashAd) > 0) {
                LogUtil.info("galtedor_SPI", "ks sendLossNotification price=" + price + " reason=" + reason);
                reportExposureFailed(splashAd, 1);
            } else {
                LogUtil.debug("galtedor_SPI", "ks sendLossNotification not need");
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void sendWinNotification(int price) {
        try {
            if (splashAd != null) {
                // The SDK is given the ad's own raw ECPM as the winning bid, not the price
                // argument, which is only logged.
                int winPrice = getSafeEcpm(splashAd);
                if (winPrice > 0) {
                    LogUtil.info("galtedor_SPI", "ks sendWinNotification price=" + price);
                    splashAd.setBidEcpm(winPrice);
                } else {
                    LogUtil.debug("galtedor_SPI", "ks sendWinNotification not need");
                }
            } else {
                LogUtil.debug("galtedor_SPI", "ks sendWinNotification ad is null");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void show(ViewGroup viewGroup, View maskView) {
        try {
            // A missing ad or container is reported as 100166 without touching the view hierarchy.
            if (splashAd == null) {
                if (listener != null) {
                    listener.onADError(100166);
                }
                return;
            }
            if (viewGroup == null) {
                if (listener != null) {
                    listener.onADError(100166);
                }
                return;
            }
            // The mask view is hidden before the splash view is added.
            if (maskView != null) {
                try {
                    maskView.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
            showSplashView(viewGroup, splashAd);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onADError(100166);
            }
        }

    }

    @Override
    public int getPrice() {
        // Returns the discounted ECPM whatever the price type, e.g. ECPM 1000 with a normalised
        // discount of 0.2 gives 800.
        return getDiscountedPrice(splashAd);
    }

    /**
     * The winEcpm parameter is not used; the win price is computed from the ad passed in.
     */
    private void reportExposureFailed(KsSplashScreenAd ksSplashScreenAd, int winEcpm) {
        try {
            if (ksSplashScreenAd != null) {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                // The win price is getWinEcpm's scaled ECPM; failures while building or sending
                // the report are swallowed.
                adExposureFailedReason.setWinEcpm(getWinEcpm(ksSplashScreenAd));
                ksSplashScreenAd.reportAdExposureFailed(2, adExposureFailedReason);
            }
        } catch (Throwable ignored) {

        }
    }

    private int getWinEcpm(KsSplashScreenAd ad) {
        // Scales the default-substituted ECPM by PriceUtil.randomMultiplier and truncates it to an
        // int, e.g. a multiplier of 1.1 on 1000 gives 1100.
        return (int) (PriceUtil.randomMultiplier() * getEcpmPrice(ad));
    }

    private int getPriceByMode(KsSplashScreenAd ksSplashScreenAd) {
        try {
            // Type 0 gives -1, type 1 the discounted ECPM and type 2 the fixed price. Any other
            // type, or a null request after destroy, gives 0.
            if (request.getPriceType() == 0) {
                return -1;
            } else if (request.getPriceType() == 1) {
                return getDiscountedPrice(ksSplashScreenAd);
            } else if (request.getPriceType() == 2) {
                return request.getFixedPrice();
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    private AdInfo buildBidResult() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 2;
        adInfo.adType = 1;
        adInfo.requestId = getRequestId();
        adInfo.appId = sourceId;
        adInfo.posId = channelId;
        adInfo.adId = unitId;
        return adInfo;
    }

    private int getEcpmPrice(KsSplashScreenAd ksSplashScreenAd) {
        if (ksSplashScreenAd != null) {
            try {
                int price = ksSplashScreenAd.getECPM();
                // An ECPM below 1 is replaced by the request's default price. A throwing call,
                // including a null request after destroy, yields 0.
                if (price < 1) {
                    return request.getDefaultPrice();
                }
                return price;
            } catch (Exception ignored) {
                return 0;
            }
        }
        return 0;
    }

    private int getDiscountedPrice(KsSplashScreenAd ksSplashScreenAd) {
        try {
            int price1 = getEcpmPrice(ksSplashScreenAd);
            // PriceUtil normalises the discount rate, which is then applied as (1 - rate) times
            // price1, truncated and clamped at 0; e.g. price1 1000 and a normalised 0.25 give 750.
            float def = PriceUtil.normalizeRatio(request.getDiscountRate());
            return Math.max((int) ((1.0f - def) * price1), 0);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private int getSafeEcpm(KsSplashScreenAd ksSplashScreenAd) {
        // Unlike getEcpmPrice this never falls back to the default price, so it shows whether the
        // SDK itself priced the ad.
        if (ksSplashScreenAd != null) {
            try {
                return ksSplashScreenAd.getECPM();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    private int getSettlementPrice(KsSplashScreenAd ksSplashScreenAd) {
        try {
            // Types 0 and 2 both settle at the fixed price, type 1 settles at the discounted ECPM,
            // and other types give 0.
            if (request.getPriceType() == 0) {
                return request.getFixedPrice();
            } else if (request.getPriceType() == 1) {
                return getDiscountedPrice(ksSplashScreenAd);
            } else if (request.getPriceType() == 2) {
                return request.getFixedPrice();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private boolean isInvalidPrice(KsSplashScreenAd ksSplashScreenAd) {
        try {
            // Only pricing type 1 can mark an ad invalid, and only when even the default fallback
            // leaves the price below 1.
            if (request.getPriceType() == 1) {
                int price = getEcpmPrice(ksSplashScreenAd);
                return price < 1;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void destroy() {
        // Clears the listener, the context and the request's context but keeps splashAd and the
        // cached ids. Later reports still run with those ids, while price helpers that need the
        // request return 0.
        listener = null;
        context = null;
        if (request != null) {
            request.setContext(null);
        }
        request = null;
    }


}
