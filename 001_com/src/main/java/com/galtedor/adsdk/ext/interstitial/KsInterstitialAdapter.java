/*
 * Adapts the Ks ad SDK's interstitial ads to InterstitialAdapter: load() initializes the SDK,
 * requests ads and, in the load callback, takes the first ad and accepts or rejects it against the
 * config's floor price. An accepted ad is kept in the ad field, which show(), the price getters
 * and the win and loss notifications all read, so a load must have delivered onADReceive before
 * show() is called. The private price helpers derive the price values sent to AdReporter and the
 * listener from the ad's eCPM and the AdConfig price settings. Outcomes reach the caller as
 * InterstitialListener callbacks carrying numeric error codes rather than as exceptions.
 */
package com.galtedor.adsdk.ext.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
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

import java.util.List;

public class KsInterstitialAdapter implements InterstitialAdapter {

    /**
     * Filled from the config's app id, not its pos id; passed as the app id in every report and in
     * buildAdInfo.
     */
    private String posId;

    /**
     * Filled from the config's pos id; passed as the slot in reports and as AdInfo.posId.
     */
    private String slotId;

    private Context context;

    /**
     * Generated anew each time the load callback receives a non-empty list; null until then, so
     * any report made before that carries null.
     */
    private String requestId;

    /**
     * Taken from the config's ad id; sent with every report and as AdInfo.adId.
     */
    private String bidToken;

    private int sequence = 0;

    private InterstitialListener listener;

    private AdConfig requestParams;

    /**
     * Ad accepted by the last load; null before acceptance, after a rejected first load, or after
     * clear(). ecpmOrDefault and safeEcpm give 0 for a null ad.
     */
    private KsInterstitialAd ad;

    /**
     * Raw SDK eCPM with no default substitution; gives 0 for a null ad or when the SDK call
     * throws.
     */
    private int safeEcpm(KsInterstitialAd ad) {
        try {
            if (ad != null) {
                return ad.getECPM();
            }
            return 0;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Copies the config's price settings and stores the five values shifted by one name: ecpm goes
     * to p1, p1 to p2, and so on through p4 to p5. Without a config, only the five values are set.
     */
    private AdPriceInfo buildBidInfo(int ecpm, int p1, int p2, int p3, int p4) {
        AdPriceInfo bidInfo = new AdPriceInfo();
        if (requestParams != null) {
            bidInfo.floorPrice = requestParams.getFloorPrice();
            bidInfo.defaultPrice = requestParams.getDefaultPrice();
            bidInfo.fixedPrice = requestParams.getFixedPrice();
            bidInfo.priceType = requestParams.getPriceType();
            bidInfo.discountRate = requestParams.getDiscountRate();
        }
        bidInfo.p1 = ecpm;
        bidInfo.p2 = p1;
        bidInfo.p3 = p2;
        bidInfo.p4 = p3;
        bidInfo.p5 = p4;
        return bidInfo;
    }

    /**
     * Tells the SDK this ad lost exposure, with reason type 2 and a win eCPM from getWinEcpm,
     * which reads the ad field rather than the argument. Any throwable is swallowed, so a failed
     * loss report cannot propagate to callers.
     */
    private void reportFailed(KsInterstitialAd ad, int secType) {
        try {
            if (ad != null) {
                AdExposureFailedReason reason = new AdExposureFailedReason();
                int winEcpm = getWinEcpm();

                reason.setWinEcpm(winEcpm);
                int reasonType = 2;

                ad.reportAdExposureFailed(reasonType, reason);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void clear() {
        // Afterwards getPrice returns 0, because bidPrice of a null ad is 0 × (1 − rate) clamped
        // at 0, and show() fails with 100166.
        ad = null;
    }

    @Override
    public void load(AdConfig requestParams, InterstitialListener listener) {
        // Config and listener are stored before the availability check so that the error callback
        // below can reach the listener.
        this.context = requestParams.getContext();
        this.listener = listener;
        this.requestParams = requestParams;
        // When SdkSwitch reports the Ks library unavailable, report 100162 and return before any
        // Ks SDK call.
        if (!SdkSwitch.isKsAvailable()) {
            LogUtil.info("galtedor_interstitial", "getAd, ks aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
            return;
        }
        LogUtil.info("galtedor_interstitial", "getAd, ks aar ok");
        try {
            // These values are kept in fields because every later report, including those from
            // show-time callbacks, reads them from there.
            sequence = requestParams.getSequence();
            bidToken = this.requestParams.getAdId();
            posId = requestParams.getAppId();
            slotId = requestParams.getPosId();
            // show() later casts this context to Activity, so a non-Activity context is flagged
            // here with 100164; the load itself still goes ahead.
            if (!(this.context instanceof Activity) && this.listener != null) {
                this.listener.onADError(100164);
            }

            // The application context is used for SDK init, while the original context is kept for
            // showing and reporting.
            final Context cxt = context.getApplicationContext();
            final int adType = this.requestParams.getPriceType();
            String appId = requestParams.getAppId();
            String appName = requestParams.getAppName();

            String pidString = requestParams.getPlacementId();
            // Every 'L' is removed before parsing, so "12345L" becomes 12345; a non-numeric
            // remainder throws NumberFormatException, which the outer catch turns into 100163.
            pidString = pidString.replace("L", "");
            long pidL = Long.parseLong(pidString);
            // SDK init runs on every load; start() failures are ignored so the load request is
            // still attempted.
            KsAdSDK.init(cxt, new SdkConfig.Builder().appId(appId).showNotification(true).appName(appName).build());

            try {
                KsAdSDK.start();
            } catch (Throwable tt) {

            }


            KsScene scene = new KsScene.Builder(pidL).build();
            KsLoadManager loadManager = KsAdSDK.getLoadManager();
            KsLoadManager.InterstitialAdListener adListener = new KsLoadManager.InterstitialAdListener() {
                // SDK code 40003 maps to 100172, the same code used for an empty result list; any
                // other SDK code maps to 100167.
                @Override
                public void onError(int code, String msg) {
                    LogUtil.info("galtedor_interstitial", "ks onError code=" + code + "  " + msg);
                    switch (code) {
                        case 40003:
                            if (KsInterstitialAdapter.this.listener != null) {
                                KsInterstitialAdapter.this.listener.onADError(100172);
                            }
                            break;
                        default:
                            if (KsInterstitialAdapter.this.listener != null) {
                                KsInterstitialAdapter.this.listener.onADError(100167);
                            }
                            break;
                    }
                }

                @Override
                public void onRequestResult(int adNumber) {
                    LogUtil.info("galtedor_interstitial", "ks onRequestResult num" + adNumber);
                }

                // Decides acceptance for the first ad in the list; any exception is reported as a
                // load failure with code 6 and no price info, and reaches the listener as 100168.
                @Override
                public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                    try {
                        if (list != null && list.size() > 0) {
                            requestId = IdGenerator.generate();
                            KsInterstitialAd selectedAd = list.get(0);
                            // winEcpm is the SDK eCPM, or the default price when that eCPM is
                            // below 1; this is the value compared with the floor.
                            int winEcpm = ecpmOrDefault(selectedAd);
                            int p1 = priceByType(selectedAd);
                            int p2 = priceForShow(selectedAd);
                            // p3 and p4 read the field ad, which still holds any previously
                            // accepted ad (or null, giving 0), because selectedAd is only stored
                            // there on acceptance.
                            int p3 = safeEcpm(ad);
                            int p4 = bidPrice(ad);
                            AdPriceInfo bidInfo = buildBidInfo(winEcpm, p1, p2, p3, p4);
                            MhExtSdk.logi("galtedor_interstitial", "filP=" + requestParams.getFloorPrice());
                            MhExtSdk.logi("galtedor_interstitial", "ks type=" + KsInterstitialAdapter.this.requestParams.getPriceType() + " p1=" + winEcpm + " p2=" + p1 + " p3=" + p2 + " 截断价=" + KsInterstitialAdapter.this.requestParams.getFloorPrice() + " 利润率=" + KsInterstitialAdapter.this.requestParams.getDiscountRate() + " 上游广告位配置固定价=" + KsInterstitialAdapter.this.requestParams.getDefaultPrice() + "  媒体广告位ecpm固定值=" + KsInterstitialAdapter.this.requestParams.getFixedPrice());
                            // A positive floor turns on the bidding check; a floor of 0 or less
                            // accepts the first ad unconditionally.
                            if (requestParams.getFloorPrice() > 0) {
                                // Example: price type 1 with SDK eCPM 0 and default price 0 gives
                                // winEcpm 0, so the ad is invalid and is rejected with 100176 and
                                // load-fail code 5.
                                if (isInvalid(selectedAd)) {
                                    LogUtil.info("galtedor_interstitial", "ks invalid fail");
                                    if (KsInterstitialAdapter.this.listener != null) {
                                        KsInterstitialAdapter.this.listener.onADError(100176);
                                    }
                                    reportFailed(selectedAd, 0);
                                    AdReporter.reportLoadFail(context, sequence, bidToken, 3, 2, posId, slotId, requestId, 5, adType, bidInfo);
                                } else {
                                    // Example: floor 500 with SDK eCPM 0 and default price 600
                                    // gives winEcpm 600, which passes; SDK eCPM 300 against floor
                                    // 500 fails with load-fail code 1.
                                    if (winEcpm >= KsInterstitialAdapter.this.requestParams.getFloorPrice()) {
                                        LogUtil.info("galtedor_interstitial", "ks  final price bidding success");
                                        // Only accepted ads are stored; notifyReceive checks this
                                        // field, so it must be set first.
                                        ad = selectedAd;
                                        AdReporter.reportLoadSuccess(context, sequence, bidToken, 3, 2, posId, slotId, requestId, 2, adType, bidInfo);
                                        notifyReceive();
                                    } else {
                                        LogUtil.info("galtedor_interstitial", "ks  final price load bidding fail");
                                        if (KsInterstitialAdapter.this.listener != null) {
                                            KsInterstitialAdapter.this.listener.onADError(100176);
                                        }
                                        AdReporter.reportLoadFail(context, sequence, bidToken, 3, 2, posId, slotId, requestId, 1, adType, bidInfo);
                                        reportFailed(selectedAd, 0);
                                    }
                                }

                            } else {
                                LogUtil.info("galtedor_interstitial", "ks success  no need bid");
                                // No-floor path: success is reported with code 1 where the bidding
                                // path uses 2, and the listener hears onADReceive before the
                                // report is sent.
                                ad = list.get(0);
                                notifyReceive();

                                AdReporter.reportLoadSuccess(context, sequence, bidToken, 3, 2, posId, slotId, requestId, 1, adType, bidInfo);
                            }

                        } else {
                            // A null or empty list maps to 100172.
                            LogUtil.info("galtedor_interstitial", "ks load no ad");
                            if (KsInterstitialAdapter.this.listener != null) {
                                KsInterstitialAdapter.this.listener.onADError(100172);
                            }
                        }
                    } catch (Exception excep) {
                        LogUtil.error("galtedor_interstitial", "ks other Exception", excep);
                        // bidInfo belongs to the try block, so this failure report carries null
                        // price info.
                        AdReporter.reportLoadFail(context, sequence, bidToken, 3, 2, posId, slotId, requestId, 6, adType, null);
                        if (KsInterstitialAdapter.this.listener != null) {
                            KsInterstitialAdapter.this.listener.onADError(100168);
                        }
                    }
                }
            };
            loadManager.loadInterstitialAd(scene, adListener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (listener != null) {
                listener.onADError(100163);
            }
        }
    }

    /**
     * Returns the SDK eCPM, substituting the config default price when it is below 1; a null ad
     * gives 0 without the default, as does any exception. Example: eCPM 0 with default 600 returns
     * 600.
     */
    private int ecpmOrDefault(KsInterstitialAd ad) {
        int ecpm = 0;
        try {
            if (ad != null) {
                ecpm = ad.getECPM();
                if (ecpm < 1) {
                    ecpm = requestParams.getDefaultPrice();
                }
            }
        } catch (Exception e) {
            ecpm = 0;
        }
        return ecpm;
    }

    /**
     * Price by config price type: 0 gives -1, 1 gives bidPrice, 2 gives the fixed price, and any
     * other type gives 0. getBidPrice and the click and failure reports use it.
     */
    private int priceByType(KsInterstitialAd ad) {
        int price = 0;
        try {
            if (requestParams.getPriceType() == 0) {
                price = -1;
            } else if (requestParams.getPriceType() == 1) {
                price = bidPrice(ad);
            } else if (requestParams.getPriceType() == 2) {
                price = requestParams.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return price;
    }

    /**
     * Net price after the discount: ecpmOrDefault × (1 − normalized rate), truncated to int and
     * floored at 0. Example: eCPM 1000 with a normalized rate of 0.2 gives 800.
     */
    private int bidPrice(KsInterstitialAd ad) {
        int price = 0;
        try {
            int ecpm = ecpmOrDefault(ad);
            float serviceFee = PriceUtil.normalizeRatio(requestParams.getDiscountRate());
            price = (int) (ecpm * (1 - serviceFee));
            price = Math.max(price, 0);
        } catch (Exception e) {

        }
        return price;
    }

    /**
     * Same as priceByType, except that type 0 also yields the fixed price instead of -1; unknown
     * types give 0.
     */
    private int priceForShow(KsInterstitialAd ad) {
        int price = 0;
        try {
            if (requestParams.getPriceType() == 0) {
                price = requestParams.getFixedPrice(); //返回固定值
            } else if (requestParams.getPriceType() == 1) {
                price = bidPrice(ad);
            } else if (requestParams.getPriceType() == 2) {
                price = requestParams.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return price;
    }

    /**
     * Only price type 1 can be invalid, and only when the SDK eCPM and the default price both
     * leave ecpmOrDefault below 1.
     */
    private boolean isInvalid(KsInterstitialAd ad) {
        boolean isInvalid = false;
        try {
            if (requestParams.getPriceType() == 1) {
                if (ecpmOrDefault(ad) < 1) {
                    isInvalid = true;
                }
            }
        } catch (Exception e) {

        }
        return isInvalid;
    }

    /**
     * Returns the net bidPrice of the stored ad, whereas getBidPrice applies the price-type rules
     * and can return -1.
     */
    @Override
    public int getPrice() {
        return bidPrice(ad);
    }

    /**
     * Scales the stored ad's ecpmOrDefault by PriceUtil.randomMultiplier() and truncates the
     * product to int.
     */
    private int getWinEcpm() {
        return (int) (PriceUtil.randomMultiplier() * ecpmOrDefault(ad));
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(context, sequence, bidToken, 3, 2, posId, slotId, requestId);
    }

    @Override
    public int getBidPrice() {
        return priceByType(ad);
    }

    /**
     * Platform 2 and ad type 3 are the same constants passed to every AdReporter call in this
     * class; appId and posId come from the posId and slotId fields, which hold the config's app id
     * and pos id.
     */
    private AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 2;
        adInfo.adType = 3;
        adInfo.requestId = getRequestId();

        adInfo.appId = posId;
        adInfo.posId = slotId;
        adInfo.adId = bidToken;
        return adInfo;
    }

    /**
     * A null stored ad yields 100166; otherwise onADReceive fires. Listener exceptions are
     * swallowed here, so they never reach the load callback's catch, which would also report a
     * load failure.
     */
    private void notifyReceive() {
        try {
            if (ad == null) {
                if (listener != null) {
                    listener.onADError(100166);
                }
                return;
            }
            if (listener != null) {
                listener.onADReceive();
            }
        }catch (Exception e){

        }
    }

    /**
     * Needs an accepted load first: a null ad or a non-Activity context throws inside this try and
     * is reported as 100166.
     */
    @Override
    public void show() {
        try {
            ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {


                // Listener notification and click reporting sit in separate try blocks, so a
                // failing listener does not stop the click report.
                @Override
                public void onAdClicked() {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告点击");
                    try {
                        if (listener != null) {
                            listener.onADClicked(buildAdInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int p1 = ecpmOrDefault(ad);
                        int p2 = priceByType(ad);
                        int p3 = priceForShow(ad);

                        int p4 = safeEcpm(ad);
                        int p5 = bidPrice(ad);
                        AdPriceInfo bidInfo = buildBidInfo(p1, p2, p3, p4, p5);


                        AdReporter.reportClick(context, sequence, bidToken, 3, 2, posId, slotId, requestId, bidInfo);

                    } catch (Exception e) {

                    }


                }

                // Only this callback forwards a close to the listener; onPageDismiss just logs.
                @Override
                public void onAdClosed() {
                    LogUtil.info("galtedor_interstitial", "ks 用户点击插屏关闭按钮");
                    try {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    } catch (Exception e) {
                    }

                }

                // The listener's onADExposure receives the same price info that is then sent with
                // AdReporter.reportExposure.
                @Override
                public void onAdShow() {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告曝光");

                    int p1 = ecpmOrDefault(ad);
                    int p2 = bidPrice(ad);
                    int p3 = priceForShow(ad);
                    int p4 = safeEcpm(ad);
                    int p5 = bidPrice(ad);
                    AdPriceInfo bidInfo = buildBidInfo(p1, p2, p3, p4, p5);
                    if (listener != null) {
                        listener.onADExposure(bidInfo, buildAdInfo());
                    }


                    try {
                        // Without a stored ad, the exposure is reported without price info.
                        if (ad != null) {
                            AdReporter.reportExposure(context, sequence, bidToken, 3, 2, posId, slotId, requestId, bidInfo);
                        } else {
                            AdReporter.reportExposure(context, sequence, bidToken, 3, 2, posId, slotId, requestId);
                        }
                    } catch (Exception e) {
                    }

                }

                // The remaining playback callbacks only log; nothing is forwarded to the listener.
                @Override
                public void onPageDismiss() {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告关闭");

                }

                @Override
                public void onSkippedAd() {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告播放跳过");

                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告播放完成");

                }

                @Override
                public void onVideoPlayError(int code1, int code2) {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告播放出错");

                }

                @Override
                public void onVideoPlayStart() {
                    LogUtil.info("galtedor_interstitial", "ks 插屏广告播放开始");

                }

            });

            // Sound is enabled unless the config asks for mute.
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .videoSoundEnable(!requestParams.isMute())
                    .build();

            // The cast needs the load-time context to be an Activity; a ClassCastException lands
            // in the catch below as 100166.
            ad.showInterstitialAd((Activity) context, videoPlayConfig);

        } catch (Throwable t1) {
            t1.printStackTrace();
            if (listener != null) {
                listener.onADError(100166);
            }
        }


    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, sequence, bidToken, 3, 2, posId, slotId, requestId);
    }

    /**
     * With a stored ad, the failure report carries full price info; otherwise the form without
     * prices is used.
     */
    @Override
    public void onFailure() {
        try {
            if (ad != null) {
                int p1 = ecpmOrDefault(ad);
                int p2 = priceByType(ad);
                int p3 = priceForShow(ad);
                int p4 = safeEcpm(ad);
                int p5 = bidPrice(ad);
                AdPriceInfo bidInfo = buildBidInfo(p1, p2, p3, p4, p5);
                AdReporter.reportFailure(context, sequence, bidToken, 3, 2, posId, slotId, requestId, bidInfo);
            } else {
                AdReporter.reportFailure(context, sequence, bidToken, 3, 2, posId, slotId, requestId);

            }
        } catch (Exception ee) {

        }

    }

    /**
     * Only an ad with a positive raw SDK eCPM is reported to the SDK as lost; a null ad or an eCPM
     * of 0 is only logged.
     */
    @Override
    public void reportBidFail() {
        try {
            if (safeEcpm(ad) > 0) {
                LogUtil.info("galtedor_interstitial", "ks bidFail ");
                reportFailed(ad, 1);
            } else {
                LogUtil.debug("galtedor_interstitial", "ks bidFail not need");

            }

        } catch (Throwable e1) {

        }
    }

    /**
     * Follows the same positive-eCPM rule as reportBidFail; the caller's winning price and loss
     * reason are only logged, and the SDK receives getWinEcpm instead.
     */
    @Override
    public void sendLossNotification(int winPrice, int lossReason) {
        LogUtil.info("galtedor_interstitial", "ks sendLossNotification price=" + winPrice + " reason=" + lossReason);
        try {
            int ecpm = safeEcpm(ad);
            if (ecpm > 0) {
                if (ad != null) {
                    reportFailed(ad, 1);
                }
            }
        } catch (Throwable t) {

        }
    }

    /**
     * The SDK is given the ad's own raw eCPM as the bid price, while the price argument is only
     * logged; nothing is sent when the ad is null or its eCPM is 0.
     */
    @Override
    public void sendWinNotification(int price) {
        LogUtil.info("galtedor_interstitial", "ks sendWinNotification price=" + price);
        try {
            if (ad != null) {
                int ecpm = safeEcpm(ad);
                if (ecpm > 0) {
                    LogUtil.info("galtedor_interstitial", "ks sendWinNotification price=" + price);
                    ad.setBidEcpm(ecpm);
                } else {
                    LogUtil.debug("galtedor_interstitial", "ks sendWinNotification not need");
                }

            } else {
                LogUtil.debug("galtedor_interstitial", "ks sendWinNotification ad is null");
            }


        } catch (Throwable t) {

        }
    }


}
