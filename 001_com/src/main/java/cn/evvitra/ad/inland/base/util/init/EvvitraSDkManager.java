package cn.evvitra.ad.inland.base.util.init;

import android.app.Application;
import android.util.Log;

/**
 * The SDK's shared state: the application it was started with and its debug switch. Caught
 * exceptions handed to {@link #upLoadCatchException} are logged in debug mode; nothing is sent.
 */
public final class EvvitraSDkManager {
    private static final String TAG = "Evvitra";
    private static final EvvitraSDkManager INSTANCE = new EvvitraSDkManager();

    /**
     * volatile so values set by init on one thread are seen on all others.
     */
    private volatile Application application;
    private volatile boolean sdkDebug;

    private EvvitraSDkManager() {
    }

    public static EvvitraSDkManager getInstance() {
        return INSTANCE;
    }

    /**
     * A second call overwrites both values.
     */
    public void init(Application application, boolean debug) {
        this.application = application;
        this.sdkDebug = debug;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isSdkDebug() {
        return sdkDebug;
    }

    public void upLoadCatchException(Throwable throwable) {
        if (sdkDebug && throwable != null) {
            Log.e(TAG, "caught", throwable);
        }
    }
}
