package com.torbedor.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether request metrics are reported, and for which hosts; both come from the DNS config.
 */
public final class NetworkMetricReporter {

    /**
     * Off until set.
     */
    public static volatile boolean enabled;
    public static volatile List<String> allowedHosts = new ArrayList<>();

    private NetworkMetricReporter() {
    }

    /**
     * Metrics of a host are reported while reporting is on and the host is listed.
     */
    public static boolean shouldReport(String host) {
        // The list is read once, so the null check and contains see the same list even if it is
        // replaced meanwhile.
        List<String> hosts = allowedHosts;
        return enabled && host != null && hosts != null && hosts.contains(host);
    }
}
