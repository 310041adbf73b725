package com.telrono.advlib.__remote__.core;

import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;

/**
 * Reports a user action on an ad's views ("dialog_close", "dialog_download", ...) to the trace
 * server.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static void reportEvent(AdsObject ads, String event) {
        // The context comes from AppContextProvider and can be null when no application is
        // reachable. The last argument is always null here.
        NetworkReporter.report(AppContextProvider.getContext(), ads, event, null);
    }
}
