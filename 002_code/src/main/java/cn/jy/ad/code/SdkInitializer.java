package cn.jy.ad.code;

import android.content.Context;

/** Starts the SDK once: keeps the context and app key, then tells the callback it is ready. */
public final class SdkInitializer {
    public static final SdkInitializer instance = new SdkInitializer();

    private static boolean started;

    public volatile boolean ready;

    private SdkInitializer() {
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static void start(Context context, String appKey, boolean debug, InitCallback callback) {
        synchronized (SdkInitializer.class) {
            if (started) {
                return;
            }
            started = true;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppState.appContext = appContext;
        AppState.contextHolder = new ContextHolder(appContext);
        AdCache.appKeyRaw = appKey;
        PackageManagerHolder.packageManager = appContext.getPackageManager();
        instance.ready = true;
        if (callback != null) {
            callback.onReady();
        }
    }
}
