package debug;

import android.content.Context;

/**
 * The debug-log switch of the monitoring code, set from the app's debug flag; off by default.
 * It also keeps the app context the monitors were started with.
 */
public final class LogSwitch {

    public static volatile boolean enabled;
    /**
     * Null until assigned.
     */
    public static volatile Context context;

    private LogSwitch() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The same flag as isEnabled. There is no separate debug mode.
     */
    public static boolean isDebugMode() {
        return enabled;
    }
}
