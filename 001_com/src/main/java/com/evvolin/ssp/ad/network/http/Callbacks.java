package com.evvolin.ssp.ad.network.http;

import com.evvolin.ssp.open.AdError;

/** Callbacks of the SDK's server calls; each call ends in exactly one of the two methods. */
public final class Callbacks {
    private Callbacks() {
    }

    public interface ResponseCallback {
        void onSuccess(HttpResponse response);

        void onFail(AdError error);
    }

    /** Gets the answer to an ad request. */
    public interface AdLoadCallback extends ResponseCallback {
    }

    /** Gets the SDK's start-up settings. */
    public interface InitCallback extends ResponseCallback {
    }
}
