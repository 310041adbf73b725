// Stand-in for the vivo HttpDNS SDK (not served by a registry): resolves hosts through vivo's DNS service. That service
// is not reachable here, so no address is found (null) and callers resolve the host as usual.
package com.vivo.httpdns;

public class HttpDnsSDKService {
    public static String[] getIpsByHostSync(String appId, String host) {
        return null;
    }
}
