package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The running application, found without being handed a context (ActivityThread's current
 * application); null when the platform does not tell.
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    public static Context getContext() {
        // Reflection on a hidden platform class. Any failure, including a missing method or a
        // security error, gives null instead of throwing.
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getMethod("currentApplication");
            // A static method, so invoke takes no receiver.
            return (Context) current.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
