package com.xiaomi.onetrack.context;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.UUID;

/**
 * What OneTrack knows of the app it runs in: the application context (set by init), the app id it
 * was configured with (empty when none), the package, and a session id made once per process.
 */
public final class AppContext {
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Made when the class loads, so it stays the same for the whole process and changes on each
     * restart.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private static volatile Context context;
    /**
     * Starts empty rather than null, so it can go straight into event fields.
     */
    private static volatile String appId = "";

    private AppContext() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            // The application context is kept so the activity or service passed in is not held.
            // The given context is used only when it has no application context. A later call
            // replaces the stored context.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static void setAppId(String id) {
        appId = id == null ? "" : id;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getPackageName() {
        Context ctx = context;
        return ctx == null ? "" : ctx.getPackageName();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSessionId() {
        return SESSION_ID;
    }

    /**
     * The client header of the upload requests: package, app version and SDK version.
     */
    public static String getClientInfo() {
        String version = "";
        Context ctx = context;
        if (ctx != null) {
            try {
                // Any failure, such as the package not being found, leaves the version empty.
                // Example: "com.example.app/2.1 onetrack/1.0.0".
                PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                version = info.versionName == null ? "" : info.versionName;
            } catch (Exception ignored) {
            }
        }
        return getPackageName() + "/" + version + " onetrack/" + SDK_VERSION;
    }
}
