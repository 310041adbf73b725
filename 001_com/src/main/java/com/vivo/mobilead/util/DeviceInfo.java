package com.vivo.mobilead.util;

/**
 * Device facts sent with the ad SDK's requests: only the platform's user agent.
 */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // Empty rather than null when the platform sets no agent, so callers can put it in a
        // header directly.
        return agent == null ? "" : agent;
    }
}
