package com.miui.zeus.mimo.sdk;

import android.content.Context;

/**
 * The first step of the SDK's start: the context holder and the resource cache get the
 * application context. Runs once; later calls do nothing.
 */
public final class Bootstrap {
    private static final Bootstrap INSTANCE = new Bootstrap();
    private boolean started;

    private Bootstrap() {
    }

    public static Bootstrap getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent calls run the inits only once. A call made before the app context
     * exists leaves started false, so a later call can still run them.
     */
    public synchronized void start() {
        Context context = SdkEnvironment.getAppContext();
        if (started || context == null) {
            return;
        }
        started = true;
        ContextHolder.init(context);
        AppCacheManager.init(context);
    }
}
