/*
 * Loads Baidu feed ads for one configured source, then prices and filters each returned
 * NativeResponse and passes the survivors to an AdLoadListener as NativeAdAdapter objects. loadAd2
 * stores the config, listener and ids in fields that the later FeedAdListener callbacks and the
 * price helpers read, so it must run first. onNativeLoad caps the response count, prices each
 * response and checks it for keywords, material type and the floor price. It reports each outcome
 * through AdReporter and sends a loss notice through BaiduBiddingNotifier for rejected bids.
 * keepOneAppAd then thins the accepted list before onADLoaded.
 */
package com.galtedor.adsdk.ext.feed;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.debug.AdConfigUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.KeywordFilter;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.ext.bidding3.BaiduBiddingNotifier;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Load state lives in instance fields, so a second loadAd2 call overwrites the values an earlier
 * load's callback still reads.
 */
public class BaiduFeedAdLoader implements NativeAdLoader {
    private Context context;
    private AdConfig adConfig;
    private AdLoadListener listener;
    /**
     * These four fields are copied from the config in loadAd2 and passed as identifiers to every
     * AdReporter call.
     */
    private int slotIndex = 0;
    private String sourceId;
    private String posId;
    private String placementId;

    /**
     * Errors reach the listener as codes. 100162 means SdkSwitch reports Baidu unavailable, 100167
     * means setup threw or onNativeFail fired, 100172 means nothing usable came back, and 100168
     * means the result callback threw.
     */
    @Override
    public void loadAd2(final AdConfig adConfig, AdLoadListener listener) {
        this.context = adConfig.getContext();
        this.listener = listener;
        this.adConfig = adConfig;
        if (SdkSwitch.isBaiduAvailable()) {
            try {
                slotIndex = adConfig.getSequence();
                sourceId = this.adConfig.getAdId();
                posId = adConfig.getAppId();
                placementId = adConfig.getPosId();

                // With 5 responses and a cap of 3, only the first 3 are processed, and the other 2
                // are ignored without any report.
                final int maxSize = AdConfigUtils.clampSourceCount(adConfig);
                // The price type is forwarded unchanged as the layout type in every report.
                final int layoutType = adConfig.getPriceType();
                BaiduNativeManager baiduNativeManager = new BaiduNativeManager(context, this.adConfig.getToken());
                baiduNativeManager.setAppSid(this.adConfig.getSlotId());

                RequestParameters requestParameters = new RequestParameters.Builder().build();
                // The callbacks reach the listener through BaiduFeedAdLoader.this. After destroy()
                // the listener calls become no-ops, but the AdReporter reports are still sent.
                baiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
                    @Override
                    public void onNativeLoad(List<NativeResponse> nativeResponses) {
                        try {
                            // A null or empty list is treated like onNoAd and gives 100172.
                            if (nativeResponses == null || nativeResponses.size() == 0) {
                                if (BaiduFeedAdLoader.this.listener != null) {
                                    BaiduFeedAdLoader.this.listener.onADError(100172);
                                }
                                return;
                            }
                            List<NativeResponse> nativeResponseList = new ArrayList<>();
                            if (nativeResponses.size() > maxSize) {
                                nativeResponseList.addAll(nativeResponses.subList(0, maxSize));
                            } else {
                                nativeResponseList.addAll(nativeResponses);
                            }

                            List<NativeAdAdapter> list = new ArrayList();
                            MhExtSdk.logi("adsdk_NAI", "filP=" + BaiduFeedAdLoader.this.adConfig.getFloorPrice());
                            for (NativeResponse nativeResponse : nativeResponseList) {

                                // All five prices come from the same ECPM level. buildBidInfo
                                // stores getEcpmPrice, resolveBidPrice, getLoadPrice, the raw
                                // parse and the discounted price as p1 to p5, in that order.
                                int price = getEcpmPrice(nativeResponse);
                                int p1 = resolveBidPrice(nativeResponse);
                                int p2 = getLoadPrice(nativeResponse);
                                int ecpm = parseEcpm(nativeResponse);
                                int discountPrice = getDiscountPrice(nativeResponse);
                                AdPriceInfo adPriceInfo = buildBidInfo(price, p1, p2, ecpm, discountPrice);

                                MhExtSdk.logi("adsdk_NAI", "bd type=" + BaiduFeedAdLoader.this.adConfig.getPriceType() + " p1=" + price + " p2=" + p1 + " p3=" + p2);

                                String title = nativeResponse.getTitle();
                                String desc = nativeResponse.getDesc();
                                // A fresh id is created for each response, so that response's
                                // success or failure report and its adapter share one request id.
                                String unionRequestId = IdGenerator.generate();
                                // A keyword match in the title or description is dropped with
                                // reason 3 before any price check, and no loss notice is sent.
                                if (KeywordFilter.containsKeyword(adConfig.getDataJson(), title, desc)) {
                                    LogUtil.w("adsdk_NAI", "bd keyWorks filter " + adConfig.getDataJson());
                                    AdReporter.reportLoadFail(context, slotIndex, sourceId, 2, 6, posId, placementId, unionRequestId, 3, layoutType, adPriceInfo);
                                    continue;
                                }
                                if (nativeResponse.getMaterialType()
                                        == NativeResponse.MaterialType.NORMAL) {

                                    // Without a positive floor, every NORMAL response is accepted
                                    // with reason 1 and skips the no-price and floor checks, so it
                                    // never sends a loss notice.
                                    if (adConfig.getFloorPrice() <= 0) {
                                        LogUtil.i("adsdk_NAI", "bd no final price load success");
                                        list.add(buildFeedAd(adConfig, nativeResponse, adPriceInfo, unionRequestId));
                                        AdReporter.reportLoadSuccess(context, slotIndex, sourceId, 2, 6, posId, placementId, unionRequestId, 1, layoutType, adPriceInfo);
                                        continue;
                                    }

                                    // This only applies to price type 1. An ecpm still below 1
                                    // after the configured fallback is dropped, and a loss is sent
                                    // to Baidu.
                                    if (isNoPriceBid(nativeResponse)) {
                                        LogUtil.i("adsdk_NAI", "bd invalid fail");
                                        reportLoss(nativeResponse, 0);
                                        AdReporter.reportLoadFail(context, slotIndex, sourceId, 2, 6, posId, placementId, unionRequestId, 5, layoutType, adPriceInfo);
                                        continue;
                                    }

                                    // The floor test is strict. With a floor of 50, a price of 50
                                    // fails with reason 1 and a loss notice, while 51 passes with
                                    // reason 2. The price compared here is getEcpmPrice, not the
                                    // discounted or fixed price.
                                    if (price <= adConfig.getFloorPrice()) {
                                        reportLoss(nativeResponse, 0);
                                        AdReporter.reportLoadFail(context, slotIndex, sourceId, 2, 6, posId, placementId, unionRequestId, 1, layoutType, adPriceInfo);
                                        LogUtil.i("adsdk_NAI", "bd  final price load bidding fail");
                                        continue;
                                    }

                                    LogUtil.i("adsdk_NAI", "bd  final price bidding success");
                                    list.add(buildFeedAd(adConfig, nativeResponse, adPriceInfo, unionRequestId));
                                    AdReporter.reportLoadSuccess(context, slotIndex, sourceId, 2, 6, posId, placementId, unionRequestId, 2, layoutType, adPriceInfo);
                                } else {
                                    // A material type other than NORMAL is rejected with reason 4
                                    // and no loss notice.
                                    LogUtil.w("adsdk_NAI", "bd type not support");
                                    AdReporter.reportLoadFail(context, slotIndex, sourceId, 2, 6, posId, placementId, unionRequestId, 4, layoutType, adPriceInfo);
                                }
                            }
                            // keepOneAppAd runs after the loop, so its rejection reports follow
                            // all the per-response reports.
                            List<NativeAdAdapter> finalPriceList = keepOneAppAd(list, layoutType);
                            // A list emptied by filtering gets the same 100172 as a load with no
                            // ad.
                            if (finalPriceList.size() == 0) {
                                LogUtil.i("adsdk_NAI", "bd no ad size =0");
                                if (BaiduFeedAdLoader.this.listener != null) {
                                    BaiduFeedAdLoader.this.listener.onADError(100172);
                                }
                                return;
                            }
                            if (BaiduFeedAdLoader.this.listener != null) {
                                LogUtil.i("adsdk_NAI", "bd load finish");
                                BaiduFeedAdLoader.this.listener.onADLoaded(finalPriceList);
                            } else {
                                LogUtil.w("adsdk_NAI", "bd load finish no listener");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (BaiduFeedAdLoader.this.listener != null) {
                                BaiduFeedAdLoader.this.listener.onADError(100168);
                                LogUtil.e("adsdk_NAI", "bd load Exception", e);
                            }
                        }
                    }

                    @Override
                    public void onLpClosed() {

                    }

                    @Override
                    public void onNoAd(int code, String s, NativeResponse nativeResponse) {
                        LogUtil.i("adsdk_NAI", "onNoAd code:" + code + " code=" + s);
                        if (BaiduFeedAdLoader.this.listener != null) {
                            BaiduFeedAdLoader.this.listener.onADError(100172);
                        }
                    }

                    @Override
                    public void onNativeFail(int i, String s, NativeResponse nativeResponse) {
                        LogUtil.i("adsdk_NAI", "onNativeFail code:" + i + " code=" + s);
                        if (BaiduFeedAdLoader.this.listener != null) {
                            BaiduFeedAdLoader.this.listener.onADError(100167);
                        }
                    }

                    @Override
                    public void onVideoDownloadSuccess() {

                    }

                    @Override
                    public void onVideoDownloadFailed() {

                    }
                });
            } catch (Throwable e) {
                // Throwables raised while building and starting the request end up here and give
                // 100167.
                LogUtil.e("adsdk_NAI", "bd init load ad ", e);
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        } else {
            LogUtil.i("adsdk_NAI", "getAd, bd aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
        }

    }

    /**
     * Price type 0 gives -1, type 1 the discounted price, type 2 the configured fixed price, and any
     * other type 0. It differs from getLoadPrice only for type 0.
     */
    private int resolveBidPrice(NativeResponse nativeResponse) {
        int price = 0;
        try {
            if (adConfig.getPriceType() == 0) {
                price = -1;
            } else if (adConfig.getPriceType() == 1) {
                price = getDiscountPrice(nativeResponse);
            } else if (adConfig.getPriceType() == 2) {
                price = adConfig.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return price;
    }

    /**
     * The parameter names shift by one: bid goes to p1, p1 to p2 and p2 to p3. A null adConfig
     * leaves the config-derived fields unset.
     */
    private AdPriceInfo buildBidInfo(int bid, int p1, int p2, int ecpm, int discountPrice) {
        AdPriceInfo bidInfo = new AdPriceInfo();
        if (adConfig != null) {
            bidInfo.floorPrice = adConfig.getFloorPrice();
            bidInfo.defaultPrice = adConfig.getDefaultPrice();
            bidInfo.fixedPrice = adConfig.getFixedPrice();
            bidInfo.priceType = adConfig.getPriceType();
            bidInfo.discountRate = adConfig.getDiscountRate();
        }
        bidInfo.p1 = bid;
        bidInfo.p2 = p1;
        bidInfo.p3 = p2;
        bidInfo.p4 = ecpm;
        bidInfo.p5 = discountPrice;
        return bidInfo;
    }

    private int parseEcpm(NativeResponse nativeResponse) {
        int ecpm = 0;
        if (nativeResponse != null) {
            try {
                // Integer.valueOf throws on a null or non-numeric level, which gives 0. There is
                // no default-price fallback here, so the level "0" stays 0, unlike in
                // getEcpmPrice.
                ecpm = Integer.valueOf(nativeResponse.getECPMLevel());
            } catch (Exception e) {
            }
        }
        return ecpm;
    }

    private NativeAdAdapter buildFeedAd(AdConfig adConfig, NativeResponse nativeResponse, AdPriceInfo adPriceInfo, String unionRequestId) {
        NativeAdAdapter nativeAdAdapter = new NativeAdAdapter(context);
        nativeAdAdapter.setBidInfo(adPriceInfo);
        nativeAdAdapter.setVideoSettings(adConfig);
        nativeAdAdapter.setEnabled(adConfig.isSkipAllowed());
        // 替换标题
        nativeAdAdapter.setAdSource(nativeResponse.getTitle());
        // 替换描述
        nativeAdAdapter.setAdTag(nativeResponse.getDesc());
        // 替换logo 地址
        nativeAdAdapter.setAdDesc(nativeResponse.getIconUrl());
        // 替换图片地址
        nativeAdAdapter.setCreativeId(nativeResponse.getImageUrl());
        // An empty icon URL is replaced by a fixed logo address, which overwrites the value set
        // from getIconUrl above.
        if (TextUtils.isEmpty(nativeResponse.getIconUrl())) {
            nativeAdAdapter.setAdDesc("http://static.adsdk.example/static/logo_256.png");
        }
        // App download ads get priority 1 plus app details; all others get priority 0 and a fixed
        // button text.
        if (isAppDownloadAd(nativeResponse)) {
            nativeAdAdapter.setAdPriority(1);
            //设置按钮文字
            String btnTxt;
            if (nativeResponse.getAdActionType() == 2) {
                btnTxt = "立即下载";
            } else {
                btnTxt = "立即打开";
            }
            nativeAdAdapter.setLandingUrl(btnTxt);
            String actButtonString = nativeResponse.getActButtonString();
            // A non-empty button string from the response replaces the default text.
            if (!TextUtils.isEmpty(actButtonString)) {
                btnTxt = actButtonString;
                nativeAdAdapter.setLandingUrl(btnTxt);
            }

            // The app detail fields have their own try, so a failure keeps the adapter and the
            // fields already set. The app size is narrowed to int.
            try {
                nativeAdAdapter.setAdTemplate(nativeResponse.getPublisher());
                nativeAdAdapter.setAdIndex((int) (nativeResponse.getAppSize()));
                nativeAdAdapter.setAdImageUrl(nativeResponse.getAppPermissionLink());
                nativeAdAdapter.setRequestId(nativeResponse.getAppPrivacyLink());
                nativeAdAdapter.setAdScene(nativeResponse.getAppVersion());
                nativeAdAdapter.setDownloadUrl(nativeResponse.getAppFunctionLink());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            nativeAdAdapter.setAdPriority(0);
            nativeAdAdapter.setLandingUrl("查看详情");
        }
        // Platform 3 and refresh interval 0 are set on every adapter built here, and keepOneAppAd
        // later reads that refresh interval.
        nativeAdAdapter.setPlatform(3);
        nativeAdAdapter.setRefreshInterval(0);
        nativeAdAdapter.setFeedHeight(nativeResponse.getMainPicHeight());
        nativeAdAdapter.setFeedWidth(nativeResponse.getMainPicWidth());
        nativeAdAdapter.setVideoWidth(nativeResponse.getDuration());

        LogUtil.d("adsdk_NAI", "img width=" + nativeResponse.getMainPicWidth() + " height=" + nativeResponse.getMainPicHeight());

        nativeAdAdapter.setBaiduNativeAd(nativeResponse);
        return nativeAdAdapter;
    }

    /**
     * True only for price type 1 when getEcpmPrice is below 1. That happens when the level fails
     * to parse, or when the configured default price is also below 1.
     */
    private boolean isNoPriceBid(NativeResponse nativeResponse) {
        try {
            if (adConfig.getPriceType() == 1 && getEcpmPrice(nativeResponse) < 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * bd返回的ecpm价格，小于1时使用配置的ecpm
     */
    private int getEcpmPrice(NativeResponse nativeResponse) {
        int price = 0;
        if (nativeResponse != null) {
            try {
                // A parse failure skips the fallback and returns 0: "0" gives the configured default price,
                // while "abc" gives 0.
                price = Integer.parseInt(nativeResponse.getECPMLevel());
                if (price < 1) {
                    price = adConfig.getDefaultPrice();
                }
            } catch (Exception e) {
            }
        }
        return price;
    }

    /**
     * ecpm价格乘以随机系数
     */
    private int getScaledPrice(NativeResponse nativeResponse) {
        // The product is cast to int, which truncates toward zero. reportLoss sends this scaled
        // value rather than the ecpm itself.
        return (int) (getEcpmPrice(nativeResponse) * PriceUtil.randomMultiplier());
    }

    /**
     * The ecpm reduced by the normalized discount share, truncated and floored at 0. With ecpm 100
     * and a normalized discount rate of 0.2 it gives 80. A normalized discount rate above 1 gives 0.
     */
    private int getDiscountPrice(NativeResponse nativeResponse) {
        int price = 0;
        try {
            // Any exception, including one from normalizeRatio, leaves the price at 0.
            price = Math.max((int) (getEcpmPrice(nativeResponse) * (1 - PriceUtil.normalizeRatio(adConfig.getDiscountRate()))), 0);
        } catch (Exception e) {
        }
        return price;
    }

    /**
     * Price types 0 and 2 give the configured fixed price, type 1 the discounted price, and other types
     * 0.
     */
    private int getLoadPrice(NativeResponse nativeResponse) {
        int price = 0;
        try {
            if (adConfig.getPriceType() == 0) {
                price = adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1) {
                price = getDiscountPrice(nativeResponse);
            } else if (adConfig.getPriceType() == 2) {
                price = adConfig.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return price;
    }

    private void reportLoss(NativeResponse nativeResponse, int loseReason) {
        if (nativeResponse != null) {
            try {
                // Only the no-price and floor rejections call this, always with reason 0.
                // Throwables are swallowed, so a failed notice never interrupts the response loop.
                BaiduBiddingNotifier.reportBiddingFail(nativeResponse, loseReason, getScaledPrice(nativeResponse));
            } catch (Throwable e) {

            }
        }
    }

    /**
     * 是否是APP 下载的广告
     */
    private boolean isAppDownloadAd(NativeResponse nativeResponse) {
        boolean isDown = false;
        try {
            // The action type alone is not enough: the version, publisher, privacy link and
            // permission link must all be non-empty, and any exception counts as not a download
            // ad.
            if (nativeResponse.getAdActionType() == 2
                    && !TextUtils.isEmpty(nativeResponse.getAppVersion())
                    && !TextUtils.isEmpty(nativeResponse.getPublisher())
                    && !TextUtils.isEmpty(nativeResponse.getAppPrivacyLink())
                    && !TextUtils.isEmpty(nativeResponse.getAppPermissionLink())) {
                isDown = true;
            }
        } catch (Exception e) {
        }
        return isDown;
    }

    /**
     * Keeps the first adapter whose refresh interval is 1 and reports each later one as a load
     * fail with reason 2, using its getAdSlotId() and bid info. Other adapters pass through in
     * order, so intervals [1, 0, 1] keep the first two. A null or empty list is returned
     * unchanged.
     */
    private List<NativeAdAdapter> keepOneAppAd(List<NativeAdAdapter> list, int layoutType) {
        if (list != null && list.size() > 0) {
            List<NativeAdAdapter> result = new ArrayList<>();
            boolean isHaveApp = false;
            for (NativeAdAdapter ad : list) {
                if (ad.getRefreshInterval() == 1) {
                    if (!isHaveApp) {
                        result.add(ad);
                        isHaveApp = true;
                    } else {
                        AdReporter.reportLoadFail(this.context, slotIndex, sourceId, 2, 6, posId, placementId, ad.getAdSlotId(), 2, layoutType, ad.getBidInfo());
                    }
                } else {
                    result.add(ad);
                }
            }
            return result;
        }
        return list;
    }

    @Override
    public void destroy() {
        // Only the listener is cleared, so a load already in flight still runs its filtering and
        // sends its AdReporter reports.
        this.listener = null;
    }
}
