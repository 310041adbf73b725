package com.miui.zeus.mimo.sdk;

import android.content.Context;

/**
 * Builds the store in which the video cache keeps what it learned about each source.
 */
public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static KeyValueStore create(Context context) {
        // The application context, so the store holds no activity.
        return new SqlCacheHelper(context.getApplicationContext());
    }
}
