package com.vivo.mobilead.util;

/**
 * Reports of the ad SDK's own faults. The report server is not reached from here; each report is
 * written to the ad log.
 */
public final class ReportUtils {
    private ReportUtils() {
    }

    /**
     * HttpDNS resolved no address for an ad request's host, so the host name was used.
     */
    public static void reportHttpDns(String adId, String token, String source, String extra) {
        // The token is not logged. The other values are written as given, and a null shows as
        // "null".
        AdLog.debug("ReportUtils", "httpdns miss, ad " + adId + ", source " + source + ", extra " + extra);
    }
}
