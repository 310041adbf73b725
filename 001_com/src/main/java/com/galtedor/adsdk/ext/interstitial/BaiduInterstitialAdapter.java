/*
 * Loads and shows a Baidu express interstitial ad for one AdConfig, reporting its lifecycle and
 * its bid prices. load copies config values into fields, builds an ExpressInterstitialListener and
 * starts the ad. onADLoaded then checks the price against the floor, sends a load report and
 * informs the InterstitialListener through dispatchLoadResult. The price helpers start from the
 * SDK's eCPM level and the config's price type, discount rate, default price and fixed price; the
 * eCPM-based ones return 0 while no ad exists. show, onStart, onSuccess, onFailure and the
 * win/loss notifications read the ad, context and report ids that load and onADLoaded set, so they
 * expect load to have run first.
 */
package com.galtedor.adsdk.ext.interstitial;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.bidding2.BaiduInterstitialBidding;

/**
 * 插屏广告
 */
public class BaiduInterstitialAdapter implements InterstitialAdapter {

    /**
     * Set by load and cleared by clear. While it is null, every eCPM-based price is 0 and the
     * win/loss notifications send nothing to the SDK.
     */
    private ExpressInterstitialAd expressAd;
    private InterstitialListener listener;
    /**
     * Generated anew in each onADLoaded call, so it is null in any report sent before the first
     * load completes.
     */
    private String requestId;
    private AdConfig adParams;

    private Context context;
    /**
     * Holds config.getSequence(), not an orientation. It is the second argument of every
     * AdReporter call.
     */
    private int orientation;

    /**
     * appId holds adParams.getAdId(), appSid holds config.getAppId() and placementId holds
     * config.getPosId(). All three go into every report and into buildAdReport.
     */
    private String appId;
    private String appSid;
    private String placementId;

    /**
     * Puts the five computed prices into p1 to p5 in the order given, together with the config's
     * price settings. Without a config, those settings are left unset.
     */
    private AdPriceInfo buildBidReport(int currEcpm, int bidResultPrice, int lossRank, int mEcpmLevel, int currBidResult) {
        AdPriceInfo bidReportInfo = new AdPriceInfo();
        if (adParams != null) {
            bidReportInfo.floorPrice = adParams.getFloorPrice();
            bidReportInfo.defaultPrice = adParams.getDefaultPrice();
            bidReportInfo.fixedPrice = adParams.getFixedPrice();
            bidReportInfo.priceType = adParams.getPriceType();
            bidReportInfo.discountRate = adParams.getDiscountRate();
        }
        bidReportInfo.p1 = currEcpm;
        bidReportInfo.p2 = bidResultPrice;
        bidReportInfo.p3 = lossRank;
        bidReportInfo.p4 = mEcpmLevel;
        bidReportInfo.p5 = currBidResult;
        return bidReportInfo;
    }

    /**
     * The 6 and 3 here are the same two numbers that every AdReporter call in this class passes.
     */
    private AdInfo buildAdReport() {
        AdInfo bidReportInfo = new AdInfo();
        bidReportInfo.platform = 6;
        bidReportInfo.adType = 3;
        bidReportInfo.requestId = getRequestId();
        bidReportInfo.appId = appSid;
        bidReportInfo.posId = placementId;
        bidReportInfo.adId = appId;
        return bidReportInfo;
    }

    /**
     * Multiplies the eCPM by a random factor in [1.5, 2.0) and truncates the result, so an eCPM of
     * 100 gives a value from 150 to 199. Only the bidding-result report sent to the SDK uses it.
     */
    private int getScaledEcpm() {
        return (int) (getEcpmOrDefault() * PriceUtil.randomMultiplier());
    }

    /**
     * Subtracts the discount share from the eCPM and floors the result at 0. eCPM 100 with discount rate 0.25
     * gives 75, and any discount rate above 1 gives 0. A null adParams yields 0 through the catch.
     */
    private int getDiscountedPrice() {
        int price = 0;
        try {
            price = Math.max((int) (getEcpmOrDefault() * (1 - PriceUtil.normalizeRatio(adParams.getDiscountRate()))), 0);
        } catch (Exception e) {
        }
        return price;
    }

    /**
     * Uses the SDK level when it is at least 1, else the configured default price. Before an ad exists the
     * result is 0. On any exception, the value reached so far is returned.
     */
    private int getEcpmOrDefault() {
        int masterPriceValue = 0;
        try {
            if (expressAd != null) {
                masterPriceValue = Integer.valueOf(expressAd.getECPMLevel());
                if (masterPriceValue < 1) {
                    masterPriceValue = adParams.getDefaultPrice();
                }
            }
        } catch (Exception e) {
        }
        return masterPriceValue;
    }

    /**
     * Returns the SDK's raw level with no fallback to the default price, so a level of 0 or a
     * non-numeric level gives 0. The win/loss methods use it to decide whether to notify the SDK
     * at all.
     */
    private int getEcpmLevel() {
        int masterPriceLevel = 0;
        try {
            if (expressAd != null) {
                masterPriceLevel = Integer.valueOf(expressAd.getECPMLevel());
            }
        } catch (Exception e) {
        }
        return masterPriceLevel;
    }


    /**
     * Only price type 1 can fail here, when even the fallback eCPM is below 1.
     */
    private boolean isPriceTooLow() {
        boolean errorEcpmLimit = false;
        try {
            if (adParams.getPriceType() == 1) {
                if (getEcpmOrDefault() < 1) {
                    errorEcpmLimit = true;
                }
            }
        } catch (Exception e) {
        }
        return errorEcpmLimit;
    }

    /**
     * Types 0 and 2 use the configured fixed price and type 1 uses the discounted price. Any other type
     * gives 0.
     */
    private int getLossRank() {
        int lossRank = 0;
        try {
            if (adParams.getPriceType() == 0) {
                lossRank = adParams.getFixedPrice();
            } else if (adParams.getPriceType() == 1) {
                lossRank = getDiscountedPrice();
            } else if (adParams.getPriceType() == 2) {
                lossRank = adParams.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return lossRank;
    }

    /*使用竞价的价格*/
    private int getBidResultPrice() {
        int bidResult = 0;
        try {
            if (adParams.getPriceType() == 0) {
                bidResult = -1;
            } else if (adParams.getPriceType() == 1) {
                bidResult = getDiscountedPrice();
            } else if (adParams.getPriceType() == 2) {
                bidResult = adParams.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return bidResult;
    }

    /**
     * 上报竞价结果
     *
     * @param bidFail 1 竞败
     */
    private void reportBidResult(ExpressInterstitialAd expressInterstitialAd, int bidFail) {
        // A null ad skips the report. The price sent is the randomly scaled eCPM, and any error
        // from the SDK is swallowed.
        if (expressInterstitialAd == null) {
            return;
        }
        try {
            BaiduInterstitialBidding.reportBiddingFail(expressInterstitialAd, bidFail, getScaledEcpm());
        } catch (Throwable e) {
        }
    }

    /**
     * Sends getEcpmOrDefault, not the price that the caller passed to sendWinNotification.
     */
    private void reportWinPrice(ExpressInterstitialAd expressInterstitialAd) {
        if (expressInterstitialAd == null) {
            return;
        }
        try {
            BaiduInterstitialBidding.reportBiddingSuccess(expressInterstitialAd, getEcpmOrDefault());
        } catch (Throwable e) {
        }
    }

    /**
     * Sends error 100172 when expressAd is null at this point; otherwise the listener gets
     * onADReceive.
     */
    private void dispatchLoadResult() {
        try {
            if (expressAd == null) {
                if (listener != null) {
                    listener.onADError(100172);
                }
            } else {
                if (listener != null) {
                    listener.onADReceive();
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void clear() {
        // Only drops the ad reference. The listener, config and ids stay, so the eCPM-based prices
        // fall to 0 and the notifications send nothing.
        expressAd = null;
    }

    @Override
    public void load(AdConfig config, InterstitialListener interstitialListener) {
        // These assignments run before the availability check, so even a load that fails at once
        // replaces the previous listener and config.
        this.context = config.getContext();
        listener = interstitialListener;
        adParams = config;
        // When the Baidu SDK class is missing, the load ends with error 100162 and no ad is
        // created.
        if (SdkSwitch.isBaiduAvailable()) {
            LogUtil.info("galtedor_interstitial", "getAd, bd aar ok");
            try {
                orientation = config.getSequence();
                appId = adParams.getAdId();
                appSid = config.getAppId();
                placementId = config.getPosId();
                int type = config.getPriceType();
                // A non-Activity context is reported as error 100164; show later casts context to
                // Activity.
                if (!(context instanceof Activity)) {
                    if (listener != null) {
                        listener.onADError(100164);
                    }
                }
                ExpressInterstitialListener adListener = new ExpressInterstitialListener() {
                    @Override
                    public void onADLoaded() {
                        LogUtil.info("galtedor_interstitial", "bd onADLoaded");
                        try {
                            // Each loaded ad gets a new request id, and every report sent after
                            // this point carries it.
                            requestId = IdGenerator.generate();
                            // The five prices are computed once here, so the report and the floor
                            // checks use the same numbers.
                            int currEcpm = getEcpmOrDefault();
                            int bidResultPrice = getBidResultPrice();
                            int lossRank = getLossRank();
                            int mEcpmLevel = getEcpmLevel();
                            int currBidResult = getDiscountedPrice();
                            AdPriceInfo bidReportInfo = buildBidReport(currEcpm, bidResultPrice, lossRank, mEcpmLevel, currBidResult);
                            MhExtSdk.logi("galtedor_interstitial", "filP=" + config.getFloorPrice());
                            MhExtSdk.logi("galtedor_interstitial",
                                    "bd type=" + config.getPriceType() + " p1=" + currEcpm + " p2=" + bidResultPrice + " p3=" + lossRank);
                            // A positive floor price is checked after the
                            // invalid-price case.
                            if (config.getFloorPrice() > 0) {
                                // This runs first. With price type 1, an eCPM and a default price
                                // both below 1 fail the load as reason 5 with error 100176.
                                if (isPriceTooLow()) {
                                    LogUtil.info("galtedor_interstitial", "bd invalid fail");
                                    AdReporter.reportLoadFail(context, orientation, appId, 3, 6, appSid, placementId,
                                            requestId, 5, type, bidReportInfo);
                                    if (listener != null) {
                                        listener.onADError(100176);
                                    }
                                    // The failed ad is also reported to the SDK as a bidding
                                    // result with the value 0. The return that follows keeps
                                    // dispatchLoadResult from running.
                                    reportBidResult(expressAd, 0);
                                    return;
                                }
                                // With a floor of 50, a level of 40 (or a level of 0 with a
                                // default price of 40) fails as reason 1. A level of 60 passes and
                                // is reported as a success with reason 2.
                                if (currEcpm < config.getFloorPrice()) {
                                    LogUtil.info("galtedor_interstitial", "bd  final price load bidding fail");
                                    AdReporter.reportLoadFail(context, orientation, appId, 3, 6, appSid, placementId,
                                            requestId, 1, type, bidReportInfo);
                                    if (listener != null) {
                                        listener.onADError(100176);
                                    }
                                    reportBidResult(expressAd, 0);
                                    return;
                                }
                                LogUtil.info("galtedor_interstitial", "bd  final price bidding success");
                                AdReporter.reportLoadSuccess(context, orientation, appId, 3, 6, appSid, placementId,
                                        requestId, 2, type, bidReportInfo);
                            } else {
                                LogUtil.info("galtedor_interstitial", "bd success  no need bid");
                                // With no positive floor, the load counts as a success with reason
                                // 1 whatever the price.
                                AdReporter.reportLoadSuccess(context, orientation, appId, 3, 6, appSid, placementId,
                                        requestId, 1, type, bidReportInfo);
                            }
                            dispatchLoadResult();
                        } catch (Exception e) {
                            // Any error while pricing or reporting sends a load-fail report with
                            // reason 6 and no price info, then error 100168.
                            LogUtil.error("galtedor_interstitial", "bd other Exception", e);
                            AdReporter.reportLoadFail(context, orientation, appId, 3, 6, appSid, placementId,
                                    requestId, 6, type, null);
                            if (listener != null) {
                                listener.onADError(100168);
                            }
                        }
                    }

                    @Override
                    public void onAdCacheSuccess() {

                    }

                    @Override
                    public void onAdCacheFailed() {
                        LogUtil.info("galtedor_interstitial", "bd onAdCacheFailed");
                    }

                    @Override
                    public void onADExposed() {
                        LogUtil.info("galtedor_interstitial", "bd onADExposed");
                        try {
                            // The prices are computed again at exposure, so they reflect the SDK's
                            // level at that moment.
                            int currEcpm = getEcpmOrDefault();
                            int bidResultPrice = getBidResultPrice();
                            int lossRank = getLossRank();
                            int mEcpmLevel = getEcpmLevel();
                            int currBidResult = getDiscountedPrice();
                            AdPriceInfo bidReportInfo = buildBidReport(currEcpm, bidResultPrice, lossRank, mEcpmLevel, currBidResult);
                            if (listener != null) {
                                listener.onADExposure(bidReportInfo, buildAdReport());
                            }
                            AdReporter.reportExposure(context, orientation, appId, 3, 6, appSid, placementId, requestId, bidReportInfo);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.info("galtedor_interstitial", "bd onAdClick");
                        // The listener callback runs in its own try block, so a failure there does
                        // not stop the click report below.
                        try {
                            if (listener != null) {
                                //广告点击后
                                listener.onADClicked(buildAdReport());
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                        try {
                            // Without an ad, the click is reported without price info.
                            if (expressAd != null) {
                                int currEcpm = getEcpmOrDefault();
                                int bidResultPrice = getBidResultPrice();
                                int lossRank = getLossRank();
                                int mEcpmLevel = getEcpmLevel();
                                int currBidResult = getDiscountedPrice();
                                AdPriceInfo bidReportInfo = buildBidReport(currEcpm, bidResultPrice, lossRank, mEcpmLevel, currBidResult);
                                AdReporter.reportClick(context, orientation, appId, 3, 6, appSid, placementId, requestId, bidReportInfo);
                            } else {
                                AdReporter.reportClick(context, orientation, appId, 3, 6, appSid, placementId, requestId);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVideoDownloadSuccess() {

                    }

                    @Override
                    public void onVideoDownloadFailed() {

                    }

                    @Override
                    public void onLpClosed() {
                        LogUtil.info("galtedor_interstitial", "bd onLpClosed");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.info("galtedor_interstitial", "bd onAdClose");
                        try {
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onADExposureFailed() {
                        LogUtil.info("galtedor_interstitial", "bd onADExposureFailed");
                    }

                    @Override
                    public void onAdFailed(int i, String errorMsg) {
                        // This failure is only logged; the listener is not told, unlike in onNoAd.
                        LogUtil.info("galtedor_interstitial", "bd onLoadFail reason:" + errorMsg + " errorCode:" + i);
                    }

                    @Override
                    public void onNoAd(int i, String errorMsg) {
                        LogUtil.info("galtedor_interstitial", "bd onNoAd reason:" + errorMsg + "errorCode:" + i);
                        try {
                            if (listener != null) {
                                // The SDK having no ad reaches the listener as error 100167.
                                listener.onADError(100167);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                // The config's token is the ad's second constructor argument, and its slot id
                // becomes the app sid. The dialog frame is on only when getState() returns 1.
                expressAd = new ExpressInterstitialAd(context, config.getToken());
                expressAd.setAppSid(config.getSlotId());
                expressAd.setLoadListener(adListener);
                expressAd.setDialogFrame(config.getState() == 1);
                // Any throw while creating or starting the ad is reported as error 100163.
                expressAd.load();
            } catch (Throwable e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onADError(100163);
                }
            }
        } else {
            LogUtil.info("galtedor_interstitial", "getAd, bd aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
        }
    }

    @Override
    public int getPrice() {
        // Always the discounted price. getBidPrice instead depends on the price type.
        return getDiscountedPrice();
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {
        // Reports the start with the ids set by load and onADLoaded, without price info.
        AdReporter.reportStart(context, orientation, appId, 3, 6, appSid, placementId, requestId);
    }

    @Override
    public int getBidPrice() {
        // Follows the price type, so type 0 returns -1 here while getPrice returns the discounted
        // price.
        return getBidResultPrice();
    }

    @Override
    public void show() {
        try {
            // Needs a loaded ad and an Activity context. A null ad or a failed cast is caught and
            // sent as error 100166.
            expressAd.show((Activity) context);
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, orientation, appId, 3, 6, appSid, placementId, requestId);
    }

    @Override
    public void onFailure() {
        try {
            // Same split as for clicks: price info is sent only while the ad exists.
            if (expressAd != null) {
                int currEcpm = getEcpmOrDefault();
                int bidResultPrice = getBidResultPrice();
                int lossRank = getLossRank();
                int mEcpmLevel = getEcpmLevel();
                int currBidResult = getDiscountedPrice();
                AdPriceInfo bidReportInfo = buildBidReport(currEcpm, bidResultPrice, lossRank, mEcpmLevel, currBidResult);
                AdReporter.reportFailure(context, orientation, appId, 3, 6, appSid, placementId, requestId, bidReportInfo);
            } else {
                AdReporter.reportFailure(context, orientation, appId, 3, 6, appSid, placementId, requestId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 当前结果 竞败
     */
    @Override
    public void reportBidFail() {
        try {
            // Skips the SDK report when the level is 0 or unreadable, as it is after clear.
            if (getEcpmLevel() > 0) {
                LogUtil.info("galtedor_interstitial", "bd bidFail ");
                reportBidResult(expressAd, 1);
            } else {
                LogUtil.debug("galtedor_interstitial", "bd bidFail not need");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 上报竞败
     */
    @Override
    public void sendLossNotification(int currEcpm, int bidFail) {
        try {
            // The given price and reason are only logged. The report sends the value 1 and the
            // scaled eCPM instead.
            if (getEcpmLevel() > 0) {
                LogUtil.info("galtedor_interstitial", "bd sendLossNotification price=" + currEcpm + " reason=" + bidFail);
                reportBidResult(expressAd, 1);
            } else {
                LogUtil.debug("galtedor_interstitial", "bd sendLossNotification not need");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 上报竞胜
     */
    @Override
    public void sendWinNotification(int currEcpm) {
        try {
            // The caller's price is only logged; reportWinPrice sends the eCPM, or the default
            // price when the level is below 1.
            if (getEcpmLevel() > 0) {
                LogUtil.info("galtedor_interstitial", "bd sendWinNotification price=" + currEcpm);
                reportWinPrice(expressAd);
            } else {
                LogUtil.debug("galtedor_interstitial", "bd sendLossNotification not need");
            }
        } catch (Throwable e) {
        }
    }
}
