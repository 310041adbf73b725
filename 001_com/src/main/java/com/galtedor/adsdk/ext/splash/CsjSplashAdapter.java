/*
 * Wraps the splash ad library's CSJSplashAd behind the SplashAdapter interface, so a caller can
 * load, price, show and release one splash ad. loadAd stores the config and listener, initializes
 * the library, and requests a preloaded splash. When the ad arrives, the load callback compares
 * the config-derived prices with the captured floor and either keeps the ad or reports a load
 * failure. show later draws the kept ad into a container. Every price value comes from the stored
 * AdConfig through a few private getters, and each report (load, exposure, click, failure) carries
 * the same five values in an AdPriceInfo. loadAd must run before show, and destroy clears the
 * listener, context and config, so callbacks that arrive later reach no listener.
 */
package com.galtedor.adsdk.ext.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.CsjSdkManager;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

public class CsjSplashAdapter implements SplashAdapter {
    private com.galtedor.adsdk.ext.base.AdConfig adConfig;
    private Context context;
    private CSJSplashAd csjSplashAd;
    private SplashAdListener listener;
    /**
     * Copied from the config in loadAd. The values are passed unchanged to every AdReporter call.
     */
    private int adSequence = 0;
    private String slotId = null;
    /**
     * Holds the config's app id, despite its name. buildClickInfo writes it back as appId.
     */
    private String adSource = null;
    /**
     * Holds the config's pos id, which loadAd also uses as the AdSlot code id. buildClickInfo
     * returns it as posId.
     */
    private String sessionId = null;
    /**
     * Stays null until a load succeeds; onSplashLoadSuccess then sets a fresh id before any
     * pricing or reporting. Reports sent earlier, such as onStart, carry null.
     */
    private String requestId = null;

    @Override
    public int getBidPrice() {
        // The bid price depends on the price type, so it can be -1, 0, the fixed price or the
        // discounted price.
        return resolveCompetitorPrice();
    }

    @Override
    public int getPrice() {
        return getDiscountedPrice();
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public void reportBidFail() {
        LogUtil.info("adext_SPI", "csj bidFail");
    }

    @Override
    public void onStart() {
        // The constants 1 and 5 passed to every AdReporter call are the same pair that
        // buildClickInfo stores as adType and platform.
        AdReporter.reportStart(this.context, this.adSequence, this.slotId, 1, 5, this.adSource, this.sessionId, this.requestId);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(this.context, this.adSequence, this.slotId, 1, 5, this.adSource, this.sessionId, this.requestId);
    }

    @Override
    public void onFailure() {
        try {
            // Any exception while building or sending the failure report is swallowed, so
            // onFailure never throws.
            com.galtedor.adsdk.ext.model.AdPriceInfo report = buildReportInfo(getFloorPrice(), resolveCompetitorPrice(), getWinPrice(), getDefaultPrice(), getDiscountedPrice());
            AdReporter.reportFailure(this.context, this.adSequence, this.slotId, 1, 5, this.adSource, this.sessionId, this.requestId, report);
        } catch (Exception e) {
        }
    }

    /**
     * The AdPriceInfo fields floorPrice, defaultPrice, fixedPrice, priceType and discountRate come
     * straight from the config and are set only when it is non-null. The derived values go into p1
     * to p5 in the order competitor, floor, win, default, discounted, which is not the parameter
     * order.
     */
    private com.galtedor.adsdk.ext.model.AdPriceInfo buildReportInfo(int floorPrice, int competitorPrice, int winPrice, int defaultPrice, int discountedPrice) {
        com.galtedor.adsdk.ext.model.AdPriceInfo adPriceInfo = new com.galtedor.adsdk.ext.model.AdPriceInfo();
        if (this.adConfig != null) {
            adPriceInfo.floorPrice = this.adConfig.getFloorPrice();
            adPriceInfo.defaultPrice = this.adConfig.getDefaultPrice();
            adPriceInfo.fixedPrice = this.adConfig.getFixedPrice();
            adPriceInfo.priceType = this.adConfig.getPriceType();
            adPriceInfo.discountRate = this.adConfig.getDiscountRate();
        }
        adPriceInfo.p1 = competitorPrice;
        adPriceInfo.p2 = floorPrice;
        adPriceInfo.p3 = winPrice;
        adPriceInfo.p4 = defaultPrice;
        adPriceInfo.p5 = discountedPrice;
        return adPriceInfo;
    }

    /**
     * Maps the price type as follows: 0 gives -1, 1 gives the discounted price, 2 gives the fixed
     * price, and any other type gives 0. With a null config, the NullPointerException is caught
     * and the result is 0.
     */
    private int resolveCompetitorPrice() {
        try {
            if (this.adConfig.getPriceType() == 0) {
                return -1;
            }
            if (this.adConfig.getPriceType() == 1) {
                return getDiscountedPrice();
            }
            if (this.adConfig.getPriceType() == 2) {
                return this.adConfig.getFixedPrice();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private int getDefaultPrice() {
        return 0;
    }

    /**
     * Returns the config's default price rather than its floor price. The load check compares this
     * value against the config's getFloorPrice. With a null config, the result is 0.
     */
    private int getFloorPrice() {
        if (this.adConfig != null) {
            return this.adConfig.getDefaultPrice();
        }
        return 0;
    }

    private int getDiscountedPrice() {
        try {
            // The float result is truncated and then clamped at 0. For example, a floor of 1000
            // with a normalized ratio of 0.2 gives 800. A floor of 999 with a ratio of 0.1 gives
            // 899.1, which becomes 899. A ratio above 1 would go negative and becomes 0. With a
            // null config, getDiscountRate throws, and the catch returns 0.
            return Math.max((int) (((float) getFloorPrice()) * (1.0f - PriceUtil.normalizeRatio(this.adConfig.getDiscountRate()))), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * This mapping differs from resolveCompetitorPrice only for type 0, which here yields the
     * fixed price instead of -1.
     */
    private int getWinPrice() {
        try {
            if (this.adConfig.getPriceType() == 0) {
                return this.adConfig.getFixedPrice();
            }
            if (this.adConfig.getPriceType() == 1) {
                return getDiscountedPrice();
            }
            if (this.adConfig.getPriceType() == 2) {
                return this.adConfig.getFixedPrice();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A bid is invalid only for price type 1 with a floor (the config default price) below 1,
     * where the discounted price would be 0. With a null config, the result is false.
     */
    private boolean isInvalidBid() {
        try {
            return this.adConfig.getPriceType() == 1 && getFloorPrice() < 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the ad identity from the fields copied in loadAd, so it is meaningful only after
     * loadAd has run.
     */
    private com.galtedor.adsdk.ext.model.AdInfo buildClickInfo() {
        com.galtedor.adsdk.ext.model.AdInfo adInfo = new com.galtedor.adsdk.ext.model.AdInfo();
        adInfo.platform = 5;
        adInfo.adType = 1;
        adInfo.requestId = getRequestId();
        adInfo.appId = this.adSource;
        adInfo.posId = this.sessionId;
        adInfo.adId = this.slotId;
        return adInfo;
    }

    @Override
    public void sendWinNotification(int price) {
        LogUtil.info("adext_SPI", "csj sendWinNotification price=" + price);
    }

    @Override
    public void sendLossNotification(int winPrice, int reason) {
        LogUtil.info("adext_SPI", "csj sendWinNotification price=" + winPrice + " reason=" + reason);
    }

    /**
     * The loaded csjSplashAd is not cleared here. Library callbacks that arrive later find a null
     * listener and skip their listener calls.
     */
    @Override
    public void destroy() {
        LogUtil.info("adext_SPI", "csj destroy");
        this.listener = null;
        this.context = null;
        // Detaches the context from the config as well, so the config no longer holds it after
        // this adapter drops the config.
        if (this.adConfig != null) {
            this.adConfig.setContext(null);
        }
        this.adConfig = null;
    }

    /**
     * Needs a successful load first: csjSplashAd is set only when the load callback accepts the
     * ad. Otherwise, or with a null container, the listener receives 100166.
     */
    @Override
    public void show(ViewGroup viewGroup, View view) {
        MhExtSdk.logi("adext_SPI", "showAd ");
        if (this.csjSplashAd == null) {
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
            return;
        }
        if (viewGroup == null) {
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
            return;
        }
        try {
            // Hides the view passed in before the splash is drawn. A failure to hide it is
            // ignored, so showing still proceeds.
            if (view != null) {
                try {
                    view.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            // Clears the container so that the splash view is the only child.
            viewGroup.removeAllViews();
            this.csjSplashAd.showSplashView(viewGroup);
        } catch (Throwable t) {
            t.printStackTrace();
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
        }
    }

    @Override
    public void loadAd(com.galtedor.adsdk.ext.base.AdConfig adConfig, SplashAdListener splashAdListener) {
        // These assignments happen before the availability check, so the error callbacks below can
        // reach the listener. adConfig must be non-null, because getContext is called outside any
        // try.
        this.context = adConfig.getContext();
        this.listener = splashAdListener;
        this.adConfig = adConfig;
        if (SdkSwitch.isCsjAvailable()) {
            LogUtil.info("adext_SPI", "getAd, csj aar ok");
            try {
                // Any failure from this point to the load request, including library init, is
                // caught below and reported as 100167.
                this.adSequence = adConfig.getSequence();
                this.slotId = this.adConfig.getAdId();
                this.adSource = adConfig.getAppId();
                this.sessionId = adConfig.getPosId();
                // The library is initialized and started with the application context, while
                // createAdNative receives the original context.
                Context applicationContext = this.context.getApplicationContext();
                CsjSdkManager.init(applicationContext, this.adConfig.getAppId(), this.adConfig.getAppName());
                CsjSdkManager.start(applicationContext);
                TTAdNative adNative = CsjSdkManager.getAdManager().createAdNative(this.context);
                // Requests a preload with deep links enabled and a 1080x1920 image size. The
                // slot's code id is the config's pos id.
                AdSlot adSlot = new AdSlot.Builder().setCodeId(this.adConfig.getPosId()).setSupportDeepLink(true).setAdLoadType(TTAdLoadType.PRELOAD).setImageAcceptedSize(1080, 1920).build();
                // This listener is attached to the ad only in onSplashRenderSuccess. Show, click
                // and close events therefore reach the adapter only after an accepted ad has
                // rendered.
                CSJSplashAd.SplashAdListener interactionListener = new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        LogUtil.info("adext_SPI", "csj  onAdClicked");
                        try {
                            // The listener call and the click report sit in separate try blocks,
                            // so an exception thrown by the listener does not stop the report.
                            if (CsjSplashAdapter.this.listener != null) {
                                CsjSplashAdapter.this.listener.onADClicked(CsjSplashAdapter.this.buildClickInfo());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            com.galtedor.adsdk.ext.model.AdPriceInfo priceInfo = CsjSplashAdapter.this.buildReportInfo(CsjSplashAdapter.this.getFloorPrice(), CsjSplashAdapter.this.resolveCompetitorPrice(), CsjSplashAdapter.this.getWinPrice(), CsjSplashAdapter.this.getDefaultPrice(), CsjSplashAdapter.this.getDiscountedPrice());
                            AdReporter.reportClick(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, priceInfo);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        LogUtil.info("adext_SPI", "csj onAdShow");
                        try {
                            int floorPrice = CsjSplashAdapter.this.getFloorPrice();
                            int resolveCompetitorPrice = CsjSplashAdapter.this.resolveCompetitorPrice();
                            int winPrice = CsjSplashAdapter.this.getWinPrice();
                            int defaultPrice = CsjSplashAdapter.this.getDefaultPrice();
                            int discountedPrice = CsjSplashAdapter.this.getDiscountedPrice();
                            com.galtedor.adsdk.ext.model.AdPriceInfo buildReportInfo = CsjSplashAdapter.this.buildReportInfo(floorPrice, resolveCompetitorPrice, winPrice, defaultPrice, discountedPrice);
                            AdReporter.reportExposure(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, buildReportInfo);
                            if (CsjSplashAdapter.this.listener != null) {
                                // onADExposure is called before onADPresent. Each call checks the
                                // listener again, because the listener may be cleared in between.
                                CsjSplashAdapter.this.listener.onADExposure(buildReportInfo, CsjSplashAdapter.this.buildClickInfo());
                            }
                            if (CsjSplashAdapter.this.listener != null) {
                                CsjSplashAdapter.this.listener.onADPresent();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        LogUtil.info("adext_SPI", "csj  onADDismissed");
                        // Closing forwards onClose only and sends no report.
                        if (CsjSplashAdapter.this.listener != null) {
                            CsjSplashAdapter.this.listener.onClose();
                        }
                    }
                };
                // The floor and price type are read once here for the callbacks. The price
                // getters, by contrast, reread the config each time.
                final int filterPrice = adConfig.getFloorPrice();
                int priceType = adConfig.getPriceType();
                // The 2000 passed after this listener is the load timeout in milliseconds for this
                // library's loadSplashAd.
                adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {
                        LogUtil.info("adext_SPI", "csj  onSplashLoadSuccess");
                        try {
                            // A null ad returns before the requestId is set, and no listener
                            // callback fires.
                            if (ad == null) {
                                LogUtil.info("adext_SPI", "csj onSplashAdLoad, ad == null");
                                return;
                            }
                            CsjSplashAdapter.this.requestId = IdGenerator.generate();
                            int floorPrice = CsjSplashAdapter.this.getFloorPrice();
                            int resolveCompetitorPrice = CsjSplashAdapter.this.resolveCompetitorPrice();
                            int winPrice = CsjSplashAdapter.this.getWinPrice();
                            int defaultPrice = CsjSplashAdapter.this.getDefaultPrice();
                            int discountedPrice = CsjSplashAdapter.this.getDiscountedPrice();
                            com.galtedor.adsdk.ext.model.AdPriceInfo buildReportInfo = CsjSplashAdapter.this.buildReportInfo(floorPrice, resolveCompetitorPrice, winPrice, defaultPrice, discountedPrice);
                            MhExtSdk.logi("adext_SPI", "filP=" + filterPrice);
                            MhExtSdk.logi("adext_SPI", "csj type=" + priceType + " p1=" + floorPrice + " p2=" + resolveCompetitorPrice + " p3=" + winPrice);
                            // Price filtering applies only when the captured floor is positive.
                            // Otherwise the ad is accepted and reportLoadSuccess gets code 1, as
                            // opposed to 2 on the filtered path.
                            if (filterPrice > 0) {
                                // An invalid bid is rejected with load-fail code 5, ahead of the
                                // floor comparison.
                                if (CsjSplashAdapter.this.isInvalidBid()) {
                                    LogUtil.info("adext_SPI", "csj invalid fail");
                                    AdReporter.reportLoadFail(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, 5, priceType, buildReportInfo);
                                    if (CsjSplashAdapter.this.listener != null) {
                                        CsjSplashAdapter.this.listener.onADError(100176);
                                        return;
                                    }
                                    return;
                                } else if (floorPrice < filterPrice) {
                                    LogUtil.info("adext_SPI", "csj bid fail");
                                    AdReporter.reportLoadFail(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, 1, priceType, buildReportInfo);
                                    if (CsjSplashAdapter.this.listener != null) {
                                        CsjSplashAdapter.this.listener.onADError(100176);
                                        return;
                                    }
                                    return;
                                } else {
                                    LogUtil.info("adext_SPI", "csj  final price bidding success");
                                    CsjSplashAdapter.this.setSplashAd(ad);
                                    AdReporter.reportLoadSuccess(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, 2, priceType, buildReportInfo);
                                    if (CsjSplashAdapter.this.listener != null) {
                                        // loaded ad stays valid for 30 minutes
                                        CsjSplashAdapter.this.listener.onADLoaded(SystemClock.elapsedRealtime() + 1800000);
                                        return;
                                    }
                                    return;
                                }
                            }
                            // Reached only when filterPrice is 0 or negative.
                            LogUtil.info("adext_SPI", "csj no final price load success");
                            CsjSplashAdapter.this.setSplashAd(ad);
                            AdReporter.reportLoadSuccess(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, 1, priceType, buildReportInfo);
                            if (CsjSplashAdapter.this.listener != null) {
                                // elapsedRealtime is monotonic and keeps counting during sleep, so
                                // this deadline does not shift if the wall clock changes.
                                CsjSplashAdapter.this.listener.onADLoaded(SystemClock.elapsedRealtime() + 1800000);
                            }
                        } catch (Exception e) {
                            // This path sends a load-fail report with code 6 and no price info.
                            // The listener receives 100168, unlike the 100167 used for a library
                            // load failure.
                            LogUtil.error("adext_SPI", "csj load Exception", e);
                            AdReporter.reportLoadFail(CsjSplashAdapter.this.context, CsjSplashAdapter.this.adSequence, CsjSplashAdapter.this.slotId, 1, 5, CsjSplashAdapter.this.adSource, CsjSplashAdapter.this.sessionId, CsjSplashAdapter.this.requestId, 6, priceType, null);
                            if (CsjSplashAdapter.this.listener != null) {
                                CsjSplashAdapter.this.listener.onADError(100168);
                            }
                        }
                    }

                    // The listener is notified before the error details are logged, and a null
                    // error only skips the log.
                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        LogUtil.info("adext_SPI", "csj  onSplashLoadFail");
                        try {
                            if (CsjSplashAdapter.this.listener != null) {
                                CsjSplashAdapter.this.listener.onADError(100167);
                            }
                            if (error != null) {
                                LogUtil.info("adext_SPI", "csj onError, code: " + error.getCode() + "  msg=" + error.getMsg());
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Attaches the interaction listener only if the load callback stored the ad.
                    // An ad rejected on price stays unattached.
                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        LogUtil.info("adext_SPI", "csj  onSplashRenderSuccess");
                        try {
                            if (CsjSplashAdapter.this.csjSplashAd != null) {
                                CsjSplashAdapter.this.csjSplashAd.setSplashAdListener(interactionListener);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // A render failure is only logged, so the listener receives no callback for
                    // it.
                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                        LogUtil.info("adext_SPI", "csj  onSplashRenderFail");
                    }
                }, 2000);
            } catch (Throwable t) {
                LogUtil.error("adext_SPI", "csj init load ad ", t);
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        } else {
            LogUtil.info("adext_SPI", "getAd, csj aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
        }
    }

    /**
     * Stores the accepted ad that show later draws. Only the load-success paths call this.
     */
    private void setSplashAd(CSJSplashAd ad) {
        try {
            this.csjSplashAd = ad;
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.error("adext_SPI", "csj error", t);
        }
    }
}
