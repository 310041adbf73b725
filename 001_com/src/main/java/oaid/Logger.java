package oaid;

import com.torbedor.iReader.tools.LOG;

/**
 * The identity module's log, under the app's log.
 */
public class Logger {

    /**
     * Every tag gets this prefix, so the module's lines can be filtered together.
     */
    private static final String PREFIX = "OAID-";

    public static void debug(String tag, String msg) {
        LOG.D(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        LOG.I(PREFIX + tag, msg);
    }

    public static void error(Throwable e) {
        LOG.E(PREFIX + "error", String.valueOf(e), e);
    }
}
