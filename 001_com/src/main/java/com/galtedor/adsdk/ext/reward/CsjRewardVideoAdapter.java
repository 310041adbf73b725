/*
 * Loads rewarded video ads through the TTAdNative SDK behind the RewardAdapter interface. A
 * floor-price check decides whether each loaded ad is kept, and kept ads are shown first in, first
 * out. load() copies AdConfig values into fields, starts the SDK through CsjSdkManager and
 * requests one ad. The load callback computes five prices, reports the outcome through AdReporter
 * and notifies the AdapterListener. show() takes a cached ad, binds interaction and download
 * listeners and plays it in an Activity. load() must run before show() and the report methods,
 * because they read the context, ids and config it stores.
 */
package com.galtedor.adsdk.ext.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.RewardInfo;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.init.CsjSdkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsjRewardVideoAdapter implements RewardAdapter {

    /**
     * Set by load() and read by every price helper. Before load() it is null; the helpers then
     * catch the resulting exception, or check for null, and return 0.
     */
    private AdConfig config;

    /**
     * Ads are appended on a successful load and consumed first-in by show(); reportBidFail() drops the
     * newest one instead, and destroy() empties the list.
     */
    private List<TTRewardVideoAd> cachedAds = new ArrayList<>();
    /**
     * Replaced on each load(), so callbacks from earlier ads also reach the latest listener. Every
     * call site checks it for null, so a null listener only silences the callbacks.
     */
    private AdapterListener listener;

    /**
     * Copied from config.getSequence() and passed as the scene argument of every AdReporter call.
     */
    private int sceneType = 0;
    /**
     * requestId holds config.getAdId(), positionId holds getAppId() and sourceId holds getPosId().
     * Follow these assignments in load(), not the field names, when changing what reports carry.
     */
    private String requestId;
    /**
     * Generated anew in each non-null load callback and returned by getRequestId(). It stays null
     * until the first ad arrives, so onStart() or onSuccess() called earlier report a null trace
     * id.
     */
    private String traceId;
    private String positionId;
    private String sourceId;
    private Context context;

    @Override
    public void load(AdConfig config, AdapterListener listener) {
        this.context = config.getContext();
        this.listener = listener;
        this.config = config;

        // When this check fails, nothing is initialised and only error 100162 is sent.
        boolean isCsjAarOk = SdkSwitch.isCsjAvailable();
        if (isCsjAarOk) {
            LogUtil.info("galtedor_RVAI", "getAd, csj csj ok");

            try {
                // These fields are overwritten on every load(), so reports for an ad still in
                // cachedAds use the ids of the most recent load.
                this.sceneType = config.getSequence();
                this.requestId = config.getAdId();

                Context appContext = this.context.getApplicationContext();
                final int adsType = config.getPriceType();
                this.positionId = config.getAppId();
                this.sourceId = config.getPosId();

                // The SDK is initialised and started before createAdNative is called, because
                // getAdManager() is used right after start().
                CsjSdkManager.init(appContext, config.getAppId(), config.getAppName());
                CsjSdkManager.start(appContext);
                TTAdNative adNative = CsjSdkManager.getAdManager().createAdNative(this.context);
                // Orientation 2 maps to 2; any other value, including 0 or an unknown code, falls
                // back to 1.
                int oriType = 1;

                if (config.getOrientation() == 1) {
                    oriType = 1;
                } else if (config.getOrientation() == 2) {
                    oriType = 2;
                }
                // The slot asks for a preload with a fixed reward name, an amount of 100 and the
                // JSON user data from buildUserData().
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(config.getPosId()) //广告位id
                        .setAdLoadType(TTAdLoadType.PRELOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(100)  //奖励的数量
                        .setUserData(buildUserData()) //附加参数（可选）    当发生奖励验证（服务器端验证）时，开发者可以通过回调中的rewardBundle参数从服务器获取到此下发字符串
                        .setOrientation(oriType) // 必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                        .build();
                // 预加载广告
                adNative.loadRewardVideoAd(
                        adSlot, new TTAdNative.RewardVideoAdListener() {
                            // Uses 100167, the same code as a setup exception in the outer catch,
                            // so a listener cannot tell the two apart.
                            @Override
                            public void onError(int code, String message) {
                                LogUtil.info("galtedor_RVAI", "onError, code: " + code + " msg=" + message);
                                if (CsjRewardVideoAdapter.this.listener != null) {
                                    CsjRewardVideoAdapter.this.listener.onADError(100167);
                                }
                            }

                            @Override
                            public void onRewardVideoAdLoad(final TTRewardVideoAd adItem) {
                                LogUtil.info("galtedor_RVAI", "onRewardVideoAdLoad");

                                try {
                                    if (adItem != null) {
                                        // A new trace id is made for each delivered ad. Its load,
                                        // exposure and click reports share it until the next load
                                        // replaces it.
                                        traceId = IdGenerator.generate();

                                        // p4 is always 0. p2 and p3 depend on the price type, and
                                        // p5 is the discounted default price.
                                        int p1 = getBasePrice();
                                        int p2 = getPriceByType();
                                        int p3 = getSettlePrice();
                                        int p4 = getExtraValue();
                                        int p5 = getDiscountedPrice();

                                        AdPriceInfo adPriceInfo = buildReport(p1, p2, p3, p4, p5);
                                        MhExtSdk.logi("galtedor_RVAI", "filP=" + CsjRewardVideoAdapter.this.config.getFloorPrice());
                                        MhExtSdk.logi("galtedor_RVAI", "csj type=" + CsjRewardVideoAdapter.this.config.getPriceType() + " p1=" + p1 + " p2=" + p2 + " p3=" + p3);

                                        // A floor of zero or less skips all price checks: the ad
                                        // is cached and reported as a success with reason 1.
                                        if (CsjRewardVideoAdapter.this.config.getFloorPrice() <= 0) {
                                            LogUtil.info("galtedor_RVAI", "csj no final price load success");
                                            cachedAds.add(adItem);

                                            AdReporter.reportLoadSuccess(context, sceneType, requestId, 3, 5
                                                    , positionId, sourceId, traceId, 1, adsType, adPriceInfo);

                                            if (CsjRewardVideoAdapter.this.listener != null) {
                                                CsjRewardVideoAdapter.this.listener.onADCached();
                                            }
                                            return;
                                        }

                                        // Checked only when a positive floor exists. It rejects
                                        // price type 1 with a default price below 1 and reports
                                        // reason 5 with error 100176.
                                        if (isPriceInvalid()) {
                                            LogUtil.info("galtedor_RVAI", "csj invalid fail");
                                            AdReporter.reportLoadFail(context, sceneType, requestId, 3, 5
                                                    , positionId, sourceId, traceId, 5, adsType, adPriceInfo);

                                            if (CsjRewardVideoAdapter.this.listener != null) {
                                                CsjRewardVideoAdapter.this.listener.onADError(100176);
                                            }
                                            return;
                                        }

                                        // The floor is compared with p1, the undiscounted default
                                        // price, not with p5. With floor 500 and default price 600
                                        // the ad is cached with reason 2; with default price 400
                                        // it fails with reason 1 and error 100172.
                                        if (p1 >= CsjRewardVideoAdapter.this.config.getFloorPrice()) {
                                            LogUtil.info("galtedor_RVAI", "cjs  final price bidding success");
                                            cachedAds.add(adItem);

                                            AdReporter.reportLoadSuccess(context, sceneType, requestId, 3, 5
                                                    , positionId, sourceId, traceId, 2, adsType, adPriceInfo);

                                            if (CsjRewardVideoAdapter.this.listener != null) {
                                                CsjRewardVideoAdapter.this.listener.onADCached();
                                            }
                                        } else {
                                            LogUtil.info("galtedor_RVAI", "csj  final price load bidding fail");
                                            AdReporter.reportLoadFail(context, sceneType, requestId, 3, 5
                                                    , positionId, sourceId, traceId, 1, adsType, adPriceInfo);

                                            if (CsjRewardVideoAdapter.this.listener != null) {
                                                CsjRewardVideoAdapter.this.listener.onADError(100172);
                                            }
                                        }
                                    } else {
                                        // A null ad uses error 100172, the same code as losing to
                                        // the floor, and sends no report.
                                        LogUtil.info("galtedor_RVAI", "csj no ad");
                                        if (CsjRewardVideoAdapter.this.listener != null) {
                                            CsjRewardVideoAdapter.this.listener.onADError(100172);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception from the price helpers or reporting ends here.
                                    // It is reported with reason 6 and null price info, because
                                    // the prices may not have been computed.
                                    LogUtil.error("galtedor_RVAI", "csj load Exception", e);
                                    AdReporter.reportLoadFail(context, sceneType, requestId, 3, 5
                                            , positionId, sourceId, traceId, 6, adsType, null);

                                    if (CsjRewardVideoAdapter.this.listener != null) {
                                        CsjRewardVideoAdapter.this.listener.onADError(100168);
                                    }
                                }
                            }

                            // Only logs; the ad was already added to cachedAds in
                            // onRewardVideoAdLoad, so no second copy is stored.
                            @Override
                            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                                LogUtil.info("galtedor_RVAI", "onRewardVideoCached new");
                            }

                            @Override
                            public void onRewardVideoCached() {
                            }
                        });
            } catch (Throwable e) {
                // Catches Throwable so that a missing SDK class or an init failure becomes error
                // 100167 instead of a crash.
                e.printStackTrace();
                if (listener != null) {
                    listener.onADError(100167);
                }
            }
        } else {
            LogUtil.info("galtedor_RVAI", "getAd, csj aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
        }

    }

    @Override
    public void show(Context ctx) {
        try {
            if (ctx instanceof Activity) {
                if (!cachedAds.isEmpty()) {
                    // The ad is removed before it is shown, so even if showing throws, the same ad
                    // is never offered again.
                    TTRewardVideoAd rewardAd = cachedAds.get(0);
                    cachedAds.remove(rewardAd);
                    LogUtil.info("galtedor_RVAI", "showTtRewardVideoAd");

                    if (rewardAd != null) {
                        // Listeners must be bound before showRewardVideoAd, or the first show and
                        // reward callbacks could be missed.
                        bindAdListeners(rewardAd);
                        rewardAd.showRewardVideoAd((Activity) ctx);

                    } else {
                        if (listener != null) {
                            listener.onADError(100166);
                        }
                    }
                } else {
                    LogUtil.info("galtedor_RVAI", "no ad");
                    if (listener != null) {
                        listener.onADError(100165);
                    }
                }
            } else {
                LogUtil.info("galtedor_RVAI", "need activity to show");
                if (listener != null) {
                    listener.onADError(100164);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onADError(100166);
            }
        }

    }

    /**
     * Only price type 1 with a default price below 1 counts as invalid; every other type passes.
     * If evaluating throws, the price is treated as valid.
     */
    private boolean isPriceInvalid() {
        try {
            if ((config.getPriceType() == 1) && getBasePrice() < 1) {
                return true;
            }

            return false;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * requestId in the returned info is the trace id from getRequestId(), while adId carries the
     * requestId field. The listener therefore receives both ids.
     */
    private AdInfo buildNoticeInfo() {
        AdInfo info = new AdInfo();
        info.platform = 5;
        info.adType = 3;
        info.requestId = getRequestId();
        info.appId = positionId;
        info.posId = sourceId;
        info.adId = requestId;
        return info;
    }

    /**
     * Callbacks run for the ad currently being shown, but they use the fields and config of the
     * latest load().
     */
    private void bindAdListeners(TTRewardVideoAd rewardVideoAd) {
        try {
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    //广告展示
                    LogUtil.info("galtedor_RVAI", "onAdShow");

                    // Prices are recomputed from config at show time. They match the load-time
                    // values unless a later load() has replaced config.
                    int p1 = getBasePrice();
                    int p2 = getPriceByType();
                    int p3 = getSettlePrice();
                    int p4 = getExtraValue();
                    int p5 = getDiscountedPrice();
                    AdPriceInfo adPriceInfo = buildReport(p1, p2, p3, p4, p5);

                    if (listener != null) {

                        // The listener is told about the exposure before AdReporter is. If the
                        // listener throws, the exposure report is not sent.
                        listener.onADExposure(adPriceInfo, buildNoticeInfo());

                    }

                    AdReporter.reportExposure(context, sceneType, requestId, 3, 5
                            , positionId, sourceId, traceId, adPriceInfo);
                }

                @Override
                public void onAdVideoBarClick() {
                    //广告的下载bar点击回调
                    LogUtil.info("galtedor_RVAI", "onAdVideoBarClick");
                    // The listener is notified first and outside the try, so a failure while
                    // building or sending the click report cannot suppress the click callback.
                    if (listener != null) {
                        listener.onADClicked(buildNoticeInfo());
                    }

                    try {
                        int p1 = getBasePrice();
                        int p2 = getPriceByType();
                        int p3 = getSettlePrice();
                        int p4 = getExtraValue();
                        int p5 = getDiscountedPrice();

                        AdPriceInfo adPriceInfo = buildReport(p1, p2, p3, p4, p5);
                        AdReporter.reportClick(context, sceneType, requestId, 3, 5
                                , positionId, sourceId, traceId, adPriceInfo);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClose() {
                    //广告关闭
                    LogUtil.info("galtedor_RVAI", "onAdClose");

                    if (listener != null) {
                        // Close is forwarded without any report; cachedAds is not touched because
                        // show() already removed the ad.
                        listener.onADClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    //视频播放完成回调
                    LogUtil.info("galtedor_RVAI", "onVideoComplete");

                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    LogUtil.info("galtedor_RVAI", "onVideoError");
                    //视频播放错误回调

                    if (listener != null) {
                        // Uses 102006 rather than the 1001xx load and show codes, so playback
                        // errors can be told apart.
                        listener.onADError(102006);
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    LogUtil.info("galtedor_RVAI", "onRewardVerify");

                    try {
                        RewardInfo rewardInfo = new RewardInfo(extraInfo);

                        LogUtil.debug("galtedor_RVAI", "奖励是否有效：" + isRewardValid + "\n奖励类型："
                                + rewardType + "\n奖励名称：" + rewardInfo.getRewardName() + "\n奖励数量：" + rewardInfo.getRewardAmount() + "\n建议奖励百分比：" + rewardInfo.getRewardPropose());

                        if (!isRewardValid) {
                            LogUtil.info("galtedor_RVAI", "发送奖励失败 code：" + rewardInfo.getErrorCode() + "\n msg：" + rewardInfo.getErrorMsg());
                        } else {
                            if (listener != null) {
                                listener.onReward();
                            }

                            if (rewardType == 0) {
                                LogUtil.warn("galtedor_RVAI", "普通奖励发放，name:" + rewardInfo.getRewardName() + "\namount:" + rewardInfo.getRewardAmount());
                            } else {
                                LogUtil.warn("galtedor_RVAI", "使用了进阶奖励功能，name:" + rewardInfo.getRewardName() + "\namount:" + rewardInfo.getRewardAmount());
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Empty; rewards are handled only in onRewardArrived, so adding logic here would
                // not change the reward path.
                @Override
                public void onRewardVerify(final boolean rewardVerify, final int rewardAmount, final String rewardName, final int errorCode, final String errorMsg) {
                }

                @Override
                public void onSkippedVideo() {
                    //视频被跳过
                    LogUtil.info("galtedor_RVAI", "onSkippedVideo");
                }
            });

            // Every download state is only logged and none reaches the listener or AdReporter.
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    MhExtSdk.logi("galtedor_RVAI", "onIdle");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    MhExtSdk.logi("galtedor_RVAI", "onDownloadActive");

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    MhExtSdk.logi("galtedor_RVAI", "onDownloadPaused");

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    MhExtSdk.logi("galtedor_RVAI", "onDownloadFailed");

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    MhExtSdk.logi("galtedor_RVAI", "onDownloadFinished");

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    MhExtSdk.logi("galtedor_RVAI", "onInstalled");
                }
            });

        } catch (Throwable e) {
            // Any failure while binding is swallowed, and show() still calls showRewardVideoAd
            // afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Always returns a one-element JSON array holding the object
     * {"name":"auth_reward_gold","value":"100"}. A JSONException is rethrown unchecked, which
     * load()'s outer catch turns into error 100167.
     */
    private String buildUserData() {
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "auth_reward_gold");
            obj.put("value", "100");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        jsonArray.put(obj);

        return jsonArray.toString();
    }

    private AdPriceInfo buildReport(int p1, int p2, int p3, int p4, int p5) {
        // Config-derived fields stay at their defaults when config is null, but p1 to p5 are
        // always copied.
        AdPriceInfo ri = new AdPriceInfo();
        if (config != null) {
            ri.floorPrice = config.getFloorPrice();
            ri.defaultPrice = config.getDefaultPrice();
            ri.fixedPrice = config.getFixedPrice();
            ri.priceType = config.getPriceType();
            ri.discountRate = config.getDiscountRate();
        }

        ri.p1 = p1;
        ri.p2 = p2;
        ri.p3 = p3;
        ri.p4 = p4;
        ri.p5 = p5;

        return ri;
    }

    /**
     * Returns -1 for type 0, the discounted price for type 1, the fixed price for type 2 and 0 for
     * any other type or an exception. For example, type 1 with default price 1000 and a normalised
     * discount of 0.2 returns 800.
     */
    private int getPriceByType() {
        try {
            if (config.getPriceType() == 0) {
                return -1;
            } else if (config.getPriceType() == 1) {
                return getDiscountedPrice();
            } else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    @Override
    public void destroy() {
        try {
            LogUtil.info("galtedor_RVAI", "destroy before=" + cachedAds.size());
            cachedAds.clear();
            LogUtil.info("galtedor_RVAI", "destroy after=" + cachedAds.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getPrice() {
        return getDiscountedPrice();
    }

    @Override
    public int getBidPrice() {
        return getPriceByType();
    }

    @Override
    public void sendLossNotification(int winnerPrice, int lossReason) {
        LogUtil.info("galtedor_RVAI", "csj sendWinNotification price=" + winnerPrice + " reason=" + lossReason);
    }

    @Override
    public void sendWinNotification(int p) {
        LogUtil.info("galtedor_RVAI", "csj sendWinNotification price=" + p);
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(context, sceneType, requestId, 3, 5
                , positionId, sourceId, traceId);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, sceneType, requestId, 3
                , 5, positionId, sourceId, traceId);

    }

    @Override
    public void onFailure() {
        try {
            int p1 = getBasePrice();
            int p2 = getPriceByType();
            int p3 = getSettlePrice();
            int p4 = getExtraValue();
            int p5 = getDiscountedPrice();

            AdPriceInfo adPriceInfo = buildReport(p1, p2, p3, p4, p5);
            AdReporter.reportFailure(context, this.sceneType, requestId,
                    3, 5, positionId, sourceId, traceId, adPriceInfo);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportBidFail() {
        try {
            if (cachedAds.size() > 0) {
                LogUtil.info("galtedor_RVAI", "abort before=" + cachedAds.size());

                cachedAds.remove(cachedAds.size() - 1);
                LogUtil.info("galtedor_RVAI", "abort after=" + cachedAds.size());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getRequestId() {
        return this.traceId;
    }

    private int getExtraValue() {
        // Always 0, so p4 is 0 in every report.
        return 0;
    }

    private int getBasePrice() {
        // Returns config.getDefaultPrice(), or 0 when config is null or the call throws. It is
        // also the p1 used in the floor comparison.
        try {
            if (config != null) {
                return config.getDefaultPrice();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    private int getSettlePrice() {
        // Types 0 and 2 both return the fixed price, type 1 the discounted price and any other
        // type 0. Only type 0 differs from getPriceByType(), which returns -1 there.
        try {
            if (config.getPriceType() == 0) {
                return config.getFixedPrice();
            } else if (config.getPriceType() == 1) {
                return getDiscountedPrice();
            } else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    private int getDiscountedPrice() {
        // Computes the default price times (1 minus the normalised discount rate), truncates it to
        // int and clamps it at 0. For example, default price 999 with a ratio of 0.5 gives 499.5,
        // which becomes 499. On any exception the result stays 0.
        int px = 0;
        try {
            px = (int) (getBasePrice() * (1F - PriceUtil.normalizeRatio(config.getDiscountRate())));
            px = Math.max(px, 0);
        } catch (Exception e) {
        }

        return px;
    }

}
