package com.torbedor.utils;

import android.util.Log;

/**
 * The log of the app's modules. Lines reach logcat while logging is on; a monitor set with
 * setLogMonitor sees every line (the app forwards them to its own log).
 */
public class LOG {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public interface LogMonitor {
        void onLog(String tag, String msg, LEVEL level);
    }

    /**
     * Off until init(true); the monitor still gets lines while off.
     */
    private static volatile boolean enabled;
    private static volatile LogMonitor monitor;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void setLogMonitor(LogMonitor logMonitor) {
        monitor = logMonitor;
    }

    private static void print(LEVEL level, String tag, String msg, Throwable tr) {
        String t = tag == null ? "torbedor" : tag;
        String m = msg == null ? "null" : msg;
        // The monitor sees every line, even with logging off. It gets the defaulted tag and
        // message but not the throwable.
        LogMonitor mon = monitor;
        if (mon != null) {
            mon.onLog(t, m, level);
        }
        if (!enabled) {
            return;
        }
        switch (level) {
            case VERBOSE:
                Log.v(t, m, tr);
                break;
            case DEBUG:
                Log.d(t, m, tr);
                break;
            case INFO:
                Log.i(t, m, tr);
                break;
            case WARN:
                Log.w(t, m, tr);
                break;
            // ERROR goes to Log.e.
            default:
                Log.e(t, m, tr);
                break;
        }
    }

    public static void V(String tag, String msg) {
        print(LEVEL.VERBOSE, tag, msg, null);
    }

    public static void D(String tag, String msg) {
        print(LEVEL.DEBUG, tag, msg, null);
    }

    public static void I(String tag, String msg) {
        print(LEVEL.INFO, tag, msg, null);
    }

    public static void W(String tag, String msg) {
        print(LEVEL.WARN, tag, msg, null);
    }

    public static void E(String tag, String msg) {
        print(LEVEL.ERROR, tag, msg, null);
    }

    public static void E(String tag, String msg, Throwable tr) {
        print(LEVEL.ERROR, tag, msg, tr);
    }

    public static void i(String msg) {
        print(LEVEL.INFO, null, msg, null);
    }

    public static void e(Throwable tr) {
        // The message is the throwable's toString(), under the tag "torbedor".
        print(LEVEL.ERROR, null, String.valueOf(tr), tr);
    }

    public static void e(String msg) {
        print(LEVEL.ERROR, null, msg, null);
    }
}
