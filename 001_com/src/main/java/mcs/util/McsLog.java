/*
 * Holds static, process-wide logging switches with a configurable name prefix and separator. A
 * master flag and one flag per level gate each method, and setLoggingEnabled rewrites all of them
 * at once. error and errorWithTag write at Android error level as logName + separator + message,
 * under logTag or the given tag. logThrowable and logException also write at error level but check
 * only errorEnabled.
 */
package mcs.util;

import android.util.Log;

public class McsLog {
    /**
     * The fixed tag used by error and logException; errorWithTag and logThrowable use their tag
     * argument instead.
     */
    public static final String logTag = "mcssdk---";
    private static String logName = "MCS";
    /**
     * Defaults: info, warn and error on; debug and verbose off; master switch on.
     */
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = true;
    private static boolean verboseEnabled = false;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;
    private static String separator = "-->";
    private static boolean loggingEnabled = true;

    public static boolean getLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Sets the master switch and forces every level flag to the same value, so it overrides any
     * earlier per-level setter. To turn on just one level, call that level's setter after this
     * one.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        debugEnabled = enabled ? true : false;
        infoEnabled = enabled ? true : false;
        verboseEnabled = enabled ? true : false;
        warnEnabled = enabled ? true : false;
        errorEnabled = enabled ? true : false;
    }

    public static String getLogName() {
        return logName;
    }

    /**
     * The name is static, so it applies to every later message from any caller.
     */
    public static void setLogName(String logName) {
        McsLog.logName = logName;
    }

    public static String getSeparator() {
        return separator;
    }

    public static void setSeparator(String separator) {
        McsLog.separator = separator;
    }

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean getErrorEnabled() {
        return errorEnabled;
    }

    public static void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
    }

    public static boolean getInfoEnabled() {
        return infoEnabled;
    }

    public static void setInfoEnabled(boolean enabled) {
        infoEnabled = enabled;
    }

    public static boolean getVerboseEnabled() {
        return verboseEnabled;
    }

    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static boolean getWarnEnabled() {
        return warnEnabled;
    }

    public static void setWarnEnabled(boolean enabled) {
        warnEnabled = enabled;
    }

    public static void debug(String log) {
        if (debugEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void debugWithTag(String tag, String log) {
        if (debugEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void info(String log) {
        if (infoEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void infoWithTag(String tag, String log) {
        if (infoEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void verbose(String log) {
        if (verboseEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void verboseWithTag(String tag, String log) {
        if (verboseEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void warn(String log) {
        if (warnEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void warnWithTag(String tag, String log) {
        if (warnEnabled && loggingEnabled) {
            String logSting = logName + separator + log;
        }
    }

    public static void error(String error) {
        if (errorEnabled && loggingEnabled) {
            // With the defaults, error("x") writes "MCS-->x" under the mcssdk--- tag.
            Log.e(logTag, logName + separator + error);
        }
    }

    public static void errorWithTag(String tag, String error) {
        if (errorEnabled && loggingEnabled) {
            Log.e(tag, logName + separator + error);
        }
    }

    public static void logThrowable(String tag, Throwable throwable) {
        // Checks errorEnabled only, not loggingEnabled. setLoggingEnabled(false) also clears
        // errorEnabled, so this stays silent afterwards unless setErrorEnabled(true) is called
        // later. When enabled, a null throwable throws NullPointerException.
        if (errorEnabled) {
            Log.e(tag, throwable.toString());
        }
    }

    public static void logException(Exception e) {
        // Null exceptions are skipped, and String.valueOf turns a null message into the text
        // "null" instead of failing.
        if (errorEnabled && e != null) {
            Log.e(logTag, String.valueOf(e.getMessage()));
        }
    }
}
