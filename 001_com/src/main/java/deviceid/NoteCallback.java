package deviceid;

import com.torbedor.iReader.tools.LOG;

/**
 * The log of the device-identity module. Debug lines are written only while debug is on.
 */
public class NoteCallback {

    /**
     * Off by default. volatile, so setDebug on one thread takes effect on all.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void logDebug(String tag, String msg) {
        if (debug) {
            LOG.D(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        LOG.I(tag, msg);
    }

    /**
     * debug and info only forward to logDebug and logInfo. Info and error lines are written
     * whatever the switch says.
     */
    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void error(String tag, String msg) {
        LOG.E(tag, msg);
    }
}
