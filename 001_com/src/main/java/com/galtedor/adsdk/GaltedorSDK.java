package com.galtedor.adsdk;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.galtedor.adsdk.ext.MhExtSdk;

/**
 * Entry of the SDK: holds the app id and context it was started with. Until {@link #init} has run,
 * {@link #isInitFinish()} is false.
 */
public final class GaltedorSDK {
    /** Prefix of the SDK's log tags. */
    public static final String TAG = "galtedor_";
    private static final String VERSION = "1.0.0";
    private static final GaltedorSDK INSTANCE = new GaltedorSDK();

    private volatile boolean initFinish;
    private volatile String appId = "";
    private volatile boolean showDownloadToast = true;
    private volatile long initTime;
    private Context context;

    private GaltedorSDK() {
    }

    public static GaltedorSDK getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return VERSION;
    }

    public void init(Context context, String appId) {
        // A null context still completes init, with a null context and without MhExtSdk.
        this.context = context == null ? null : context.getApplicationContext();
        // MhExtSdk starts only when the application context is an Application.
        if (this.context instanceof Application) {
            MhExtSdk.init((Application) this.context);
        }
        this.appId = appId == null ? "" : appId;
        this.initTime = SystemClock.elapsedRealtime();
        // initFinish is written last and is volatile, so a thread that sees true also sees
        // context, appId and initTime. Keep it last. A second init overwrites all of them.
        this.initFinish = true;
    }

    public boolean isInitFinish() {
        return initFinish;
    }

    /** When init ran, on the elapsedRealtime clock; 0 before. */
    public long getInitTime() {
        return initTime;
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    /** Whether a toast tells the user a download started. */
    public boolean isShowDownloadToast() {
        return showDownloadToast;
    }

    public void setShowDownloadToast(boolean show) {
        this.showDownloadToast = show;
    }
}
