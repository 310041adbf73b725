package com.telrono.advlib.__remote__.core.common.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The application context the library works with: the one set by the host, else the running
 * application's.
 */
public final class AppContextProvider {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    private AppContextProvider() {
    }

    public static void setContext(Context ctx) {
        // Only the application context is kept, so the static field holds no activity. A null
        // argument clears it.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    @SuppressLint("PrivateApi")
    public static Context getContext() {
        if (context == null) {
            try {
                // Fallback: reads the running Application by reflection and caches it. If that
                // fails, null is returned and the lookup is tried again on the next call.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    context = (Context) app;
                }
            } catch (Throwable ignored) {
                // no application yet
            }
        }
        return context;
    }
}
