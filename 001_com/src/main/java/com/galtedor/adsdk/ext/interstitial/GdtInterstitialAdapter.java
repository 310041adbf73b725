/*
 * Adapts a GDT (Tencent) unified interstitial ad to the InterstitialListener contract: load()
 * checks that the SDK is present, builds a UnifiedInterstitialAD with an anonymous listener and
 * starts loading. The listener turns SDK events into callback calls and AdReporter reports. Each
 * report carries an AdPriceInfo built from five prices, all derived from the raw eCPM and the
 * AdConfig pricing fields. The price helpers, bid notifications and reports read the adParams,
 * gdtAd and requestId fields, so load() must run first; until then they fall back to 0 or a
 * logged, swallowed exception.
 */
package com.galtedor.adsdk.ext.interstitial;

import android.app.Activity;
import android.content.Context;

import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.AdBidHelper;
import com.galtedor.adsdk.ext.bidding2.GdtInterstitialBidding;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.util.VideoOptionBuilder;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds state for one load; a second load() call overwrites every field.
 */
public class GdtInterstitialAdapter implements InterstitialAdapter {

    /**
     * Taken from the config and cast to Activity when the ad is built.
     */
    private Context context;
    /**
     * Holds the config's ad id (getAdId), not its pos id.
     */
    private String posId;
    /**
     * Nulled by clear(); the price helpers then return 0 and the win and loss notifications are
     * skipped.
     */
    private UnifiedInterstitialAD gdtAd;
    private InterstitialListener callback;
    /**
     * Stays null until onRenderSuccess assigns a fresh id, so reports sent before rendering carry
     * null.
     */
    private String requestId;
    /**
     * Holds the config's app id.
     */
    private String token;
    /**
     * Holds the config's pos id, which is also the placement passed to the SDK.
     */
    private String slotId;
    private int requestType = 0;
    private AdConfig adParams;

    private void onPriceReady() {

    }

    /**
     * Raw eCPM with no default substitution, used to decide whether win or loss notices are worth
     * sending; gives 0 when the ad is null or the call throws.
     */
    private int readEcpm(UnifiedInterstitialAD ad) {
        int ec = 0;
        if (ad != null) {
            try {
                ec = ad.getECPM();
            } catch (Exception e) {

            }
        }
        return ec;
    }

    @Override
    public void clear() {
        // Only the ad reference is dropped; callback and config stay set.
        gdtAd = null;
    }

    /**
     * Errors reach the caller only as numeric codes through onADError; the load itself finishes
     * asynchronously through the listener.
     */
    @Override
    public void load(final AdConfig adParams, final InterstitialListener callback) {
        this.context = adParams.getContext();
        this.callback = callback;

        this.adParams = adParams;

        // Without the GDT library nothing is built and only the error callback fires.
        if (SdkSwitch.isGdtAvailable()) {
            LogUtil.info("galtedor_interstitial", "getAd, gdt aar ok");
            try {
                requestType = adParams.getSequence();
                posId = adParams.getAdId();
                token = adParams.getAppId();
                slotId = adParams.getPosId();

                // A non-Activity context fires an error here but does not return, so execution
                // continues to the Activity cast below.
                if (!(context instanceof Activity)) {
                    if (callback != null) {
                        callback.onADError(100164);
                    }
                }

                // Shake must be enabled and not disabled; the extra user data goes through the
                // static GlobalSetting rather than onto this ad.
                if (!adParams.isShakeDisabled() && adParams.isShakeEnabled()) {
                    Map<String, String> userData = new HashMap<String, String>();
                    userData.put("shakable", "1");
                    LogUtil.info("galtedor_interstitial", "gdt shakable open");
                    GlobalSetting.setExtraUserData(userData);
                }

                // Captured once as a final local so that every load report made in the listener
                // uses the same price type.
                final int type = adParams.getPriceType();

                // Initialises the SDK before the UnifiedInterstitialAD is constructed.
                AdBidHelper.initGdtSdk(context, adParams);

                UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {

                    @Override
                    public void onADReceive() {
                        LogUtil.info("galtedor_interstitial", "gdt onADReceive");

                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // The SDK's error code is only logged; the caller always gets the same
                        // adapter code.
                        try {
                            if (GdtInterstitialAdapter.this.callback != null) {
                                GdtInterstitialAdapter.this.callback.onADError(100172);
                            }
                            LogUtil.info("galtedor_interstitial", "gdt onNoAD " + adError.getErrorCode() + " " + adError.getErrorMsg());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onADOpened() {
                        LogUtil.info("galtedor_interstitial", "gdt onADOpened");
                    }

                    @Override
                    public void onADExposure() {
                        LogUtil.info("galtedor_interstitial", "gdt onADExposure");

                        // Here p2 uses the discounted price, whereas the click, render and failure
                        // paths use getLowerPrice for p2.
                        int p1 = getEcpmPrice(gdtAd);
                        int p2 = getDiscountedPrice(gdtAd);
                        int p3 = getBasePrice(gdtAd);
                        int p4 = readEcpm(gdtAd);
                        int p5 = getDiscountedPrice(gdtAd);

                        AdPriceInfo price = buildPriceInfo(p1, p2, p3, p4, p5);

                        // Notifies the caller only while the ad is still held, so nothing is sent
                        // after clear().
                        if (GdtInterstitialAdapter.this.callback != null && gdtAd != null) {
                            /// 上报真实展示的价格
                            GdtInterstitialAdapter.this.callback.onADExposure(price, buildCallbackParams());
                        }

                        // With no ad the exposure is reported without price data.
                        try {
                            if (gdtAd != null) {
                                AdReporter.reportExposure(context, requestType, posId, 3, 1, token, slotId, requestId, price);
                            } else {
                                AdReporter.reportExposure(context, requestType, posId, 3, 1, token, slotId, requestId);
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onADClicked() {
                        LogUtil.info("galtedor_interstitial", "gdt onADClicked");

                        // Callback and click report sit in separate try blocks, so a throwing
                        // callback does not stop the report.
                        try {
                            if (GdtInterstitialAdapter.this.callback != null) {
                                GdtInterstitialAdapter.this.callback.onADClicked(buildCallbackParams());
                            }
                        } catch (Exception ex) {

                        }

                        try {
                            int p1 = getEcpmPrice(gdtAd);
                            int p2 = getLowerPrice(gdtAd);
                            int p3 = getBasePrice(gdtAd);
                            int p4 = readEcpm(gdtAd);
                            int p5 = getDiscountedPrice(gdtAd);

                            AdPriceInfo price = buildPriceInfo(p1, p2, p3, p4, p5);
                            AdReporter.reportClick(context, requestType, posId, 3, 1, token, slotId, requestId, price);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                        LogUtil.info("galtedor_interstitial", "gdt onADLeftApplication");
                    }

                    // Only forwards the close; no report is sent.
                    @Override
                    public void onADClosed() {
                        LogUtil.info("galtedor_interstitial", "gdt onADClosed");

                        if (GdtInterstitialAdapter.this.callback != null) {
                            GdtInterstitialAdapter.this.callback.onAdClosed();
                        }
                    }

                    // The real load outcome is decided here rather than in onADReceive, because
                    // only a rendered ad goes through the floor-price check.
                    @Override
                    public void onRenderSuccess() {
                        try {
                            MhExtSdk.logi("galtedor_interstitial", "filP=" + adParams.getFloorPrice());
                            // Each successful render starts a new request id, which then appears
                            // in every later report and callback.
                            requestId = IdGenerator.generate();

                            int p1 = getEcpmPrice(gdtAd);
                            int p2 = getLowerPrice(gdtAd);
                            int p3 = getBasePrice(gdtAd);
                            int p4 = readEcpm(gdtAd);
                            int p5 = getDiscountedPrice(gdtAd);

                            AdPriceInfo price = buildPriceInfo(p1, p2, p3, p4, p5);

                            MhExtSdk.logi("galtedor_interstitial", "gdt type=" + adParams.getPriceType() + " p1=" + p1 + " p2=" + p2 + " p3=" + p3);


                            // A floor of 0 or less skips bidding and accepts the ad as it is.
                            if (GdtInterstitialAdapter.this.adParams.getFloorPrice() > 0) {
                                // Only price type 1 can be invalid, and because getEcpmPrice
                                // substitutes the default price, that happens only when the result
                                // is still below 1.
                                if (isPriceInvalid(gdtAd)) {
                                    LogUtil.info("galtedor_interstitial", "gdt invalid fail");
                                    // A rejected ad is returned to GDT as a loss with reason 0
                                    // before the load failure is reported with reason 5.
                                    sendBidResult(gdtAd, 0);
                                    AdReporter.reportLoadFail(context, requestType, posId, 3, 1, token, slotId, requestId, 5, type,price);
                                    if (GdtInterstitialAdapter.this.callback != null) {
                                        GdtInterstitialAdapter.this.callback.onADError(100176);
                                    }
                                    return;
                                }

                                // Compares the eCPM, or the default price if the eCPM is under 1,
                                // against the floor. With floor 300 and eCPM 250 the ad is lost
                                // with reason 1; with eCPM 300 it is accepted.
                                if (p1 < GdtInterstitialAdapter.this.adParams.getFloorPrice()) {
                                    LogUtil.info("galtedor_interstitial", "gdt  final price load bidding fail");
                                    sendBidResult(gdtAd, 0);
                                    AdReporter.reportLoadFail(context, requestType, posId, 3, 1, token, slotId, requestId, 1, type,price);
                                    if (GdtInterstitialAdapter.this.callback != null) {
                                        GdtInterstitialAdapter.this.callback.onADError(100176);
                                    }
                                    return;
                                } else {
                                    LogUtil.info("galtedor_interstitial", "gdt  final price bidding success");
                                    // Success reason 2 marks a win against the floor; the no-floor
                                    // branch below reports reason 1.
                                    AdReporter.reportLoadSuccess(context, requestType, posId, 3, 1, token, slotId, requestId, 2, type,price);

                                    if (GdtInterstitialAdapter.this.callback != null) {
                                        GdtInterstitialAdapter.this.callback.onADReceive();
                                    }
                                }
                            } else {
                                LogUtil.info("galtedor_interstitial", "gdt success  no need bid");
                                AdReporter.reportLoadSuccess(context, requestType, posId, 3, 1, token, slotId, requestId, 1, type,price);

                                if (GdtInterstitialAdapter.this.callback != null) {
                                    GdtInterstitialAdapter.this.callback.onADReceive();
                                }
                            }
                            onPriceReady();
                        } catch (Exception e) {
                            // Any exception during the decision is reported as reason 6 with no
                            // price info.
                            LogUtil.error("galtedor_interstitial", "gdt Exception", e);
                            AdReporter.reportLoadFail(context, requestType, posId, 3, 1, token, slotId, requestId, 6, type,null);
                            if (GdtInterstitialAdapter.this.callback != null) {
                                GdtInterstitialAdapter.this.callback.onADError(100168);
                            }
                        }

                    }

                    @Override
                    public void onRenderFail() {
                        LogUtil.info("galtedor_interstitial", "gdt onRenderFail");
                    }
                };

                // The cast throws for a non-Activity context; the Throwable catch below then
                // reports a second error.
                gdtAd = new UnifiedInterstitialAD((Activity) context, adParams.getPosId(), listener);

                // The video options must be set before loadAD() is called.
                gdtAd.setVideoOption(VideoOptionBuilder.build(adParams.isMute(), adParams.isAutoPlay()));

                gdtAd.loadAD();
            } catch (Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onADError(100163);
                }
            }

        } else {
            // 无SDK
            LogUtil.info("galtedor_interstitial", "getAd, gdt aar failed");

            if (callback != null) {
                callback.onADError(100162);
            }
        }
    }

    @Override
    public int getPrice() {
        // The discounted eCPM, for example 800 for an eCPM of 1000 when the normalized rate is
        // 0.2.
        return getDiscountedPrice(gdtAd);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {
        // Sent with the current requestId, which is null before the first render.
        AdReporter.reportStart(context, requestType, posId, 3, 1, token, slotId, requestId);
    }

    @Override
    public int getBidPrice() {
        // Depends on price type: -1 for type 0, the discounted eCPM for type 1, the fixed price
        // for type 2, and 0 otherwise.
        return getLowerPrice(gdtAd);
    }

    @Override
    public void show() {
        try {
            // With no ad loaded the call throws; that is caught and reported as an error code.
            gdtAd.show();
        } catch (Throwable t) {
            LogUtil.error("galtedor_interstitial", "gdt show Exception", t);
            if (callback != null) {
                callback.onADError(100166);
            }
        }
    }


    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, requestType, posId, 3, 1, token, slotId, requestId);
    }

    /**
     * Reports a failure with the full price snapshot; any exception is swallowed.
     */
    @Override
    public void onFailure() {
        try {
            int p1 = getEcpmPrice(gdtAd);
            int p2 = getLowerPrice(gdtAd);
            int p3 = getBasePrice(gdtAd);
            int p4 = readEcpm(gdtAd);
            int p5 = getDiscountedPrice(gdtAd);

            AdPriceInfo price = buildPriceInfo(p1, p2, p3, p4, p5);

            AdReporter.reportFailure(context, requestType, posId, 3, 1, token, slotId, requestId, price);
        } catch (Exception e) {

        }
    }

    @Override
    public void reportBidFail() {
        try {
            if (gdtAd == null) {
                LogUtil.info("galtedor_interstitial", "gdt loss ad null");
            }

            // A raw eCPM of 0 means there was no bid, so no loss notice is sent.
            if (readEcpm(gdtAd) > 0) {
                LogUtil.info("galtedor_interstitial", "gdt bidFail ");
                sendBidResult(gdtAd, 1);
            } else {
                LogUtil.debug("galtedor_interstitial", "gdt bidFail not need");
            }
        } catch (Throwable t) {

        }
    }

    /**
     * priceToWin and reason are only logged; GDT always gets loss reason 1 and a floor from
     * getFloorPrice.
     */
    @Override
    public void sendLossNotification(int priceToWin, int reason) {
        try {
            if (readEcpm(gdtAd) > 0) {
                LogUtil.info("galtedor_interstitial", "gdt sendLossNotification price=" + priceToWin + " reason=" + reason);
                sendBidResult(gdtAd, 1);
            } else {
                LogUtil.debug("galtedor_interstitial", "gdt sendLossNotification not need");
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void sendWinNotification(int priceToWin) {
        try {
            if (gdtAd == null) {
                LogUtil.info("galtedor_interstitial", "gdt win ad null");
            }

            // The raw eCPM, not the discounted one, is reported as the winning price.
            int ec = readEcpm(gdtAd);

            if (ec > 0) {
                LogUtil.info("galtedor_interstitial", "gdt sendWinNotification success");
                GdtInterstitialBidding.reportWinNotification(gdtAd, ec);
            } else {
                LogUtil.debug("galtedor_interstitial", "gdt sendWinNotification not need");
            }
        } catch (Throwable t) {

        }
    }

    /**
     * ************************************** 计费工具 **************************************
     */

    private int getLowerPrice(UnifiedInterstitialAD ad) {
        //最终价格
        int price = 0;
        // Returns 0 for an unknown price type, or if adParams is null because load() was never
        // called.
        try {
            if (adParams.getPriceType() == 0) {
                price = -1;
            } else if (adParams.getPriceType() == 1) {
                price = getDiscountedPrice(ad);
            } else if (adParams.getPriceType() == 2) {
                price = adParams.getFixedPrice();
            }
        } catch (Exception ex) {

        }
        return price;

    }

    /**
     * Substitutes the configured default price when the eCPM is below 1, so a missing eCPM with
     * default 200 yields 200; a null ad yields 0.
     */
    private int getEcpmPrice(UnifiedInterstitialAD ad) {
        if (ad != null) {
            try {
                int ecpm = ad.getECPM();
                if (ecpm < 1) {
                    ecpm = adParams.getDefaultPrice();
                }
                return ecpm;
            } catch (Exception e) {

            }
        }
        return 0;
    }

    private int getDiscountedPrice(UnifiedInterstitialAD ad) {
        //最终价格
        int price = 0;
        try {
            // Subtracts the normalized discount rate: 1000 × (1 − 0.2) gives 800. The int cast
            // truncates toward zero.
            price = (int) (getEcpmPrice(ad) * (1.0f - PriceUtil.normalizeRatio(adParams.getDiscountRate())));
            // Clamps to 0 in case the normalized ratio is above 1.
            price = Math.max(price, 0);
        } catch (Exception ex) {

        }
        return price;
    }

    /**
     * Any exception, or a price type other than 1, counts as valid.
     */
    private boolean isPriceInvalid(UnifiedInterstitialAD ad) {
        try {
            if (adParams.getPriceType() == 1) {
                int ec = getEcpmPrice(ad);
                if (ec < 1) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Unlike getLowerPrice, type 0 gives the fixed price rather than -1.
     */
    private int getBasePrice(UnifiedInterstitialAD ad) {
        //最终价格
        int price = 0;
        try {
            if (adParams.getPriceType() == 0) {
                price = adParams.getFixedPrice();
            } else if (adParams.getPriceType() == 1) {
                price = getDiscountedPrice(ad);
            } else if (adParams.getPriceType() == 2) {
                price = adParams.getFixedPrice();
            }
        } catch (Exception ex) {

        }
        return price;
    }

    /**
     * 向gdt提交竞败结果
     */
    private void sendBidResult(UnifiedInterstitialAD ad, int failReason) {
        // A null ad is skipped, so no loss notice is sent once clear() has run.
        try {
            if (ad != null) {
                GdtInterstitialBidding.reportLossNotification(ad, failReason, getFloorPrice());
            }
        } catch (Throwable ex) {

        }
    }

    private int getFloorPrice() {
        // Scales the eCPM by a multiplier from PriceUtil: multiplier 0.9 with eCPM 500 gives 450,
        // truncated to an int.
        return (int) (PriceUtil.randomMultiplier() * getEcpmPrice(gdtAd));
    }

    /**
     * The config fields are copied only when load() has set adParams; the five prices are always
     * copied.
     */
    private AdPriceInfo buildPriceInfo(int price1, int price2, int price3, int price4,int price5) {
        AdPriceInfo info = new AdPriceInfo();
        if (adParams != null) {
            info.floorPrice = adParams.getFloorPrice();
            info.defaultPrice = adParams.getDefaultPrice();
            info.fixedPrice = adParams.getFixedPrice();
            info.priceType = adParams.getPriceType();
            info.discountRate = adParams.getDiscountRate();
        }
        info.p1 = price1;
        info.p2 = price2;
        info.p3 = price3;
        info.p4 = price4;
        info.p5 = price5;

        return info;
    }

    /**
     * Describes the ad to the caller: platform 1 and ad type 3, the current request id, and the
     * three ids saved from the config.
     */
    private AdInfo buildCallbackParams() {
        AdInfo info = new AdInfo();
        info.platform = 1;
        info.adType = 3;
        info.requestId = getRequestId();
        info.appId = token;
        info.posId = slotId;
        info.adId = posId;
        return info;
    }
}
