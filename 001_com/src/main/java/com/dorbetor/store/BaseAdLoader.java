package com.dorbetor.store;

import android.text.TextUtils;

import com.ubixnow.core.utils.error.ErrorInfo;

import java.util.HashMap;

/**
 * Base of the loaders of a request's waterfall floors: it keeps the request, ends it with the
 * first ad that passes its checks (handed to the request's callback) and reports each source's
 * result.
 */
public abstract class BaseAdLoader {
    public AdRequestInfo2 requestInfo;

    public boolean isFinished(AdRequestInfo2 request) {
        // A null request counts as finished, so callers stop instead of using it.
        return request == null || request.finished;
    }

    public void log(String tag, String msg) {
        AdLog.log(tag, msg);
    }

    /** A source answered with an ad; it is kept until its material checks are done. */
    public void onDataLoaded(AdRequestInfo2 request, AdData adData) {
        report(request, AdConstants.ADS_LOAD_SUCC_STATUS, null, adData);
    }

    public void onRenderFail(AdRequestInfo2 request, AdConfig config, ErrorInfo error) {
        report(request, AdConstants.ADS_RENDER_FAIL_STATUS, error, null);
    }

    public void onLoadError(AdRequestInfo2 request, AdConfig config, ErrorInfo error) {
        report(request, AdConstants.ADS_LOAD_FAIL_STATUS, error, null);
    }

    public void onCacheSuccess(AdRequestInfo2 request, AdConfig config, AdData adData) {
        report(request, AdConstants.ADS_MATERIAL_SUCC_STATUS, null, adData);
    }

    /** The ad was filtered out; code tells why (e.g. "500510" material not approved). */
    public void reportFiltered(AdRequestInfo2 request, AdData adData, String code) {
        // The error message is left empty; only the code tells why.
        report(request, AdConstants.ADS_INVALID_STATUS, new ErrorInfo(code, ""), adData);
    }

    public void reportError(AdRequestInfo2 request, AdSource source, ErrorInfo error) {
        // Unlike report, this names the source's platform even when there is no ad; error must not
        // be null.
        HashMap<String, String> params = StatusReporter.buildParams(error.code, error.msg, source == null ? "" : source.platformId);
        if (request != null) {
            // The request's values go in last and override equal keys from buildParams.
            params.putAll(request.reportInfo);
        }
        StatusReporter.report(AdConstants.ADS_LOAD_FAIL_STATUS, params);
    }

    /** The ad passed its checks: it ends the request and goes to the request's callback. */
    public void handleValidAd(AdRequestInfo2 request, AdData adData) {
        if (request == null) {
            return;
        }
        // The lock on the request lets only the first ad that passes its checks set finished and
        // adData; a later one returns here.
        synchronized (request) {
            if (request.finished) {
                return;
            }
            request.finished = true;
            request.adData = adData;
        }
        // The callback runs outside the lock, at most once per request, so a slow callback does
        // not block other sources.
        if (request.callback != null) {
            request.callback.onAdLoadSuccess(request, adData);
        }
    }

    /** An entry of the fallback cache that keeps the loader and its ad for a later show. */
    public CacheAdapterBean createCacheEntry(AdRequestInfo2 request, AdSourceLoader loader) {
        CacheAdapterBean bean = new CacheAdapterBean();
        bean.adapter = loader;
        bean.adapterClassName = loader == null ? "" : loader.getClass().getName();
        if (request != null) {
            bean.adUnitId = request.adInfo.slot == null ? "" : String.valueOf(request.adInfo.slot.slotId);
            String requestId = request.reportInfo.get("request_id");
            bean.requestId = requestId == null ? "" : requestId;
        }
        // Wall-clock millis of when the entry was made.
        bean.cacheSaveTime = System.currentTimeMillis();
        return bean;
    }

    /** Why the source cannot be requested, or null when it can. */
    public ErrorInfo checkSource(AdSource source, AdRequestInfo2 request) {
        if (source == null || TextUtils.isEmpty(source.platformId)) {
            // Only the platform id is checked; the request is not looked at.
            return new ErrorInfo(AdConstants.CODE_400303, AdConstants.STRATEGY_PARSE_EXCEPTION_MSG);
        }
        return null;
    }

    /** Whether the SDK integrates the source's platform. */
    public boolean isSourceSupported(AdRequestInfo2 request, AdSource source) {
        // Supported means a loader of the platform is registered for some ad type.
        return source != null && AdRequestBuilder.hasPlatform(source.platformId);
    }

    /** The render style of a source as a number; 0 when it has none. */
    public int getStyleType(String style) {
        try {
            // Example: " 12 " gives 12; an empty style or "abc" gives 0.
            return TextUtils.isEmpty(style) ? 0 : Integer.parseInt(style.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAdapterKey(String adType, String platformId) {
        return AdRequestBuilder.adapterKey(adType, platformId);
    }

    private static void report(AdRequestInfo2 request, String status, ErrorInfo error, AdData adData) {
        HashMap<String, String> params = StatusReporter.buildParams(error == null ? "" : error.code, error == null ? "" : error.msg, "");
        if (request != null) {
            params.putAll(request.reportInfo);
        }
        AdConfig config = adData == null ? null : adData.getBaseAdConfig();
        if (config != null && config.source != null) {
            // platform_id is put after reportInfo, so the ad's own platform wins over any value
            // the request carries.
            params.put("platform_id", String.valueOf(config.source.platformId));
        }
        StatusReporter.report(status, params);
    }
}
