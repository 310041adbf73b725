package com.dorbetor.store;

import android.content.Context;

import com.ubixnow.core.utils.error.ErrorInfo;

/**
 * The part of an ad type that ends its requests: it hands the result of a request to the type's
 * callback.
 */
public class AdAdapterProvider {
    protected final Context context;
    /** Gets the request's results; none set means nobody is told. */
    public AdLoadCallback callback;

    public AdAdapterProvider(Context context) {
        // The application context is kept so an Activity passed in is not held.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Ends the request with the error, telling the callback when notify is set. Returns the ad the
     * request already holds, or null when it holds none.
     */
    public AdData fail(AdRequestInfo2 requestInfo, ErrorInfo error, boolean notify) {
        AdLog.log("----ubix_in", "request failed: " + error);
        // With notify false the failure is only logged.
        if (notify && callback != null) {
            callback.onError(requestInfo, error);
        }
        // Null request info gives null.
        return requestInfo == null ? null : requestInfo.adData;
    }
}
