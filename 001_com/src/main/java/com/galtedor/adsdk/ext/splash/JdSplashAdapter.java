/*
 * Adapts a JADSplash splash ad to the SplashAdapter interface. loadAd configures and requests the
 * ad; the SDK callbacks then price-check and store the rendered view, and show later places that
 * view into the caller's container. Each SDK event is forwarded to the SplashAdListener. Render,
 * exposure and click are also reported through AdReporter, with an AdPriceInfo built by the
 * private price helpers. Those helpers read the shared adParams and jdSplash fields, so loadAd
 * must run before show or any price query, and destroy clears the references they rely on.
 */
package com.galtedor.adsdk.ext.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.splash.JADSplash;
import com.jd.ad.sdk.splash.JADSplashCountDownListener;
import com.jd.ad.sdk.splash.JADSplashListener;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.init.AdRecorder;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.DensityUtils;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.lang.ref.WeakReference;

/**
 * Holds state for one splash request: loadAd fills the fields and the anonymous SDK listener reads
 * them later, so one instance serves a single ad at a time.
 */
public class JdSplashAdapter implements SplashAdapter {
    private Context context;
    private SplashAdListener listener;
    private AdConfig adParams;

    /**
     * Weak so that the adapter alone does not keep the rendered view alive; show treats a cleared
     * reference the same as having no ad.
     */
    private WeakReference<View> adView;
    /**
     * Set only in onRenderSuccess, so reports sent before the ad renders, for example from
     * onStart, carry a null id.
     */
    private String requestToken;
    private String bidId;
    private String adId;
    private String placementId;
    /**
     * Copied from adParams.getSequence() and passed as the second argument of every AdReporter
     * call.
     */
    private int bidType = 0;
    /**
     * Created in loadAd. destroy releases it but leaves the field set, so later price helpers may
     * still call into it inside their try blocks.
     */
    private JADSplash jdSplash;

    /**
     * Gathers the configured pricing from adParams and the five computed prices into one report
     * object; when adParams is null the configured fields keep their defaults. Callers choose
     * which helper fills each slot: slot two gets the discounted price on render, but the auction
     * price on exposure, click and failure.
     */
    private AdPriceInfo buildReportInfo(int adFinalPrice, int adSettlePrice, int bidFloorPrice, int ruleFinalPrice, int fullReportPrice) {
        AdPriceInfo info = new AdPriceInfo();
        if (adParams != null) {
            info.floorPrice = adParams.getFloorPrice();
            info.defaultPrice = adParams.getDefaultPrice();
            info.fixedPrice = adParams.getFixedPrice();
            info.priceType = adParams.getPriceType();
            info.discountRate = adParams.getDiscountRate();

        }
        info.p1 = adFinalPrice;
        info.p2 = adSettlePrice;
        info.p3 = bidFloorPrice;
        info.p4 = ruleFinalPrice;
        info.p5 = fullReportPrice;
        return info;
    }

    /**
     * Only a non-null view replaces the stored reference; a null view leaves any earlier one in
     * place.
     */
    private void saveRenderedView(View expressView) {
        try {
            if (expressView != null) {
                adView = new WeakReference<>(expressView);
            }
        } catch (Exception e) {
            LogUtil.error("acmeads_SPIExp", "jd loadSuccess error", e);
        }
    }

    /**
     * Returns the raw SDK price without the default-price fallback that getFinalPrice applies; any
     * exception yields 0.
     */
    private int getJdPrice() {
        try {
            if (jdSplash != null) {
                return jdSplash.getJADExtra().getPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Maps the settle type to the price sent in exposure, click and failure reports: type 0 gives
     * -1, type 1 gives the discounted final price, and type 2 gives the configured bid price. Any
     * other type, or an exception (including a null adParams after destroy), gives 0.
     */
    private int getAuctionPrice() {
        try {
            if (adParams.getPriceType() == 0) {
                return -1;
            }

            if (adParams.getPriceType() == 1) {
                return getDiscountedPrice();
            }

            if (adParams.getPriceType() == 2) {
                return adParams.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }


    /**
     * Uses the SDK price when it is at least 1, otherwise the configured default price: an SDK
     * price of 0 with a default of 600 gives 600, and a price of 450 gives 450. Without a loaded
     * jdSplash, or on an exception, it returns 0.
     */
    private int getFinalPrice() {
        try {
            if (jdSplash != null) {
                int ruleFinalPrice = jdSplash.getJADExtra().getPrice();
                return ruleFinalPrice < 1 ? adParams.getDefaultPrice() : ruleFinalPrice;
            }
        } catch (Exception e) {

        }

        return 0;
    }

    /**
     * Applies the normalized discount rate to getFinalPrice and truncates toward zero; an
     * exception leaves the result at 0.
     */
    private int getDiscountedPrice() {

        int discountedPrice = 0;
        try {
            int dealPrice = getFinalPrice();
            // If normalizeRatio yields 0.2, a final price of 1000 gives (int)(1000 * 0.8) = 800. A
            // ratio above 1 would make the product negative, which Math.max clamps to 0.
            discountedPrice = Math.max((int) (dealPrice * (1 - PriceUtil.normalizeRatio(adParams.getDiscountRate()))), 0);
        } catch (Exception e) {

        }
        return discountedPrice;
    }

    /**
     * Builds the ad identity passed to the listener on exposure and click; its requestId is null
     * until the ad has rendered.
     */
    private AdInfo buildAdInfo() {
        AdInfo info = new AdInfo();
        info.platform = 3;
        info.adType = 1;
        info.requestId = getRequestId();
        info.appId = adId;
        info.posId = placementId;
        info.adId = bidId;
        return info;
    }

    /**
     * Picks the floor reported in slot three: types 0 and 2 both give the fixed price, type 1
     * gives the discounted price, and any other type or an exception gives 0.
     */
    private int getBidFloor() {
        try {
            if (adParams.getPriceType() == 0) {
                return adParams.getFixedPrice();
            }

            if (adParams.getPriceType() == 1) {
                return getDiscountedPrice();
            }

            if (adParams.getPriceType() == 2) {
                return adParams.getFixedPrice();
            }

        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * True only for settle type 1 when getFinalPrice is below 1. Because of the default-price
     * fallback, that means both the SDK price and the default price are below 1, or the price
     * could not be read.
     */
    private boolean isPriceInvalid() {
        try {
            if (adParams.getPriceType() == 1) {
                if (getFinalPrice() < 1) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Releases the SDK object and drops the listener, context and config, so later callbacks no
     * longer reach the caller. Exceptions are printed and ignored, so destroy can be called in any
     * state.
     */
    @Override
    public void destroy() {
        try {
            if (jdSplash != null) {
                LogUtil.info("acmeads_SPIExp", "jd destroy()");
                jdSplash.destroy();
            }

            adView = null;
            listener = null;
            context = null;
            if (adParams != null) {
                // Also cleared on the config object, so adParams no longer holds the context once
                // this adapter drops it.
                adParams.setContext(null);
            }

            adParams = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(ViewGroup container, View skipContainer) {
        // Each guard reports the same error code and returns without touching the container; the
        // error is delivered only while a listener is still set.
        if (jdSplash == null) {
            if (listener != null) {
                listener.onADError(100166);
                LogUtil.info("acmeads_SPIExp", "showAd mJdNativeAd == null");
            }
            return;
        }

        if (container == null) {
            if (listener != null) {
                listener.onADError(100166);
                LogUtil.info("acmeads_SPIExp", "showAd container == null");
            }
            return;
        }

        try {
            // No view is stored until onRenderSuccess passes its price checks, and the weak
            // reference may have been cleared, so both cases count as no ad.
            if (adView == null || adView.get() == null) {
                if (listener != null) {
                    listener.onADError(100166);
                    LogUtil.info("acmeads_SPIExp", "jd showAd ad is null");
                }

                return;
            }

            // Hiding the caller's skip view is best-effort; a failure there does not stop the ad
            // from showing.
            if (skipContainer != null) {

                try {
                    skipContainer.setVisibility(View.GONE);
                } catch (Exception ee) {
                }
            }

            View adRenderedView = adView.get();
            // Clears the container first so the ad is its only child. If the view is still
            // attached to another parent, addView throws and the catch below turns that into an ad
            // error.
            container.removeAllViews();
            container.addView(adRenderedView);
        } catch (Throwable e) {
            LogUtil.error("acmeads_SPIExp", "showAd jd", e);
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    /**
     * Stores the caller's config and listener, builds a JADSlot and starts the SDK load; results
     * arrive later through the anonymous listener. When the SDK is unavailable the call fails at
     * once and no SDK object is created.
     */
    @Override
    public void loadAd(AdConfig adParams, SplashAdListener listener) {

        // Assigned before the availability check, so getters and later reports see these values
        // even after the early return.
        this.context = adParams.getContext();
        this.listener = listener;
        this.adParams = adParams;
        this.adId = adParams.getAppId();
        this.placementId = adParams.getPosId();
        if (!SdkSwitch.isJdAvailable()) {
            LogUtil.info("acmeads_SPIExp", "getAd, gdt aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }

            return;
        }

        try {
            this.bidType = adParams.getSequence();
            bidId = this.adParams.getAdId();
            adId = adParams.getAppId();
            placementId = adParams.getPosId();
            // SDK initialization runs before each load. An exception here, or while building the
            // slot, reaches the outer catch and becomes a load error.
            AdRecorder.getInstance().initJdSdk(adParams);
            int filterPrice = adParams.getFloorPrice();
            int settleStrategy = adParams.getPriceType();
            int width = 0;
            int height = 0;
            // The configured pixel size is used only when both width and height are non-zero;
            // otherwise the screen size is used. Either way the values are converted to dp for the
            // slot.
            if (this.adParams.getWidth() != 0 && this.adParams.getHeight() != 0) {
                width = DensityUtils.px2dp(this.context, this.adParams.getWidth());
                height = DensityUtils.px2dp(this.context, this.adParams.getHeight());
            } else {
                width = DensityUtils.px2dp(this.context, DensityUtils.getScreenWidth(this.context));
                height = DensityUtils.px2dp(this.context, DensityUtils.getScreenHeight(this.context));
            }
            // The skip time is fixed at 5 for every request.
            JADSlot slot = new JADSlot.Builder()
                    .setSlotID(adParams.getSlotId())
                    .setSize(width, height)
                    .setSkipTime(5)
                    .build();
            jdSplash = new JADSplash(context, slot);
            jdSplash.loadAd(new JADSplashListener() {
                @Override
                public void onLoadSuccess() {
                    LogUtil.info("acmeads_SPIExp", "jd onLoadSuccess");
                    try {
                        if (jdSplash != null) {
                            // Attached only after a successful load. It reads the adapter's
                            // listener field on each tick, so ticks stop reaching the caller once
                            // destroy clears it.
                            jdSplash.setCountDownListener(new JADSplashCountDownListener() {
                                @Override
                                public void onCountdown(int exparation) {
                                    try {
                                        LogUtil.info("acmeads_SPIExp", "JD onCountdown exp " + exparation);
                                        if (JdSplashAdapter.this.listener != null) {
                                            // The SDK value is multiplied by 1000 before being
                                            // passed on, so 3 becomes 3000.
                                            JdSplashAdapter.this.listener.onADTick(exparation * 1000);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onRenderSuccess(View view) {
                    try {
                        // A fresh id is made on each render, and every later report for this ad
                        // uses it.
                        requestToken = IdGenerator.generate();
                        int finalPrice = getFinalPrice();
                        int settlePrice = getDiscountedPrice();
                        int bidFloorPrice = getBidFloor();
                        int ruleFinalPrice = getJdPrice();
                        int fullReportPrice = getDiscountedPrice();
                        // On render, slots two and five both hold the discounted price.
                        AdPriceInfo info = buildReportInfo(finalPrice, settlePrice, bidFloorPrice, ruleFinalPrice, fullReportPrice);

                        MhExtSdk.logi("acmeads_SPIExp", "filP=" + filterPrice);
                        MhExtSdk.logi("acmeads_SPIExp", "jd p1=" + finalPrice + " p2=" + settlePrice + " p3=" + bidFloorPrice);

                        // A positive floor turns on price filtering; with a floor of 0 or less the
                        // ad is accepted at any price.
                        if (filterPrice > 0) {
                            // Checked before the floor comparison, so an unpriced type-1 ad fails
                            // with its own report code rather than the below-floor one.
                            if (isPriceInvalid()) {
                                LogUtil.info("acmeads_SPIExp", "jd invalid fail");
                                AdReporter.reportLoadFail(context, bidType, bidId, 1, 3, adId, placementId, requestToken, 5, settleStrategy, info);
                                if (JdSplashAdapter.this.listener != null) {
                                    JdSplashAdapter.this.listener.onADError(100176);
                                }

                                return;
                            }

                            // With a floor of 500, an SDK price of 400 fails here. An SDK price of
                            // 0 with a default price of 600 passes, because getFinalPrice
                            // substitutes the default.
                            if (finalPrice < filterPrice) {
                                AdReporter.reportLoadFail(context, bidType, bidId, 1, 3, adId, placementId, requestToken, 1, settleStrategy, info);
                                LogUtil.info("acmeads_SPIExp", "jd  no bid  final price load bidding fail");
                                if (JdSplashAdapter.this.listener != null) {
                                    JdSplashAdapter.this.listener.onADError(100176);
                                }

                                return;
                            }

                            LogUtil.info("acmeads_SPIExp", "jd  no bid final price bidding success");
                            AdReporter.reportLoadSuccess(context, bidType, bidId, 1, 3, adId, placementId, requestToken, 2, settleStrategy, info);
                            // The view is stored only after the success report, so show finds a
                            // view only for ads that passed the checks.
                            saveRenderedView(view);

                            if (JdSplashAdapter.this.listener != null) {
                                // Passes a deadline 30 minutes (1,800,000 ms) ahead on the
                                // elapsedRealtime clock.
                                JdSplashAdapter.this.listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                            }

                        } else {
                            LogUtil.info("acmeads_SPIExp", "jd  no bid no final price load success");
                            AdReporter.reportLoadSuccess(context, bidType, bidId, 1, 3, adId, placementId, requestToken, 1, settleStrategy, info);
                            saveRenderedView(view);
                            if (JdSplashAdapter.this.listener != null) {
                                JdSplashAdapter.this.listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                            }

                        }
                    } catch (Exception e) {
                        LogUtil.error("acmeads_SPIExp", "jd load success error", e);
                        // Any exception in the pricing or reporting above ends as a load failure
                        // sent without price info.
                        AdReporter.reportLoadFail(context, bidType, bidId, 1, 3, adId, placementId, requestToken, 6, settleStrategy, null);
                        if (JdSplashAdapter.this.listener != null) {
                            JdSplashAdapter.this.listener.onADError(100168);
                        }
                    }
                }

                @Override
                public void onExposure() {
                    // Exposure is reported only while a listener is set, so after destroy neither
                    // the caller nor AdReporter hears of it.
                    if (JdSplashAdapter.this.listener != null) {
                        int finalPrice = getFinalPrice();
                        int settlePrice = getAuctionPrice();
                        int bidFloorPrice = getBidFloor();
                        int ruleFinalPrice = getJdPrice();
                        int fullReportPrice = getDiscountedPrice();
                        AdPriceInfo info = buildReportInfo(finalPrice, settlePrice, bidFloorPrice, ruleFinalPrice, fullReportPrice);

                        AdReporter.reportExposure(context, bidType, bidId, 1, 3, adId, placementId, requestToken, info);
                        JdSplashAdapter.this.listener.onADExposure(info, buildAdInfo());
                    }
                }

                @Override
                public void onLoadFailure(int code, String msg) {
                    LogUtil.info("acmeads_SPIExp", "jd error code: " + code + ", error: " + msg);
                    if (JdSplashAdapter.this.listener != null) {
                        // SDK codes 3000 and 3101 map to a different error code from all other
                        // load failures.
                        if (code == 3000 || code == 3101) {
                            JdSplashAdapter.this.listener.onADError(100177);
                        } else {
                            JdSplashAdapter.this.listener.onADError(100167);
                        }
                    }
                }

                // A render failure is logged and passed to the caller as a load error.
                @Override
                public void onRenderFailure(int p0, String errMsg) {
                    LogUtil.info("acmeads_SPIExp", "JD onRenderFailure");
                    if (JdSplashAdapter.this.listener != null) {
                        JdSplashAdapter.this.listener.onADError(100167);
                    }
                }

                @Override
                public void onClick() {
                    LogUtil.info("acmeads_SPIExp", "JD onClick");
                    if (JdSplashAdapter.this.listener != null) {
                        JdSplashAdapter.this.listener.onADClicked(buildAdInfo());
                    }
                    // The click goes to the listener before reporting. A failure while building or
                    // sending the report is ignored, so it cannot affect the caller.
                    try {
                        int finalPrice = getFinalPrice();
                        int settlePrice = getAuctionPrice();
                        int bidFloorPrice = getBidFloor();
                        int ruleFinalPrice = getJdPrice();
                        int fullReportPrice = getDiscountedPrice();
                        AdPriceInfo info = buildReportInfo(finalPrice, settlePrice, bidFloorPrice, ruleFinalPrice, fullReportPrice);
                        AdReporter.reportClick(context, bidType, bidId, 1, 3, adId, placementId, requestToken, info);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onClose() {
                    LogUtil.info("acmeads_SPIExp", "JD onClose");
                    if (JdSplashAdapter.this.listener != null) {
                        JdSplashAdapter.this.listener.onClose();
                    }
                }
            });
        } catch (Throwable e) {
            if (listener != null) {
                listener.onADError(100167);
            }
        }
    }

    /**
     * Reports the discounted price, the same value placed in slot five of every report.
     */
    @Override
    public int getPrice() {
        return getDiscountedPrice();
    }

    @Override
    public String getRequestId() {
        return requestToken;
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(context, bidType, bidId, 1, 3, adId, placementId, requestToken);
    }

    /**
     * Returns the settle-type mapping from getAuctionPrice, so type 0 gives -1.
     */
    @Override
    public int getBidPrice() {
        return getAuctionPrice();
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, bidType, bidId, 1, 3, adId, placementId, requestToken);
    }

    /**
     * When the SDK object exists, the failure report carries the full price info; otherwise the
     * shorter report without prices is sent.
     */
    @Override
    public void onFailure() {
        try {
            if (jdSplash != null) {
                int finalPrice = getFinalPrice();
                int settlePrice = getAuctionPrice();
                int bidFloorPrice = getBidFloor();
                int ruleFinalPrice = getJdPrice();
                int fullReportPrice = getDiscountedPrice();
                AdPriceInfo info = buildReportInfo(finalPrice, settlePrice, bidFloorPrice, ruleFinalPrice, fullReportPrice);
                AdReporter.reportFailure(context, bidType, bidId, 1, 3, adId, placementId, requestToken, info);
            } else {
                AdReporter.reportFailure(context, bidType, bidId, 1, 3, adId, placementId, requestToken);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only logs; nothing is passed to the SDK.
     */
    @Override
    public void reportBidFail() {
        LogUtil.info("acmeads_SPIExp", "jd bidFail");
    }

    /**
     * Loss and win notifications are likewise only logged, with the given price and reason.
     */
    @Override
    public void sendLossNotification(int price, int reason) {
        LogUtil.info("acmeads_SPIExp", "jd sendLossNotification price=" + price + " reason=" + reason);
    }

    @Override
    public void sendWinNotification(int price) {
        LogUtil.info("acmeads_SPIExp", "jd sendWinNotification price=" + price);
    }
}
