/*
 * Adapts the Baidu RewardVideoAd to the SDK's RewardAdapter contract. load stores the AdConfig and
 * listener, builds the ad once with a callback object, and starts loading. The callbacks turn each
 * ad event into listener calls and AdReporter events, and load success depends on the config's
 * floor price. The price helpers derive from the ad's ECPM level string and the config's price
 * type, fixed price, default price and discount rate, so they need load to have set adParams. Win
 * and loss notifications go to BaiduRewardBidding only when the ad's raw ECPM level is positive.
 */
package com.galtedor.adsdk.ext.reward;

import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.bidding.BaiduRewardBidding;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

public class RewardVideoAdapter implements RewardAdapter {
    private Context context;
    /**
     * Created on the first load and reused afterwards; stays null if the Baidu SDK is unavailable
     * or construction throws.
     */
    private RewardVideoAd rewardVideoAd = null;
    private AdapterListener listener;
    private AdConfig adParams;
    /**
     * Sequence taken from the config on load and passed as the second argument of every AdReporter
     * call.
     */
    private int adType = 0;

    /**
     * Holds AdConfig.getAdId(), while slotId below holds getAppId(); the reporter calls and
     * buildAdInfo use them in these roles.
     */
    private String appId;
    private String slotId;
    private String posId;
    /**
     * Set afresh by each onAdLoaded and null before the first one, so onStart or other reports
     * made earlier carry a null id.
     */
    private String requestId;

    public RewardVideoAdapter() {
    }

    /**
     * Callers pass ecpm, report price, final price, raw level and discounted price in that order.
     * When adParams is null, only p1 to p5 are set and the config fields keep AdPriceInfo's
     * defaults.
     */
    private AdPriceInfo buildReportParams(int p1, int p2, int p3, int p4, int p5) {
        AdPriceInfo apt = new AdPriceInfo();
        if (adParams != null) {
            apt.floorPrice = adParams.getFloorPrice();
            apt.defaultPrice = adParams.getDefaultPrice();
            apt.fixedPrice = adParams.getFixedPrice();
            apt.priceType = adParams.getPriceType();
            apt.discountRate = adParams.getDiscountRate();
        }
        apt.p1 = p1;
        apt.p2 = p2;
        apt.p3 = p3;
        apt.p4 = p4;
        apt.p5 = p5;
        return apt;
    }

    /**
     * Swallows every Throwable so a failing bidding report never reaches the caller. The win price
     * is getEcpm, so a level of 0 reports the config's default price.
     */
    private void reportBidSuccess(RewardVideoAd ad) {
        try {
            if (ad != null) {
                BaiduRewardBidding.reportBiddingSuccess(ad, getEcpm(ad));
            }

        } catch (Throwable ignored) {

        }
    }


    /**
     * The loss price is getEcpm scaled by PriceUtil.randomMultiplier() and truncated to int; for
     * example, ecpm 200 with a multiplier of 1.1 gives 220.
     */
    private void reportBidFail(RewardVideoAd ad, int reason) {
        try {
            if (ad != null) {
                BaiduRewardBidding.reportBiddingFail(ad, reason, (int) (PriceUtil.randomMultiplier() * getEcpm(ad)));
            }

        } catch (Throwable ignored) {

        }
    }

    /**
     * Raw parse of the ad's ECPM level with no default-price substitution: "0" gives 0, and a null
     * ad or a non-numeric string also gives 0. The notification methods use this value to decide
     * whether any bidding report is sent.
     */
    private int getEcpmLevel(RewardVideoAd ad) {
        if (ad != null) {
            try {
                return Integer.parseInt(ad.getECPMLevel());
            } catch (Exception ignored) {

            }
        }
        return 0;
    }

    /**
     * Price type 0 yields -1, type 1 the discounted second price, and type 2 the config's fixed
     * price. Any other type, or a null adParams, falls through to 0.
     */
    private int getReportPrice(RewardVideoAd ad) {
        try {
            if (adParams.getPriceType() == 0) {
                return -1;
            } else if (adParams.getPriceType() == 1) {
                // 自己计算二价
                return getDiscountedPrice(ad);
            } else if (adParams.getPriceType() == 2) {
                // 媒体一价
                return adParams.getFixedPrice();
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * Levels below 1 are replaced by the config's default price, so "0" with default 50 gives 50.
     * A parse failure or a null ad gives 0.
     */
    private int getEcpm(RewardVideoAd ad) {
        if (ad != null) {
            try {
                int ecpm = Integer.parseInt(ad.getECPMLevel());
                if (ecpm < 1) {
                    return adParams.getDefaultPrice();
                }
                return ecpm;
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * 根据公式计算二价
     */
    private int getDiscountedPrice(RewardVideoAd ad) {
        try {
            // ecpm times one minus the normalized discount rate, truncated; if normalizeRatio
            // returns 0.2, ecpm 200 gives 160. A ratio above 1 would make the product negative,
            // which the next line clamps to 0.
            int discountedPrice = (int) (getEcpm(ad) * (1 - PriceUtil.normalizeRatio(adParams.getDiscountRate())));
            return Math.max(discountedPrice, 0);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Differs from getReportPrice only for price type 0, where it gives the fixed price instead of
     * -1. Unknown types give 0.
     */
    private int getFinalPrice(RewardVideoAd ad) {
        try {
            if (adParams.getPriceType() == 0) {
                return adParams.getFixedPrice();
            } else if (adParams.getPriceType() == 1) {
                return getDiscountedPrice(ad);
            } else if (adParams.getPriceType() == 2) {
                return adParams.getFixedPrice();
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * Only price type 1 can be invalid. That happens when getEcpm is below 1, which needs either a
     * level below 1 together with a default price below 1, or an unparsable level.
     */
    private boolean isInvalidPrice(RewardVideoAd ad) {
        try {
            if (adParams.getPriceType() == 1 && getEcpm(ad) < 1) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Built for the listener's click and exposure callbacks, using the same platform 6 and ad type
     * 3 passed to every AdReporter call. appId and adId are filled from slotId and appId
     * respectively.
     */
    private AdInfo buildAdInfo() {
        AdInfo info = new AdInfo();
        info.platform = 6;
        info.adType = 3;
        info.requestId = getRequestId();
        info.appId = slotId;
        info.posId = posId;
        info.adId = appId;
        return info;
    }

    /**
     * Stores the config and listener before the availability check, so later callbacks and price
     * helpers see them even when loading fails. An unavailable Baidu SDK gives 100162, and any
     * Throwable while building or loading gives 100167. Because the ad is built only once, a
     * second load reuses the first callback and app sid but applies the new download policy and
     * loads again.
     */
    @Override
    @SuppressWarnings({"ConstantConditions"})
    public void load(final AdConfig adParams, AdapterListener listener) {
        context = adParams.getContext();
        this.listener = listener;
        this.adParams = adParams;
        if (SdkSwitch.isBaiduAvailable()) {
            try {
                adType = adParams.getSequence();
                appId = this.adParams.getAdId();
                slotId = adParams.getAppId();
                posId = adParams.getPosId();
                // Captured by the callback below; since the callback is built only on the first
                // load, later loads report this first value.
                final int bidType = adParams.getPriceType();
                if (rewardVideoAd == null) {
                    rewardVideoAd = new RewardVideoAd(context, this.adParams.getPosId(), new RewardVideoAd.RewardVideoAdListener() {
                        @Override
                        public void onAdShow() {
                            LogUtil.info("adkit_RVAI", "onAdShow");
                            // Price details go to both the listener and the exposure report.
                            // Without the ad, only the plain exposure report is sent and the
                            // listener is not told.
                            if (rewardVideoAd != null) {
                                int ecpm = getEcpm(rewardVideoAd);
                                int rp = getReportPrice(rewardVideoAd);
                                int fp = getFinalPrice(rewardVideoAd);
                                int level = getEcpmLevel(rewardVideoAd);
                                int discountedPrice = getDiscountedPrice(rewardVideoAd);
                                AdPriceInfo apt = buildReportParams(ecpm, rp, fp, level, discountedPrice);

                                if (RewardVideoAdapter.this.listener != null) {
                                    RewardVideoAdapter.this.listener.onADExposure(apt, buildAdInfo());
                                }
                                AdReporter.reportExposure(context, adType, appId, 3, 6, slotId, posId, requestId, apt);
                            } else {
                                AdReporter.reportExposure(context, adType, appId, 3, 6, slotId, posId, requestId);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            LogUtil.info("adkit_RVAI", "onAdLoaded");
                            try {
                                // A fresh id for each load result; every later report and
                                // getRequestId use it until the next onAdLoaded.
                                requestId = IdGenerator.generate();

                                int ecpm = getEcpm(rewardVideoAd);
                                int rp = getReportPrice(rewardVideoAd);
                                int fp = getFinalPrice(rewardVideoAd);
                                int level = getEcpmLevel(rewardVideoAd);
                                int discountedPrice = getDiscountedPrice(rewardVideoAd);
                                AdPriceInfo apt = buildReportParams(ecpm, rp, fp, level, discountedPrice);
                                MhExtSdk.logi("adkit_RVAI", "filP=" + RewardVideoAdapter.this.adParams.getFloorPrice());
                                MhExtSdk.logi("adkit_RVAI", "bd type="
                                        + RewardVideoAdapter.this.adParams.getPriceType() + " p1=" + ecpm + " p2=" + rp + " p3=" + fp);
                                // 最低起拍价
                                if (RewardVideoAdapter.this.adParams.getFloorPrice() > 0) {
                                    // With a floor set, load fails with value 5 when the price is
                                    // unusable and with value 1 when ecpm is below the floor (for
                                    // example floor 100, ecpm 80). Both cases send a bid loss with
                                    // reason 0 and return before onADCached.
                                    if (isInvalidPrice(rewardVideoAd)) {
                                        LogUtil.info("adkit_RVAI", "bd invalid fail");
                                        AdReporter.reportLoadFail(context, adType, appId, 3, 6, slotId, posId, requestId, 5, bidType, apt);
                                        if (RewardVideoAdapter.this.listener != null) {
                                            RewardVideoAdapter.this.listener.onADError(100168);
                                        }
                                        reportBidFail(rewardVideoAd, 0);
                                        return;
                                    }
                                    if (ecpm < RewardVideoAdapter.this.adParams.getFloorPrice()) {
                                        LogUtil.info("adkit_RVAI", "bd  final price load bidding fail");
                                        AdReporter.reportLoadFail(context, adType, appId, 3, 6, slotId, posId, requestId, 1, bidType, apt);
                                        if (RewardVideoAdapter.this.listener != null) {
                                            RewardVideoAdapter.this.listener.onADError(100168);
                                        }
                                        reportBidFail(rewardVideoAd, 0);
                                        return;
                                    }
                                    LogUtil.info("adkit_RVAI", "bd  final price bidding success");
                                    // Passing the floor check is reported with value 2, while the
                                    // no-floor branch below reports value 1.
                                    AdReporter.reportLoadSuccess(context, adType, appId, 3, 6, slotId, posId, requestId, 2, bidType, apt);
                                    if (RewardVideoAdapter.this.listener != null) {
                                        RewardVideoAdapter.this.listener.onADCached();
                                    }
                                } else {
                                    LogUtil.info("adkit_RVAI", "bd no final price load success");
                                    AdReporter.reportLoadSuccess(context, adType, appId, 3, 6, slotId, posId, requestId, 1, bidType, apt);
                                    if (RewardVideoAdapter.this.listener != null) {
                                        RewardVideoAdapter.this.listener.onADCached();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while pricing or reporting becomes a load failure
                                // with value 6 and no price info, so the listener gets an error
                                // instead of silence.
                                LogUtil.error("adkit_RVAI", "bd load Exception", e);
                                AdReporter.reportLoadFail(context, adType, appId, 3, 6, slotId, posId, requestId, 6, bidType, null);
                                if (RewardVideoAdapter.this.listener != null) {
                                    RewardVideoAdapter.this.listener.onADError(100168);
                                }
                            }
                        }

                        @Override
                        public void onAdFailed(String errMsg) {
                            // SDK load failures map to 100167, the same code load uses for a
                            // thrown error; no failure report is sent here.
                            LogUtil.info("adkit_RVAI", "onAdFailed " + errMsg);
                            if (RewardVideoAdapter.this.listener != null) {
                                RewardVideoAdapter.this.listener.onADError(100167);
                            }
                        }

                        @Override
                        public void onAdClick() {
                            // The listener is told before the price computation, so an exception
                            // there cannot suppress the click callback; report errors are
                            // swallowed.
                            LogUtil.info("adkit_RVAI", "onAdClick");
                            if (RewardVideoAdapter.this.listener != null) {
                                RewardVideoAdapter.this.listener.onADClicked(buildAdInfo());
                            }
                            try {
                                if (rewardVideoAd != null) {

                                    int ecpm = getEcpm(rewardVideoAd);
                                    int rp = getReportPrice(rewardVideoAd);
                                    int fp = getFinalPrice(rewardVideoAd);
                                    int level = getEcpmLevel(rewardVideoAd);
                                    int discountedPrice = getDiscountedPrice(rewardVideoAd);
                                    AdPriceInfo apt = buildReportParams(ecpm, rp, fp, level, discountedPrice);

                                    AdReporter.reportClick(context, adType, appId, 3, 6, slotId, posId, requestId, apt);
                                } else {
                                    AdReporter.reportClick(context, adType, appId, 3, 6, slotId, posId, requestId);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onAdClose(float v) {
                            // The close value v is only logged; the listener gets onADClose
                            // without it.
                            LogUtil.info("adkit_RVAI", "onAdClose: " + v);
                            if (RewardVideoAdapter.this.listener != null) {
                                RewardVideoAdapter.this.listener.onADClose();
                            }
                        }

                        @Override
                        public void onAdSkip(float v) {
                            // Skips are logged only; the listener gets no call.
                            LogUtil.info("adkit_RVAI", "onAdSkip");
                        }

                        @Override
                        public void playCompletion() {
                            LogUtil.info("adkit_RVAI", "playCompletion");
                            if (RewardVideoAdapter.this.listener != null) {
                                RewardVideoAdapter.this.listener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean b) {
                            LogUtil.info("adkit_RVAI", "onRewardVerify");
                            // The reward is granted only when the SDK verifies it; a false
                            // verification is just logged.
                            if (b && RewardVideoAdapter.this.listener != null) {
                                RewardVideoAdapter.this.listener.onReward();
                            }
                        }

                        @Override
                        public void onVideoDownloadSuccess() {
                            // Download outcomes here and below are only logged.
                            LogUtil.info("adkit_RVAI", "onVideoDownloadSuccess");
                        }

                        @Override
                        public void onVideoDownloadFailed() {
                            LogUtil.info("adkit_RVAI", "onVideoDownloadFailed");
                        }
                    });
                    // Runs only on first construction, so a later config with a different app id
                    // does not change the sid.
                    rewardVideoAd.setAppSid(this.adParams.getAppId());
                }
                // Applied on every load, before load(), so each call can change the confirmation
                // policy.
                rewardVideoAd.setDownloadAppConfirmPolicy(this.adParams.getDownloadConfirmPolicy());
                rewardVideoAd.load();
            } catch (Throwable ignored) {
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        } else {
            LogUtil.info("adkit_RVAI", "getAd, bd aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
        }
    }

    /**
     * Reports 100165 when the ad exists but is not ready, and 100166 when load never created it or
     * show throws. The ad shows with the context it was built from.
     */
    @Override
    public void show(Context context) {
        try {
            if (rewardVideoAd != null) {
                if (!rewardVideoAd.isReady()) {
                    if (listener != null) {
                        listener.onADError(100165);
                    }
                } else {
                    rewardVideoAd.show();
                }
            } else {
                if (listener != null) {
                    listener.onADError(100166);
                }
            }
        } catch (Throwable ignored) {
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    /**
     * Does nothing; rewardVideoAd and the listener stay set.
     */
    @Override
    public void destroy() {

    }

    /**
     * Returns the discounted second price regardless of price type; this is 0 before an ad exists.
     */
    @Override
    public int getPrice() {
        return getDiscountedPrice(rewardVideoAd);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /**
     * Reports with whatever requestId is current, which is null before the first onAdLoaded.
     */
    @Override
    public void onStart() {
        AdReporter.reportStart(context, adType, appId, 3, 6, slotId, posId, requestId);
    }

    /**
     * Follows getReportPrice, so price type 0 gives callers a bid of -1.
     */
    @Override
    public int getBidPrice() {
        return getReportPrice(rewardVideoAd);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, adType, appId, 3, 6, slotId, posId, requestId);
    }

    /**
     * Mirrors the click report: with an ad the price details go along, otherwise a plain failure
     * report is sent. Errors are swallowed.
     */
    @Override
    public void onFailure() {
        try {
            if (rewardVideoAd != null) {
                int ecpm = getEcpm(rewardVideoAd);
                int rp = getReportPrice(rewardVideoAd);
                int fp = getFinalPrice(rewardVideoAd);
                int level = getEcpmLevel(rewardVideoAd);
                int discountedPrice = getDiscountedPrice(rewardVideoAd);
                AdPriceInfo apt = buildReportParams(ecpm, rp, fp, level, discountedPrice);
                AdReporter.reportFailure(context, adType, appId, 3, 6, slotId, posId, requestId, apt);
            } else {
                AdReporter.reportFailure(context, adType, appId, 3, 6, slotId, posId, requestId);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Uses the raw level, so an ad whose level is 0 or unparsable sends no loss report, even
     * though getEcpm would substitute the default price there. The loss reason passed is 1.
     */
    @Override
    public void reportBidFail() {
        try {
            int bidecpm = getEcpmLevel(rewardVideoAd);
            // 返回的是ecpm价格
            if (bidecpm > 0) {// 报 竞价
                LogUtil.info("adkit_RVAI", "bd bidFail ");
                reportBidFail(rewardVideoAd, 1);
            } else {
                LogUtil.debug("adkit_RVAI", "bd bidFail not need");
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * The given price and reason are only logged. The loss report that is sent uses reason 1 and a
     * price derived from the ad, as in reportBidFail.
     */
    @Override
    public void sendLossNotification(int price, int reason) {
        LogUtil.info("adkit_RVAI", "bd sendLossNotification price=" + price + " reason=" + reason);
        try {
            int bidecpm = getEcpmLevel(rewardVideoAd);
            // 返回的是ecpm价格
            if (bidecpm > 0) {// 报 竞价
                LogUtil.info("adkit_RVAI", "bd sendLossNotification price=" + price + " reason=" + reason);
                reportBidFail(rewardVideoAd, 1);
            } else {
                LogUtil.debug("adkit_RVAI", "bd sendLossNotification not need");
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * The given price is only logged. A win is reported with the ad's getEcpm value, and only when
     * its raw level is positive.
     */
    @Override
    public void sendWinNotification(int price) {
        LogUtil.info("adkit_RVAI", "bd sendWinNotification price=" + price);
        try {
            int bidecpm = getEcpmLevel(rewardVideoAd);
            // 返回的是ecpm价格
            if (bidecpm > 0) {// 报 竞价
                LogUtil.info("adkit_RVAI", "bd bidFail ");
                reportBidSuccess(rewardVideoAd);
            } else {
                LogUtil.debug("adkit_RVAI", "bd bidFail not need");
            }
        } catch (Throwable ignored) {

        }
    }
}
