package com.xiaomi.onetrack.api;

import android.content.Context;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.storage2.EventStore;

/**
 * Sets up OneTrack's store before events are written, once the app context is known.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing while AppContext has no context. It has to be called again after
     * AppContext.init.
     */
    public void prepare() {
        Context context = AppContext.getContext();
        if (context != null) {
            EventStore.init(context);
        }
    }
}
