/*
 * Runs a delayed fallback load for one ad request: startFallback stores the request and schedules
 * requestFallback after the strategy's fallbackDelay. If the request is not finished and fallback
 * is enabled, every config in the fallback slot goes through requestSource, which picks a loader
 * by ad type and style, and then loadSource. loadSource validates the source, starts the load on
 * the main thread and routes results to the inherited onDataLoaded, onRenderFail, onLoadError and
 * onCacheSuccess hooks. Cached ads that pass the material and native checks are kept in the
 * strategy's fallbackCache. All of these steps share the requestInfo field.
 */
package com.dorbetor.store;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ubixnow.core.utils.error.ErrorInfo;
import com.ubixnow.utils.BaseUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class FallbackAdController extends BaseAdLoader {
    /**
     * Used both as the log tag and as a prefix inside some messages.
     */
    private String logTag = "----ubix_in_fallbackControl:";
    /**
     * Held weakly so the controller does not keep the context alive; loadSource gives up quietly
     * once it is collected.
     */
    public WeakReference<Context> contextRef;

    public FallbackAdController(Context context, AdAdapterProvider adapterProvider) {
        this.contextRef = new WeakReference<>(context);
    }

    public void startFallback(AdRequestInfo2 adRequestInfo) {
        try {
            // Stored before posting because the delayed run reads this field, and a second call
            // before the delay ends replaces the request that the pending run will use.
            this.requestInfo = adRequestInfo;
            BaseUtils.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    FallbackAdController.this.requestFallback();
                }
            }, adRequestInfo.strategy.fallbackDelay);
        } catch (Exception e) {
            // An exception while scheduling, such as a missing strategy, is only logged, and no
            // fallback runs.
            AdLog.logException(e);
        }
    }

    public void requestFallback() {
        // Checked again at run time, since the request may have finished during the delay.
        if (!isFinished(this.requestInfo) && this.requestInfo.strategy.fallbackEnabled) {
            log(this.logTag, "request fallback ad floor.");
            // Records when the fallback floor was requested, in milliseconds since boot from the
            // monotonic clock.
            this.requestInfo.session.timing.timestamps.put("fallBackFloor", SystemClock.elapsedRealtime());
            AdStrategy.Slot slot = this.requestInfo.strategy.fallbackSlot;
            if (slot != null) {
                AdLog.debug(this.logTag, AdLog.getMessage("g2") + slot.configs.size());
                // Every config is requested in turn without waiting for earlier results, so
                // several loads can be in flight at once.
                Iterator<AdConfig> it = slot.configs.iterator();
                while (it.hasNext()) {
                    AdConfig next = it.next();
                    requestSource(slot, next);
                }
            }
        }
    }

    private void requestSource(AdStrategy.Slot slot, AdConfig wfConfig) {
        // Any other pair of type and style uses the request's own ad type with the source's
        // platform id to pick the adapter.
        int styleType = getStyleType(wfConfig.source.style);
        // type "1" with style 2 and type "8" with style 7 load through the adapters of type "7" and "9"
        loadSource(this.requestInfo.adInfo.adType.equals("1") && styleType == 2 ? AdRequestBuilder.createLoader(getAdapterKey("7", wfConfig.source.platformId)) : this.requestInfo.adInfo.adType.equals("8") && styleType == 7 ? AdRequestBuilder.createLoader(getAdapterKey("9", wfConfig.source.platformId)) : AdRequestBuilder.createLoader(getAdapterKey(this.requestInfo.adInfo.adType, wfConfig.source.platformId)), wfConfig);
    }

    private void loadSource(final AdSourceLoader adSourceLoader, final AdConfig wfConfig) {
        if (!isFinished(this.requestInfo)) {
            // A listener is built for each config, so every callback reports against the right
            // wfConfig and loader.
            final AdLoadListener listener = new AdLoadListener() {
                @Override // com.ubixnow.internal.AdLoadListener
                public void onAdDataLoaded(AdData baseAdData) {
                    AdLog.debug(FallbackAdController.this.logTag, FallbackAdController.this.logTag + AdLog.getMessage("g4") + baseAdData.getBaseAdConfig().source.slotId);
                    FallbackAdController.this.onDataLoaded(FallbackAdController.this.requestInfo, baseAdData);
                }

                @Override // com.ubixnow.internal.AdLoadListener
                public void onAdRenderFail(ErrorInfo errorInfo) {
                    FallbackAdController.this.log(FallbackAdController.this.logTag, "【wfAdSource】 onAdRenderFail: " + errorInfo.msg);
                    FallbackAdController.this.onRenderFail(FallbackAdController.this.requestInfo, wfConfig, errorInfo);
                }

                @Override // com.ubixnow.internal.AdLoadListener
                public void onNoAdError(ErrorInfo errorInfo) {
                    // Codes 400301 to 400304 and 500041 are only logged and skip onLoadError;
                    // 400302 and 400304 have already gone through reportError in the checks below.
                    // Any other code, including errors from checkSource, reaches onLoadError.
                    if (!"400301".equals(errorInfo.code) && !"400302".equals(errorInfo.code) && !"400303".equals(errorInfo.code) && !"400304".equals(errorInfo.code) && !"500041".equals(errorInfo.code)) {
                        FallbackAdController.this.onLoadError(FallbackAdController.this.requestInfo, wfConfig, errorInfo);
                    }
                    FallbackAdController.this.log(FallbackAdController.this.logTag, "【requestAdSource】 onNoAdError:" + errorInfo.toString());
                }

                @Override // com.ubixnow.internal.AdLoadListener
                public void onTimeout() {
                }

                @Override // com.ubixnow.internal.AdLoadListener
                public void onAdCacheSuccess(AdData baseAdData) {
                    AdLog.debug(FallbackAdController.this.logTag, AdLog.getMessage("g5") + baseAdData.getBaseAdConfig().source.slotId + AdLog.getMessage("k8") + baseAdData.getBaseAdConfig().source.platformId);
                    FallbackAdController.this.onCacheSuccess(FallbackAdController.this.requestInfo, wfConfig, baseAdData);
                    // This chain picks a filter report code. Statuses 3, 5, 6 and 7 map to 500515,
                    // 500513, 500514 and 500516. A status of 0 or below, or any video, reports
                    // 500512 only when nativeException is 3. Any other positive status on a
                    // non-video ad, such as 1, 2, 4 or 8, reports 500510.
                    if (baseAdData.checkMaterialStatus == 3) {
                        FallbackAdController.this.reportFiltered(FallbackAdController.this.requestInfo, baseAdData, "500515");
                    } else if (baseAdData.checkMaterialStatus == 5) {
                        FallbackAdController.this.reportFiltered(FallbackAdController.this.requestInfo, baseAdData, "500513");
                    } else if (baseAdData.checkMaterialStatus == 6) {
                        FallbackAdController.this.reportFiltered(FallbackAdController.this.requestInfo, baseAdData, "500514");
                    } else if (baseAdData.checkMaterialStatus == 7) {
                        FallbackAdController.this.reportFiltered(FallbackAdController.this.requestInfo, baseAdData, "500516");
                    } else if (baseAdData.checkMaterialStatus <= 0 || baseAdData.isMaterialTypeVideo) {
                        if (baseAdData.nativeException == 3) {
                            FallbackAdController.this.reportFiltered(FallbackAdController.this.requestInfo, baseAdData, "500512");
                        }
                    } else {
                        FallbackAdController.this.reportFiltered(FallbackAdController.this.requestInfo, baseAdData, "500510");
                    }
                    // This chain decides what happens to the ad: status 1 to 7, or nativeException
                    // 1 to 3, only logs a reason and ends the callback.
                    if (baseAdData.checkMaterialStatus == 1) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 素材审核中");
                    } else if (baseAdData.checkMaterialStatus == 2) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 开启审核，视频直接过滤");
                    } else if (baseAdData.checkMaterialStatus == 3) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 素材审核接口异常");
                    } else if (baseAdData.checkMaterialStatus == 4) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 审核拒绝 未通过");
                    } else if (baseAdData.checkMaterialStatus == 5) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 百度isReady false");
                    } else if (baseAdData.checkMaterialStatus == 6) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 try catch 到 Exception");
                    } else if (baseAdData.checkMaterialStatus == 7) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 素材物料有问题");
                    } else if (baseAdData.nativeException == 1) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】  信息流被全部底价过滤");
                    } else if (baseAdData.nativeException == 2) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 发生未知异常导致广告被过滤了");
                    } else if (baseAdData.nativeException == 3) {
                        FallbackAdController.this.log(FallbackAdController.this.logTag, "【过滤原因】 渲染方式不匹配导致广告被过滤了");
                    } else {
                        // Only status 0 counts as a valid ad, and only when sdkMode is not 1. A
                        // status below 0 or above 7, with nativeException outside 1 to 3, still
                        // reaches the caching below. Example: status 0, nativeException 0 and
                        // fallback enabled give no filter report, a call to handleValidAd, then a
                        // cache entry.
                        if (AdGlobalFlags.sdkMode != 1 && baseAdData.checkMaterialStatus == 0) {
                            FallbackAdController.this.handleValidAd(FallbackAdController.this.requestInfo, baseAdData);
                        }
                        if (FallbackAdController.this.requestInfo.strategy.fallbackEnabled) {
                            AdLog.debug(FallbackAdController.this.logTag, AdLog.getMessage("g7") + baseAdData.checkMaterialStatus);
                            // The key is cacheKeyPrefix followed by the source slot id, and the
                            // entry holds the loader instead of destroying it.
                            FallbackAdController.this.requestInfo.strategy.fallbackCache.put(FallbackAdController.this.requestInfo.strategy.cacheKeyPrefix + baseAdData.getBaseAdConfig().source.slotId, FallbackAdController.this.createCacheEntry(FallbackAdController.this.requestInfo, adSourceLoader));
                            return;
                        }
                        // With fallback disabled, the loaded ad is not kept and its loader is
                        // released.
                        adSourceLoader.destory();
                    }
                }
            };
            // No error is reported here; a collected context ends the attempt silently.
            if (this.contextRef.get() == null) {
                return;
            }
            // Checks run in order and the first failure wins; here only a null loader or an empty
            // slot id or app id is passed to reportError.
            ErrorInfo sourceError = checkSource(wfConfig.source, this.requestInfo);
            if (sourceError != null) {
                listener.onNoAdError(sourceError);
            } else if (!isSourceSupported(this.requestInfo, wfConfig.source)) {
                listener.onNoAdError(new ErrorInfo("400301", "没有接入该广告源"));
            } else if (adSourceLoader == null) {
                ErrorInfo errorInfo = new ErrorInfo("400302", "没有接入Adapter");
                reportError(this.requestInfo, wfConfig.source, errorInfo);
                listener.onNoAdError(errorInfo);
            } else if (TextUtils.isEmpty(wfConfig.source.slotId) || TextUtils.isEmpty(wfConfig.source.appId)) {
                ErrorInfo errorInfo2 = new ErrorInfo("400304", "广告位ID或者appid为空");
                reportError(this.requestInfo, wfConfig.source, errorInfo2);
                listener.onNoAdError(errorInfo2);
            } else {
                // The adapter load is posted to the main thread, and the context is read again
                // when it runs.
                BaseUtils.runInMainThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        AdLog.debug(FallbackAdController.this.logTag, AdLog.getMessage("g10") + AdTypeNames.PlatformNames.getName(wfConfig.source.platformId) + " slotId:" + wfConfig.source.slotId);
                        wfConfig.session = FallbackAdController.this.requestInfo.session;
                        adSourceLoader.innerLoad(FallbackAdController.this.contextRef.get(), wfConfig, listener);
                    }
                });
            }
        }
    }
}
