package com.xiaomi.onetrack.util;

/**
 * The user agent sent with OneTrack events: the platform's.
 */
public class UserAgentHelper {
    private static final UserAgentHelper INSTANCE = new UserAgentHelper();

    private UserAgentHelper() {
    }

    public static UserAgentHelper getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        // When the property is unset, the answer is "" rather than null, so callers can send it as
        // is.
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
