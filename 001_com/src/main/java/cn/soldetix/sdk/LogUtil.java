package cn.soldetix.sdk;

import android.util.Log;

/** Debug log of the task SDK; silent unless {@link #debug} is on. */
public final class LogUtil {
    public static boolean debug = false;

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf logs a null message as "null" instead of letting Log.d fail on it.
            Log.d(tag, String.valueOf(msg));
        }
    }
}
