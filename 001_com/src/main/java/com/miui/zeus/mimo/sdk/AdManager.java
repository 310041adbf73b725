/*
 * Hands ad requests to a background queue, and handles the case where the device has no network
 * before a request reaches it. getInstance lazily creates one shared instance, and its constructor
 * builds the AdRequestQueue. loadAd moves work onto ThreadPools.executor, checks connectivity,
 * then submits the request to that queue. When there is no network, or submission throws, the
 * request's callback gets onError and dispatchAdResult logs the failure and reports it through
 * reportAdResponse and AdEventReporter. Each method first asks PatchProxy whether it handles the
 * call, and if so returns that result instead of running its body.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.AdResponse;
import com.miui.zeus.mimo.sdk.server.http.Error;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

public class AdManager implements AdService {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String logTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Lazily created shared instance; getInstance reads it outside the lock before deciding
     * whether to lock.
     */
    private static AdManager instance;
    /**
     * Queue that receives every request loadAd submits while connected; built once in the
     * constructor.
     */
    private AdRequestQueue adDispatcher;

    private AdManager() {
        adDispatcher = new AdRequestQueue();
    }

    public static String getTag() {
        return logTag;
    }

    public static AdService getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2464, new Class[0], AdService.class);
        if (result.isSupported) {
            return (AdService) result.result;
        }

        // Double-checked creation: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from each building
        // an AdManager.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null)
                    instance = new AdManager();
            }
        }
        return instance;
    }

    /**
     * Static accessor the anonymous Runnable in loadAd uses, passing AdManager.this, to reach the
     * queue.
     */
    public static AdRequestQueue getAdDispatcher(AdManager adManager) {
        return adManager.adDispatcher;
    }

    @Override
    public void loadAd(@NonNull final AdRequest request) {
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, 2465, new Class[]{AdRequest.class}, Void.TYPE).isSupported) {
            return;
        }

        // The connectivity check and submission run on the pool thread, so loadAd returns at once
        // and callbacks arrive off the caller's thread.
        ThreadPools.executor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2468, new Class[0], Void.TYPE).isSupported) {
                    return;
                }

                OneTrackLogger.info(getTag(), StringDecoder.decode(new byte[]{}, ""));
                try {
                    // With no connection the request never reaches the queue: the caller first
                    // gets onError with the network error code, then the failure is logged and
                    // reported under the no-network diagnosis key.
                    if (NetworkUtils.getNetType(SdkEnvironment.getAppContext()) == com.xiaomi.onetrack.OneTrack.NetType.NOT_CONNECTED) {
                        AdCallback adCallback = request.getCallback();
                        if (adCallback != null)
                            adCallback.onError(new AdCallbackData(Error.NETWORK.value(), StringDecoder.decode(new byte[]{}, "")));

                        dispatchAdResult(request, ApiResult.<AdResponse>failure(Error.NETWORK,
                                new LoadError(DiagnosisStep.KEY_FAIL_WHEN_NO_NETWORK, StringDecoder.decode(new byte[]{}, ""))));
                        return;
                    }

                    getAdDispatcher(AdManager.this).submit(request);
                } catch (Exception e) {
                    AdCallback adCallback = request.getCallback();
                    if (adCallback != null) adCallback.onError(new AdCallbackData());

                    dispatchAdResult(request, ApiResult.<AdResponse>failure(Error.UNKNOWN,
                            new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_START_AD_REQUEST, null, e)));
                }
            }
        });
    }

    /**
     * Reports the step and error message from the result's meta, keyed by position id; exceptions
     * are dropped here, so dispatchAdResult still goes on to record the ad event.
     */
    public void reportAdResponse(@NonNull AdRequest adRequest, @NonNull ApiResult<AdResponse> apiResult) {
        if (PatchProxy.proxy(new Object[]{adRequest, apiResult}, this, changeQuickRedirect, false, 2467, new Class[]{AdRequest.class, ApiResult.class}, Void.TYPE).isSupported) {
            return;
        }

        try {
            ReportUtils.report(adRequest.getPositionId(), new LoadError(apiResult.getMeta().getStep(), apiResult.getMeta().getErrorMessage()));
        } catch (Exception e) {

        }
    }

    /**
     * Logs the failure, then reports it twice: once through reportAdResponse, and once as an ad
     * event with the request's start time and the error code and detail taken from the meta.
     * Exceptions from either report are dropped.
     */
    public void dispatchAdResult(@NonNull AdRequest adRequest, @NonNull ApiResult<AdResponse> apiResult) {
        if (PatchProxy.proxy(new Object[]{adRequest, apiResult}, this, changeQuickRedirect, false, 2466, new Class[]{AdRequest.class, ApiResult.class}, Void.TYPE).isSupported) {
            return;
        }

        OneTrackLogger.error(logTag, StringDecoder.decode(new byte[]{}, "") + adRequest.getPositionId() + StringDecoder.decode(new byte[]{}, "") + apiResult.getErrorMessage());

        try {
            reportAdResponse(adRequest, apiResult);
            AdEventReporter.reportAdEvent(adRequest.getPositionId(), adRequest.getAdConfig(), StringDecoder.decode(new byte[]{}, ""), apiResult.getErrorName(),
                    adRequest.getStartTime(), ApiResult.getErrorCode(apiResult.getMeta()), ApiResult.getErrorDetail(apiResult.getMeta()));
        } catch (Exception e) {

        }
    }
}
