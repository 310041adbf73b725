/*
 * Loads and shows a splash ad through the mobads SplashAd and reports each stage to AdReporter and
 * to the caller's SplashAdListener. loadAd stores the config and ids, then creates the ad with a
 * listener whose onADLoaded computes five prices, draws a request id and accepts or rejects the ad
 * against the floor price. The exposure and click callbacks report the same five-price snapshot,
 * rebuilt at the time of the event. The win and loss methods notify SplashBidHelper only when the
 * ad's ECPM level parses to a positive number. destroy clears the listener, context and config, so
 * later callbacks no longer reach the caller.
 */
package com.galtedor.adsdk.ext.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.splash.bidding.SplashBidHelper;

/**
 * Splash adapter over SplashAd. Prices come from the ad's ECPM level and the config's default
 * price, fixed price, discount rate and price type. The config's floor price acts as a bid floor.
 */
public class BaiduSplashAdapter implements SplashAdapter {
    private Context context;
    private SplashAdListener listener;
    private SplashAd splashAd;
    /**
     * Order value taken from the config and passed with every report.
     */
    private int sequence = 0;
    /**
     * Drawn fresh in onADLoaded; it stays null until then, so start, success and failure reports
     * made earlier carry no id.
     */
    private String requestId;
    /**
     * adUnitId holds the config's ad id, positionId its app id and sourceId its pos id; all three
     * go, in this order, to every AdReporter call and into AdInfo.
     */
    private String adUnitId;
    private String positionId;
    private String sourceId;
    private AdConfig adConfig;

    @Override
    public void loadAd(AdConfig ac, SplashAdListener adListener) {
        this.context = ac.getContext();
        this.listener = adListener;
        this.adConfig = ac;

        // When the SDK is unavailable, the listener gets an error and no SplashAd is created, so
        // show and the bidding methods later find splashAd null.
        if (!SdkSwitch.isBaiduAvailable()) {
            LogUtil.i("adkit_SPI", "getAd, bd aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
            return;
        }

        try {
            this.sequence = ac.getSequence();
            this.adUnitId = ac.getAdId();
            this.positionId = ac.getAppId();
            this.sourceId = ac.getPosId();

            // The config's floor price is read into timeout and used only as the bid floor in
            // onADLoaded; a value of 0 or less skips the floor check.
            final int timeout = ac.getFloorPrice();
            final int adType = ac.getPriceType();

            SplashInteractionListener interactionListener = new SplashInteractionListener() {
                @Override
                public void onAdPresent() {
                    LogUtil.i("adkit_SPI", "bd onAdPresent");
                    // Prices are read when the ad is presented, so they use whatever ECPM level
                    // the ad reports at that moment.
                    int price1 = BaiduSplashAdapter.this.getEcpmValue();
                    int price2 = BaiduSplashAdapter.this.getSecondPrice();
                    int price3 = BaiduSplashAdapter.this.getReportPrice();
                    int price4 = BaiduSplashAdapter.this.getBiddingPrice();
                    int price5 = BaiduSplashAdapter.this.getSettlePrice();
                    AdPriceInfo priceInfo = buildBidInfo(price1, price2, price3, price4, price5);
                    // The constants 1 and 6 passed here are the same pair that buildCallbackInfo
                    // stores as adType and platform.
                    AdReporter.reportExposure(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, priceInfo);
                    if (listener != null) {
                        listener.onADExposure(priceInfo, buildCallbackInfo());
                    }
                    try {
                        if (listener != null) {
                            listener.onADPresent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDismissed() {
                    LogUtil.i("adkit_SPI", "onAdDismissed");
                    try {
                        if (listener != null) {
                            listener.onClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Load failures share error 100167 with a failure to construct the ad in loadAd.
                @Override
                public void onAdFailed(String failedReason) {
                    LogUtil.i("adkit_SPI", "bd onAdFailed, reason: " + failedReason);
                    if (BaiduSplashAdapter.this.listener != null) {
                        BaiduSplashAdapter.this.listener.onADError(100167);
                    }
                }

                // Left empty; exposure is reported from onAdPresent instead.
                @Override
                public void onAdExposed() {
                }

                @Override
                public void onAdClick() {
                    LogUtil.i("adkit_SPI", "bd onAdClick");
                    if (listener != null) {
                        // The listener hears about the click before the report is built, and any
                        // exception from reporting is swallowed afterwards.
                        listener.onADClicked(buildCallbackInfo());
                    }
                    try {
                        int price1 = BaiduSplashAdapter.this.getEcpmValue();
                        int price2 = BaiduSplashAdapter.this.getSecondPrice();
                        int price3 = BaiduSplashAdapter.this.getReportPrice();
                        int price4 = BaiduSplashAdapter.this.getBiddingPrice();
                        int price5 = BaiduSplashAdapter.this.getSettlePrice();
                        AdPriceInfo priceInfo = buildBidInfo(price1, price2, price3, price4, price5);
                        AdReporter.reportClick(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, priceInfo);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onAdSkip() {
                }

                @Override
                public void onAdCacheSuccess() {
                }

                @Override
                public void onAdCacheFailed() {
                }

                // onClose is also called from onAdDismissed, so a listener can receive it from
                // either path.
                @Override
                public void onLpClosed() {
                    LogUtil.i("adkit_SPI", "bd onLpClosed");
                    try {
                        if (listener != null) {
                            listener.onClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onADLoaded() {
                    try {
                        int price1 = BaiduSplashAdapter.this.getEcpmValue();
                        int price2 = BaiduSplashAdapter.this.getSecondPrice();
                        int price3 = BaiduSplashAdapter.this.getReportPrice();
                        int price4 = BaiduSplashAdapter.this.getBiddingPrice();
                        int price5 = BaiduSplashAdapter.this.getSettlePrice();
                        AdPriceInfo priceInfo = buildBidInfo(price1, price2, price3, price4, price5);
                        // The id is drawn after pricing but before any report, so every load
                        // report for this ad carries it.
                        requestId = IdGenerator.generate();
                        MhExtSdk.logi("adkit_SPI", "filP=" + timeout);
                        MhExtSdk.logi("adkit_SPI", "bd type=" + adType + " p1=" + price1 + " p2=" + price2 + " p3=" + price3);

                        // isInvalidBid is checked first and fails with reason 5. Otherwise price1
                        // is compared with the floor. With a floor of 50, an ECPM level of 40
                        // fails with reason 1 and a level of 60 succeeds with reason 2. A level of
                        // "0" with a default price of 60 also passes, because price1 falls back to
                        // the default.
                        if (timeout > 0) {
                            if (isInvalidBid()) {
                                LogUtil.i("adkit_SPI", "bd invalid fail");
                                AdReporter.reportLoadFail(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, 5, adType, priceInfo);
                                if (listener != null) {
                                    listener.onADError(100176);
                                }
                                // Loss notices from the load path use type 0; those sent after the
                                // auction use type 1.
                                sendLossNotice(splashAd, 0);
                            } else if (price1 < timeout) {
                                LogUtil.i("adkit_SPI", "bd  final price load bidding fail");
                                AdReporter.reportLoadFail(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, 1, adType, priceInfo);
                                if (listener != null) {
                                    listener.onADError(100176);
                                }
                                sendLossNotice(splashAd, 0);
                            } else {
                                LogUtil.i("adkit_SPI", "bd  final price bidding success");
                                AdReporter.reportLoadSuccess(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, 2, adType, priceInfo);
                                if (listener != null) {
                                    // Loaded ad stays valid for 30 minutes
                                    listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                                }
                            }
                        } else {
                            LogUtil.i("adkit_SPI", "bd no final price load success");
                            AdReporter.reportLoadSuccess(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, 1, adType, priceInfo);
                            if (listener != null) {
                                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("adkit_SPI", "bd load Exception", e);
                        // An exception during pricing or reporting is reported with reason 6 and
                        // no price info.
                        AdReporter.reportLoadFail(context, sequence, adUnitId, 1, 6, positionId, sourceId, requestId, 6, adType, null);
                        if (listener != null) {
                            listener.onADError(100168);
                        }
                    }
                }
            };

            // The ad is created with the config's pos id and has the config's slot id set as its
            // app sid; load results arrive through the listener above.
            this.splashAd = new SplashAd(this.context, ac.getPosId(), interactionListener);
            this.splashAd.setAppSid(ac.getSlotId());
            this.splashAd.load();
        } catch (Throwable t) {
            t.printStackTrace();
            if (listener != null) {
                listener.onADError(100167);
            }
        }
    }

    @Override
    public void show(ViewGroup viewGroup, View skipView) {
        try {
            // Hiding the skip view has its own try, so a failure there does not stop the ad from
            // being shown.
            try {
                if (skipView != null) {
                    skipView.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
            // The container is cleared first; if splashAd is null, it stays empty and no error is
            // raised.
            viewGroup.removeAllViews();
            if (this.splashAd != null) {
                this.splashAd.show(viewGroup);
            }
        } catch (Throwable th) {
            if (this.listener != null) {
                this.listener.onADError(100166);
            }
        }
    }

    @Override
    public int getPrice() {
        // Returns the discounted settle price, not the raw ECPM.
        return getSettlePrice();
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public void destroy() {
        this.listener = null;
        this.context = null;
        if (this.adConfig != null) {
            this.adConfig.setContext(null);
        }
        this.adConfig = null;
    }

    /**
     * By price type: 0 and 2 give the fixed price, 1 gives the settle price, anything else or a missing
     * config gives 0.
     */
    private int getReportPrice() {
        try {
            if (this.adConfig.getPriceType() == 0) {
                return this.adConfig.getFixedPrice();
            }
            if (this.adConfig.getPriceType() == 1) {
                return getSettlePrice();
            }
            if (this.adConfig.getPriceType() == 2) {
                return this.adConfig.getFixedPrice();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Override
    public void onStart() {
        // Sent without price info, and with a null request id if called before onADLoaded.
        AdReporter.reportStart(this.context, this.sequence, this.adUnitId, 1, 6, this.positionId, this.sourceId, this.requestId);
    }

    @Override
    public int getBidPrice() {
        // Follows getSecondPrice: -1 for price type 0, the settle price for 1, the fixed price for
        // 2, and 0 otherwise.
        return getSecondPrice();
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(this.context, this.sequence, this.adUnitId, 1, 6, this.positionId, this.sourceId, this.requestId);
    }

    @Override
    public void onFailure() {
        // Price info is attached only once a SplashAd exists; otherwise the shorter report without
        // prices is sent.
        try {
            if (this.splashAd != null) {
                int price1 = getEcpmValue();
                int price2 = getSecondPrice();
                int price3 = getReportPrice();
                int price4 = getBiddingPrice();
                int price5 = getSettlePrice();
                AdPriceInfo priceInfo = buildBidInfo(price1, price2, price3, price4, price5);
                AdReporter.reportFailure(this.context, this.sequence, this.adUnitId, 1, 6, this.positionId, this.sourceId, this.requestId, priceInfo);
            } else {
                AdReporter.reportFailure(this.context, this.sequence, this.adUnitId, 1, 6, this.positionId, this.sourceId, this.requestId);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void reportBidFail() {
        try {
            // The raw ECPM level is checked, not the default-price fallback, so an ad that reports
            // no level sends no loss notice.
            int bidPrice = getBiddingPrice();
            if (bidPrice > 0) {
                LogUtil.i("adkit_SPI", "bd bidFail ");
                sendLossNotice(this.splashAd, 1);
            } else {
                LogUtil.e("adkit_SPI", "bd bidFail not need");
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void sendWinNotification(int expectCostPrice) {
        try {
            int bidPrice = getBiddingPrice();
            if (bidPrice > 0) {
                LogUtil.i("adkit_SPI", "bd sendWinNotification price=" + expectCostPrice);
                // This branch requires a level above 0, so the win notice carries the raw ECPM
                // level rather than the default price.
                sendWinNotice(this.splashAd);
            } else {
                LogUtil.e("adkit_SPI", "bd sendWinNotification not need");
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void sendLossNotification(int winnerPrice, int type) {
        try {
            int bidPrice = getBiddingPrice();
            if (bidPrice > 0) {
                LogUtil.i("adkit_SPI", "bd sendLossNotification price=" + winnerPrice + " reason=" + type);
                sendLossNotice(this.splashAd, 1);
            } else {
                LogUtil.e("adkit_SPI", "bd sendLossNotification not need");
            }
        } catch (Throwable th) {
        }
    }

    private void sendWinNotice(SplashAd ad) {
        if (ad != null) {
            try {
                SplashBidHelper.sendWin(ad, getEcpmValue());
            } catch (Throwable th) {
            }
        }
    }

    private void sendLossNotice(SplashAd ad, int type) {
        if (ad != null) {
            try {
                // The loss notice carries getAdjustedPrice, which is the ECPM value scaled by
                // PriceUtil.randomMultiplier.
                SplashBidHelper.sendLoss(ad, type, getAdjustedPrice());
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Returns the ECPM level exactly as reported, or 0 when there is no ad or the level does not
     * parse as an integer.
     */
    private int getBiddingPrice() {
        try {
            if (this.splashAd != null) {
                return Integer.parseInt(this.splashAd.getECPMLevel());
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Same branches as getReportPrice, except that price type 0 gives -1 instead of the fixed
     * price; a missing config gives 0.
     */
    private int getSecondPrice() {
        try {
            if (this.adConfig.getPriceType() == 0) {
                return -1;
            }
            if (this.adConfig.getPriceType() == 1) {
                return getSettlePrice();
            }
            if (this.adConfig.getPriceType() == 2) {
                return this.adConfig.getFixedPrice();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Returns 0 when there is no ad or the level does not parse; for example, a level of "0" with
     * a default price of 30 gives 30.
     */
    private int getEcpmValue() {
        try {
            if (this.splashAd != null) {
                int ecpm = Integer.parseInt(this.splashAd.getECPMLevel());
                // Fall back to the configured default price when the ad reports none
                return ecpm < 1 ? this.adConfig.getDefaultPrice() : ecpm;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private int getAdjustedPrice() {
        // The cast truncates toward zero; for example, a multiplier of 0.95 on 101 gives 95.
        return (int) (PriceUtil.randomMultiplier() * getEcpmValue());
    }

    private int getSettlePrice() {
        int price = 0;
        try {
            // Example: with an ECPM of 200 and a normalised ratio of 0.25, the result is (int)(200
            // × 0.75) = 150; a ratio above 1 would give a negative result, which is clamped to 0.
            int calculated = (int) (getEcpmValue() * (1.0f - PriceUtil.normalizeRatio(this.adConfig.getDiscountRate())));
            price = Math.max(calculated, 0);
        } catch (Exception ignored) {
        }
        return price;
    }

    private boolean isInvalidBid() {
        try {
            // Only price type 1 can be invalid. Because getEcpmValue falls back to the default
            // price, the bid is invalid only when both the ECPM level and the default price are
            // below 1.
            if (this.adConfig.getPriceType() == 1 && getEcpmValue() < 1) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Identifies the ad to the listener with the same ids and type/platform pair used in the
     * reports; requestId may still be null before load.
     */
    private AdInfo buildCallbackInfo() {
        AdInfo result = new AdInfo();
        result.platform = 6;
        result.adType = 1;
        result.requestId = getRequestId();
        result.appId = this.positionId;
        result.posId = this.sourceId;
        result.adId = this.adUnitId;
        return result;
    }

    /**
     * Combines the config's price settings with the five prices in the order callers pass them:
     * ECPM value, second price, report price, raw bidding price and settle price. The config
     * fields stay unset when the config has been cleared.
     */
    private AdPriceInfo buildBidInfo(int v1, int v2, int v3, int v4, int v5) {
        AdPriceInfo result = new AdPriceInfo();
        AdConfig cfg = this.adConfig;
        if (cfg != null) {
            result.floorPrice = cfg.getFloorPrice();
            result.defaultPrice = cfg.getDefaultPrice();
            result.fixedPrice = cfg.getFixedPrice();
            result.priceType = cfg.getPriceType();
            result.discountRate = cfg.getDiscountRate();
        }
        result.p1 = v1;
        result.p2 = v2;
        result.p3 = v3;
        result.p4 = v4;
        result.p5 = v5;
        return result;
    }
}
