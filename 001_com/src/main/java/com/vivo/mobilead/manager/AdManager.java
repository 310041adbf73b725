package com.vivo.mobilead.manager;

import android.content.Context;

/**
 * Holds the application context the ad SDK was started with; null until init.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private volatile Context context;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held alive. A null context
        // clears it.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
