package com.torbedor.app.tech.trace;

import com.torbedor.iReader.app.URL;

/**
 * The server addresses of the tech traces: the log service config and the event black list.
 */
public final class TechTraceConfig {

    private TechTraceConfig() {
    }

    /**
     * Both paths hang off the PHP base: getAkskUrl gives the config path, and getConfigUrl the
     * black list path.
     */
    public static String getAkskUrl() {
        return URL.URL_BASE_PHP + "/techtrace/config";
    }

    public static String getConfigUrl() {
        return URL.URL_BASE_PHP + "/techtrace/blacklist";
    }
}
