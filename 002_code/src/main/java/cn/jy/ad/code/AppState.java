package cn.jy.ad.code;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/** The process the SDK runs in, for crash reports. */
public final class AppState {
    public static Context appContext;
    public static ContextHolder contextHolder;
    public static String crashTime;
    /** Set by the host to tell its processes apart in reports. */
    public static String processTag;

    private AppState() {
    }

    /**
     * Gives "" before appContext is set, and the package name when no running process has this
     * pid.
     */
    public static String readProcessName() {
        if (appContext == null) {
            return "";
        }
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list may be null, so it is checked before the loop.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return appContext.getPackageName();
    }

    public static String readChannel() {
        // Same value as AdState.channelId, null until the host sets it.
        return AdState.channelId;
    }

    /** No device id is read. */
    public static String readDeviceId() {
        return "";
    }
}
