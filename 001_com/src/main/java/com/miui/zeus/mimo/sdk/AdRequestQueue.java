/*
 * Runs ad requests on a shared thread pool with at most twenty in flight at once, and holds the
 * rest in a first-in-first-out waiting queue. submit and onRequestFinished lock the same object
 * monitor, so the running and waiting deques change only under that lock. When a worker's request
 * ends, it frees its slot and starts the next waiting request. A worker fetches the response and
 * turns it into either a list of ad infos or an error code and message. It calls the request's
 * callback first and then handleResponse for logging and event reporting.
 */
package com.miui.zeus.mimo.sdk;

import static mimo_1011.strings.codec.StringDecoder.decode;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.AdResponse;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;

public class AdRequestQueue {
    /**
     * Every PatchProxy.proxy call in this class checks this redirect; when it reports a call as
     * supported, that method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String LOG_TAG =
            decode(new byte[] {}, "");
    private static final String KEY_REFRESH_INTERVAL =
            decode(new byte[] {}, "");
    private static final String KEY_CIRCULATION_MAX_TIME =
            decode(new byte[] {}, "");
    /**
     * Limits the size of runningQueue: while 20 requests run, a 21st goes to waitingQueue and
     * starts only once one of the 20 finishes.
     */
    private final int maxConcurrent = 20;
    /**
     * Holds requests that are accepted but not yet started; they are polled from the head, so they
     * start in the order they were submitted.
     */
    private final Deque<AdRequest> waitingQueue = new ArrayDeque<>();
    /**
     * Holds requests handed to the thread pool and not yet finished; submit compares its size
     * against maxConcurrent.
     */
    private final Deque<AdRequest> runningQueue = new ArrayDeque<>();

    /**
     * Sent to the callback instead of SERVER_ERROR_CODE when the server returns that code; the
     * message then comes from buildUrl.
     */
    public static final int CLIENT_ERROR_CODE = 2002;

    public static final int SERVER_ERROR_CODE = 300255;

    /**
     * Either starts the request at once or parks it; synchronized so that the size check and the
     * add form one step with respect to onRequestFinished on other threads.
     */
    public synchronized void submit(final AdRequest request) {
        if (PatchProxy.proxy(new Object[] {request}, this, changeQuickRedirect, false, 2195,
                new Class[] {AdRequest.class}, void.class).isSupported) {
            return;
        }
        if (runningQueue.size() < maxConcurrent) {
            runningQueue.add(request);
            // executeRequest only hands the work to the pool, so holding the lock here does not
            // wait on the network.
            executeRequest(request);
        } else {
            waitingQueue.add(request);
        }
    }

    /**
     * The caller must already have put the request in runningQueue, because the worker's finally
     * block removes it from there.
     */
    private void executeRequest(@NonNull final AdRequest adRequest) {
        if (PatchProxy.proxy(new Object[] {adRequest}, this, changeQuickRedirect, false, 2196,
                new Class[] {AdRequest.class}, void.class).isSupported) {
            return;
        }
        ThreadPools.executor.execute(
                new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2206, new Class[0],
                                void.class).isSupported) {
                            return;
                        }
                        try {
                            // The network call runs on a pool thread, so the callback methods
                            // below are called on that thread, not on the submitter's.
                            ApiResult<AdResponse> result =
                                    AdServerProvider.getAdServer().requestAd(SdkEnvironment.getAppContext(), adRequest);
                            // A null result becomes a failure with an empty callback payload and
                            // an exception diagnosis step, so reporting still runs; the return
                            // still passes through finally and frees the slot.
                            if (result == null) {
                                AdCallbackData adCallbackData = new AdCallbackData();
                                AdCallback callback = adRequest.getCallback();
                                if (callback != null) {
                                    callback.onError(adCallbackData);
                                }
                                handleResponse(
                                        adRequest,
                                        ApiResult.failure(
                                                adCallbackData,
                                                new LoadError(
                                                        DiagnosisStep.KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST,
                                                        decode(new byte[] {}, ""),
                                                        new Throwable(decode(new byte[] {}, "")))),
                                        false);
                                return;
                            }
                            // Success needs both a successful result and at least one ad; a
                            // successful response with no ads falls to the error branch.
                            if (result.isSuccess() && result.getData().hasAds()) {
                                List<BaseAdInfo> adInfos = parseAdInfos(adRequest.getAdConfig(), result.getData());
                                AdCallback callback = adRequest.getCallback();
                                if (callback != null) {
                                    // The callback receives the filled list before any logging or
                                    // reporting happens.
                                    callback.onAdLoaded(adInfos);
                                }
                                handleResponse(adRequest, result, true);
                            } else {
                                AdCallbackData adCallbackData = new AdCallbackData();
                                // A nonzero error code in the response body takes priority over
                                // the transport-level error in result.getError().
                                if (result.getData() != null && result.getData().getErrorCode() != 0) {
                                    int errorCode = result.getData().getErrorCode();
                                    String message = result.getData().getErrorMessage();
                                    // Example: a body code of 300255 reaches the callback as 2002,
                                    // with a buildUrl message chosen by the request type; any
                                    // other nonzero code, such as 40001, passes through with the
                                    // server's message.
                                    if (errorCode == com.miui.zeus.mimo.sdk.AdRequestQueue.SERVER_ERROR_CODE) {
                                        adCallbackData.setCode(com.miui.zeus.mimo.sdk.AdRequestQueue.CLIENT_ERROR_CODE);
                                        adCallbackData.setMessage(
                                                buildUrl(adRequest.getRequestId(), adRequest.getType()));
                                    } else {
                                        adCallbackData.setCode(errorCode);
                                        adCallbackData.setMessage(message);
                                    }
                                } else {
                                    adCallbackData.setCode(result.getError().getCode());
                                    adCallbackData.setMessage(result.getError().getMessage());
                                }
                                AdCallback callback = adRequest.getCallback();
                                if (callback != null) {
                                    callback.onError(adCallbackData);
                                }
                                handleResponse(adRequest, result, false);
                            }
                        } catch (Exception e) {
                            // Any exception from the fetch, the parsing or a callback lands here
                            // and is reported with the callback error code and the exception's
                            // message.
                            AdCallbackData adCallbackData =
                                    new AdCallbackData(
                                            com.miui.zeus.mimo.sdk.server.http.Error.CALLBACK.value(), e.getMessage());

                            AdCallback callback = adRequest.getCallback();
                            if (callback != null) {
                                callback.onError(adCallbackData);
                            }
                            handleResponse(
                                    adRequest,
                                    ApiResult.failure(
                                            adCallbackData,
                                            new LoadError(
                                                    DiagnosisStep.KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST, null, e)),
                                    false);
                        } finally {
                            // Runs on every exit path, including the early return and the catch,
                            // so a finished request frees its slot and may start one waiting
                            // request.
                            onRequestFinished(adRequest);
                        }
                    }
                });
    }

    /**************
     * 广告请求完成通知
     */
    private synchronized void onRequestFinished(AdRequest adRequest) {
        if (PatchProxy.proxy(new Object[] {adRequest}, this, changeQuickRedirect, false, 2201,
                new Class[] {AdRequest.class}, void.class).isSupported) {
            return;
        }
        // A null request changes nothing, not even the waiting queue.
        if (adRequest == null) {
            return;
        }
        // Removes the first entry that is equal to this request; if the same request was submitted
        // twice, one entry stays until its other run ends.
        runningQueue.remove(adRequest);
        if (waitingQueue.size() <= 0) {
            return;
        }
        // Gives the freed slot to exactly one waiting request, in submission order, so the running
        // count never goes above the limit.
        AdRequest waiting = waitingQueue.poll();
        if (waiting == null) {
            return;
        }
        runningQueue.add(waiting);
        executeRequest(waiting);
    }

    /**
     * Public, and all its logging and reporting sit inside a catch, so a failure here cannot break
     * the worker; callers pass success=true only when an ad list was loaded.
     */
    public void handleResponse(
            @NonNull AdRequest adRequest, @NonNull ApiResult<AdResponse> result, boolean success) {
        if (PatchProxy.proxy(new Object[] {adRequest, result, new Byte(success ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 2197, new Class[] {AdRequest.class, ApiResult.class, boolean.class},
                void.class).isSupported) {
            return;
        }
        try {
            if (success) {
                // Elapsed time is the current time minus the request's start time; a start at 1000
                // ms and a finish at 1350 ms logs 350.
                MimoLogger.debug(
                        LOG_TAG,
                        decode(new byte[] {}, "")
                                + adRequest.getRequestId()
                                + decode(new byte[] {}, "")
                                + (System.currentTimeMillis() - adRequest.getStartTime())
                                + decode(new byte[] {}, ""));
                AdEventReporter.reportAdEvent(
                        adRequest.getRequestId(),
                        adRequest.getAdConfig(),
                        decode(new byte[] {}, ""),
                        decode(new byte[] {}, ""),
                        adRequest.getStartTime(),
                        decode(new byte[] {}, ""),
                        decode(new byte[] {}, ""));
            } else {
                MimoLogger.error(
                        LOG_TAG,
                        decode(new byte[] {}, "")
                                + adRequest.getRequestId()
                                + decode(new byte[] {}, "")
                                + result.getErrorMessage());
                // The diagnosis report goes out before the general ad event; both are keyed by the
                // request id.
                reportEvent(adRequest, result);
                AdEventReporter.reportAdEvent(
                        adRequest.getRequestId(),
                        adRequest.getAdConfig(),
                        decode(new byte[] {}, ""),
                        result.getErrorName(),
                        adRequest.getStartTime(),
                        ApiResult.getErrorCode(result.getMeta()),
                        ApiResult.getErrorDetail(result.getMeta()));
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    private void reportEvent(@NonNull AdRequest adRequest, @NonNull ApiResult<AdResponse> result) {
        if (PatchProxy.proxy(new Object[] {adRequest, result}, this, changeQuickRedirect, false, 2198,
                new Class[] {AdRequest.class, ApiResult.class}, void.class).isSupported) {
            return;
        }
        // The failure's meta is the LoadError built in executeRequest or carried by the result;
        // without one, nothing is reported.
        LoadError diagnosis = result.getMeta();
        if (diagnosis == null) {
            return;
        }
        try {
            // The result type decides how much diagnosis is copied: 0 sends the step alone, 1 the
            // step and message, 2 the step with detail code and detail message; any other value
            // reports nothing.
            if (diagnosis.getResultType() == 0) {
                ReportUtils.report(adRequest.getRequestId(), new LoadError(diagnosis.getStep()));
            } else if (diagnosis.getResultType() == 1) {
                ReportUtils.report(
                        adRequest.getRequestId(),
                        new LoadError(diagnosis.getStep(), diagnosis.getErrorMessage()));
            } else if (diagnosis.getResultType() == 2) {
                ReportUtils.report(
                        adRequest.getRequestId(),
                        new LoadError(
                                diagnosis.getStep(), diagnosis.getDetailCode(), diagnosis.getDetailMessage()));
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Returns a new list with the response's ad infos that filled without error; a null response
     * or one without ads gives an empty list.
     */
    private List<BaseAdInfo> parseAdInfos(URLParser.AdConfig adConfig, AdResponse response) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] {adConfig, response}, this, changeQuickRedirect,
                false, 2199, new Class[] {URLParser.AdConfig.class, AdResponse.class}, List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        List<BaseAdInfo> infos = new ArrayList<>();
        if (response != null && response.hasAds()) {
            List<BaseAdInfo> adInfos = response.getAdInfos();
            JSONObject ads = response.getJson();
            // The same top-level JSON is applied to each ad, so all ads in one response share its
            // refresh interval and circulation limit.
            for (int i = 0; i < adInfos.size(); i++) {
                try {
                    BaseAdInfo adInfo = adInfos.get(i);
                    adInfo.setAdConfig(adConfig);
                    fillAdInfo(ads, adInfo);
                    infos.add(adInfo);
                } catch (Exception e) {
                    // 某一项填充过程异常不影响其他项填充
                }
            }
        }
        return infos;
    }

    /**
     * Copies two response-level settings onto the ad; org.json's optLong and optInt return 0 when
     * a key is absent, so a missing value becomes 0.
     */
    private void fillAdInfo(JSONObject json, BaseAdInfo adInfo) {
        if (PatchProxy.proxy(new Object[] {json, adInfo}, this, changeQuickRedirect, false, 2200,
                new Class[] {JSONObject.class, BaseAdInfo.class}, void.class).isSupported) {
            return;
        }
        if (json == null || adInfo == null) {
            return;
        }
        try {
            long refreshInterval = json.optLong(KEY_REFRESH_INTERVAL);
            int circulationMaxTime = json.optInt(KEY_CIRCULATION_MAX_TIME);
            adInfo.setRefreshInterval(refreshInterval);
            adInfo.setCirculationMaxTime(circulationMaxTime);
        } catch (Exception e) {
            MimoLogger.error(
                    LOG_TAG,
                    decode(new byte[] {}, ""),
                    e);
        }
    }

    /**
     * Picks one of three messages from the request type string: "0" and "1" each put the request
     * id into their message, while any other value, including null, gets a fixed message without
     * it.
     */
    private String buildUrl(String eventId, String networkType) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] {eventId, networkType}, this,
                changeQuickRedirect, false, 2202, new Class[] {String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        if (TextUtils.equals(networkType, String.valueOf(0))) {
            return decode(new byte[] {}, "") + eventId
                    + decode(new byte[] {}, "");
        } else if (TextUtils.equals(networkType, String.valueOf(1))) {
            return decode(new byte[] {}, "") + eventId
                    + decode(new byte[] {}, "");
        }

        return decode(new byte[] {}, "");
    }
}
