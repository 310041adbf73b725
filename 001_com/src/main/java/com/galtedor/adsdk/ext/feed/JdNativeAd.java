/*
 * Loads native feed ads through the JADNative SDK and hands them to an AdLoadListener as
 * NativeAdAdapter items. loadAd2 checks the SDK switch, builds a JADSlot from the AdConfig and
 * starts an asynchronous load. The success callback filters each returned item by keywords and
 * floor price, reporting every outcome through AdReporter. The private price helpers all read the
 * shared jdNative2 and adConfig fields, so they are only meaningful after loadAd2 has set both.
 */
package com.galtedor.adsdk.ext.feed;

import android.content.Context;
import android.text.TextUtils;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.AdRecorder;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.DensityUtils;
import com.galtedor.adsdk.ext.debug.KeywordFilter;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NativeAdLoader; one instance serves one load at a time, because each loadAd2 call
 * overwrites the listener, config and native object fields.
 */
public class JdNativeAd implements NativeAdLoader {
    private AdLoadListener listener;
    private AdConfig adConfig;
    /**
     * Kept as a field so the success callback and buildAdItem can read the loaded data list and
     * price after loadAd2 returns.
     */
    private JADNative jdNative2;
    private int requestType = 0;
    private String posId;
    private String placementId;
    private String appId;

    public JdNativeAd() {
    }

    @Override
    public void destroy() {
        // Every callback checks the listener for null, so clearing it makes results of a load
        // still in flight get dropped silently; the native object itself is left as is.
        listener = null;
    }

    @Override
    public void loadAd2(final AdConfig config, final AdLoadListener listener) {
        final Context appContext = config.getContext();
        this.listener = listener;
        adConfig = config;
        // When the SDK switch reports unavailable, no native call is made and the listener gets
        // error 100162 synchronously.
        if (!SdkSwitch.isJdAvailable()) {
            LogUtil.i("adsdk_NAI", "getAd, jd aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
            return;
        }
        try {
            // These values are captured once here and reused by every AdReporter call in the
            // callback.
            requestType = config.getSequence();
            posId = adConfig.getAdId();
            placementId = config.getAppId();
            appId = config.getPosId();
            AdRecorder.getInstance().initJdSdk(config);
            int bidType = config.getPriceType();
            AdRecorder.getInstance().initJdSdk(config);
            int width = config.getWidth();
            // Height keeps a 16:9 ratio with integer division, e.g. width 1080 gives 9720 / 16 =
            // 607.
            int height = width * 9 / 16;
            // A zero config width also makes height zero, so both fall back to 1280 by 720 dp
            // converted to pixels.
            if (width == 0 || height == 0) {
                width = DensityUtils.dp2px(appContext, 1280);
                height = DensityUtils.dp2px(appContext, 720);
            }
            LogUtil.i("adsdk_NAI", "jd width: " + width);
            LogUtil.i("adsdk_NAI", "jd height: " + height);

            JADSlot jadSlot = new JADSlot.Builder()
                    //广告位 ID
                    .setSlotID(config.getSlotId())
                    .setImageSize(width, height)
                    .setAdType(2)
                    .build();

            jdNative2 = new JADNative(jadSlot);
            //信息流广告load加载

            jdNative2.loadAd(new JADNativeLoadListener() {
                @Override
                public void onLoadFailure(int code, String error) {
                    LogUtil.i("adsdk_NAI", "jd error code: " + code + ", error: " + error);

                    {
                        if (JdNativeAd.this.listener != null) {
                            JdNativeAd.this.listener.onADError(100167);
                        }
                    }
                }

                @Override
                public void onLoadSuccess() {
                    LogUtil.i("adsdk_NAI", "jd onLoadSuccess");
                    try {
                        // An empty list, a null list or a null first item all go to the no-ad
                        // branch with error 100172.
                        if (jdNative2 != null && jdNative2.getDataList() != null && !jdNative2.getDataList().isEmpty() && jdNative2.getDataList().get(0) != null) {
                            List<JADMaterialData> dataList = jdNative2.getDataList();
                            List<NativeAdAdapter> ads = new ArrayList<>();
                            // Requested count 0 becomes 1 and the count is capped at the list
                            // size, e.g. 3 requested with 2 returned loads 2. A negative count
                            // runs no iterations and ends in error 100172.
                            int load_size = config.getAdCount();
                            if (load_size == 0) {
                                load_size = 1;
                            }
                            if (dataList.size() < load_size) {
                                load_size = dataList.size();
                            }
                            LogUtil.i("adsdk_NAI", "get jd, size: " + config.getAdCount());
                            LogUtil.i("adsdk_NAI", "get jd , size: " +  dataList.size());
                            for (int i = 0; i < load_size; i++) {
                                JADMaterialData jadMaterialData = dataList.get(i);
                                // All five prices are read from jdNative2, not from the current
                                // item, so every ad in one batch carries the same price values.
                                int p1 = getFinalPrice(jdNative2);
                                int p2 = getBidPrice(jdNative2);
                                int p3 = getPriceByType(jdNative2);
                                int p4 = readJdPrice(jdNative2);
                                int p5 = getDiscountedPrice(jdNative2);
                                // A fresh id per item ties its report to the adapter, which uses
                                // the same id as its slot id.
                                String requestID = IdGenerator.generate();
                                AdPriceInfo bidPrice = buildBidInfo(p1, p2, p3, p4, p5);
                                String title = jadMaterialData.getTitle();
                                String desc = jadMaterialData.getDescription();
                                // A keyword match drops the item and reports a load failure with
                                // reason 3; no floor or price checks run for it.
                                if (KeywordFilter.containsKeyword(config.getDataJson(), title, desc)) {
                                    AdReporter.reportLoadFail(appContext, requestType, posId, 2, 3, placementId, appId, requestID, 3, bidType, bidPrice);
                                } else {
                                    // Floor checks apply only when a positive floor is configured;
                                    // otherwise every unfiltered item is accepted and reported
                                    // with reason 1.
                                    if (config.getFloorPrice() > 0) {
                                        if (isPriceInvalid(jdNative2)) {
                                            LogUtil.i("adsdk_NAI", "jd invalid fail");
                                            AdReporter.reportLoadFail(appContext, requestType, posId, 2, 3, placementId, appId, requestID, 5, bidType, bidPrice);
                                        }
                                        // p1 is the raw price or the default price when the raw
                                        // one is below 1. For example, floor 500 and p1 400
                                        // reports failure reason 1 and skips the item.
                                        if (p1 < config.getFloorPrice()) {
                                            AdReporter.reportLoadFail(appContext, requestType, posId, 2, 3, placementId, appId, requestID, 1, bidType, bidPrice);
                                            LogUtil.i("adsdk_NAI", "jd  final price load bidding fail");
                                        } else {
                                            ads.add(buildAdItem(config, jadMaterialData,bidPrice, requestID));
                                            LogUtil.i("adsdk_NAI", "jd  final price bidding success");
                                            AdReporter.reportLoadSuccess(appContext, requestType, posId, 2, 3, placementId, appId, requestID, 2, bidType, bidPrice);
                                        }
                                    } else {
                                        LogUtil.i("adsdk_NAI", "jd no final price load success");
                                        ads.add(buildAdItem(config, jadMaterialData, bidPrice, requestID));
                                        AdReporter.reportLoadSuccess(appContext, requestType, posId, 2, 3, placementId, appId, requestID, 1, bidType, bidPrice);
                                    }

                                    MhExtSdk.logi("adsdk_NAI","jd type="+adConfig.getPriceType()+" p1="+p1+" p2="+p2+" p3="+p3);
                                    MhExtSdk.logi("adsdk_NAI","filP="+adConfig.getFloorPrice());
                                }
                            }
                            // Items can all be filtered out even when data arrived, which also
                            // ends in error 100172 rather than an empty onADLoaded.
                            if (ads.size() == 0) {
                                LogUtil.i("adsdk_NAI", "jd no ad size =0");
                                {
                                    if (JdNativeAd.this.listener != null) {
                                        JdNativeAd.this.listener.onADError(100172);
                                    }
                                }
                            } else {
                                if (JdNativeAd.this.listener != null) {
                                    LogUtil.i("adsdk_NAI", "jd load finish");
                                    JdNativeAd.this.listener.onADLoaded(ads);
                                } else {
                                    LogUtil.w("adsdk_NAI", "jd load finish no listener");
                                }
                            }

                        } else {
                            LogUtil.i("adsdk_NAI", "jd no ad");
                            {
                                if (JdNativeAd.this.listener != null) {
                                    JdNativeAd.this.listener.onADError(100172);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("adsdk_NAI", "jd load Exception", e);
                        {
                            if (JdNativeAd.this.listener != null) {
                                JdNativeAd.this.listener.onADError(100168);
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.e("adsdk_NAI", "jd init load ad ", e);
            {
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        }
    }

    
    /**
     * Returns the SDK price, or the configured default when that price is below 1. A null native
     * object, or any exception such as a null extra, yields 0.
     */
    private int getFinalPrice(JADNative jdNative){
        try {
            if (jdNative == null){
                return 0;
            }
            int p4 = jdNative.getJADExtra().getPrice();
            if (p4 < 1){
                return adConfig.getDefaultPrice();
            } else {
                return p4;
            }
        }catch (Exception e){
            return 0;
        }
        
    }
    
    /**
     * Maps price type 0 to -1, 1 to the discounted final price, 2 to the fixed price, and any
     * other type to 0.
     */
    private int getBidPrice(JADNative jdNative){
        try {
            if (adConfig.getPriceType() == 0 ){
                return -1;
            } else if (adConfig.getPriceType() == 1 ){
                return getDiscountedPrice(jdNative);
            } else if (adConfig.getPriceType() == 2 ){
                return adConfig.getFixedPrice();
            } else {
                return 0;
            }
        }catch (Exception e){
            return 0;
        }

    }
    
    /**
     * Same mapping as getBidPrice except that type 0 returns the fixed price instead of -1.
     */
    private int getPriceByType(JADNative jdNative){
        try {
            if (adConfig.getPriceType() == 0 ){
                return adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1 ){
                return getDiscountedPrice(jdNative);
            } else if (adConfig.getPriceType() == 2 ){
                return adConfig.getFixedPrice();
            }else {
                return 0;
            }
        }catch (Exception e){
            return 0;
        }

    }
    
    /**
     * Applies the normalized discount to the final price. For example, 1000 with a ratio of 0.2
     * gives (int)(1000 * 0.8) = 800; a ratio above 1 would go negative, so the result is clamped
     * to 0.
     */
    private int getDiscountedPrice(JADNative jdNative){
        try {
            int p1 = getFinalPrice(jdNative);
            float p2 = PriceUtil.normalizeRatio(adConfig.getDiscountRate());
            int p3 = (int) ((float) p1 * (1f - p2));
            return Math.max(p3, 0);
        }catch (Exception e){
            return 0;
        }

    }

    /**
     * True only for price type 1 when the final price, after the default fallback, is still below
     * 1.
     */
    private boolean isPriceInvalid(JADNative jdNative){
        try {
            if (adConfig.getPriceType() == 1 ){
                int p1 = getFinalPrice(jdNative);
                return p1 < 1;
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
       
    }

    /**
     * With a null config the config-derived fields keep their defaults and only p1 to p5 are
     * filled in.
     */
    private AdPriceInfo buildBidInfo(int p1,int p2,int p3,int p4,int p5){
        AdPriceInfo bidPrice = new AdPriceInfo();
        if (adConfig != null){
            bidPrice.floorPrice = adConfig.getFloorPrice();
            bidPrice.defaultPrice = adConfig.getDefaultPrice();
            bidPrice.fixedPrice = adConfig.getFixedPrice();
            bidPrice.priceType = adConfig.getPriceType();
            bidPrice.discountRate = adConfig.getDiscountRate();
        }
        bidPrice.p1 = p1;
        bidPrice.p2 = p2;
        bidPrice.p3 = p3;
        bidPrice.p4 = p4;
        bidPrice.p5 = p5;
        return bidPrice;
    }

    /**
     * Unlike getFinalPrice this applies no default fallback, so the stored p4 can be 0 or
     * negative.
     */
    private int readJdPrice(JADNative jdNative) {
        try {
            if (jdNative != null) {
                return jdNative.getJADExtra().getPrice();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Copies the material fields and fixed display settings into a NativeAdAdapter; platform 12
     * and the shared native object accompany every item.
     */
    private NativeAdAdapter buildAdItem(AdConfig config, JADMaterialData jadMaterialData, AdPriceInfo bidPrice, String reqId) {
        NativeAdAdapter ad = new NativeAdAdapter(config.getContext());
        ad.setAdSlotId(reqId);
        ad.setBidInfo(bidPrice);
        ad.setVideoSettings(config);
        ad.setAdExtra(config.getAdExtra());

        ad.setAdSource(jadMaterialData.getTitle());
        ad.setVideoDuration(jadMaterialData.getImageHeight());
        ad.setVideoHeight(jadMaterialData.getImageWidth());
        // An empty title is replaced with a fixed sponsor label after the title was first copied.
        if (TextUtils.isEmpty(jadMaterialData.getTitle())) {
            ad.setAdSource("赞助商");
        }
        ad.setAdTag(jadMaterialData.getDescription());
        ad.setAdDesc("http://static.example/static/jd_logo_256.png");
        // Only the first image URL is used; with no images the creative id is not set.
        if (jadMaterialData.getImageUrls() != null && !jadMaterialData.getImageUrls().isEmpty()) {
            ad.setCreativeId(jadMaterialData.getImageUrls().get(0));
        }
        ad.setRefreshInterval(0);
        ad.setPlatform(12);
        ad.setAdPriority(0);
        ad.setLandingUrl("查看详情");
        // Every adapter in a batch references the same JADNative, not a per-item object.
        ad.setJdNativeAd(jdNative2);
        return ad;
    }

}
