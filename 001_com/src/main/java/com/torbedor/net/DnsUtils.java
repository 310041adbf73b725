package com.torbedor.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Host lookup of the HTTP channels, with the addresses the remote config gives: the HTTP-DNS table
 * and the anti-hijack table are asked before the system resolver, and the base table is the last
 * resort when the system resolver fails.
 */
public final class DnsUtils {

    /**
     * volatile so that a map set on one thread is seen by lookups on others without locking.
     * Tables are replaced whole, never changed in place.
     */
    private static volatile Map<String, InetAddress> sHttpDns = Collections.emptyMap();
    private static volatile Map<String, List<InetAddress>> sConfigDns = Collections.emptyMap();
    private static volatile Map<String, List<InetAddress>> sBaseDns = Collections.emptyMap();

    /** The lookup as OkHttp takes it. */
    public static final Dns DNS = new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            return DnsUtils.lookup(hostname);
        }
    };

    private DnsUtils() {
    }

    public static void setHttpDNS(Map<String, InetAddress> dns) {
        // Copied, so later changes to the caller's map do not reach lookups. Null clears the
        // table.
        sHttpDns = dns == null ? Collections.<String, InetAddress>emptyMap() : new ConcurrentHashMap<>(dns);
    }

    public static void setConfigDNS(Map<String, List<InetAddress>> dns) {
        sConfigDns = dns == null ? Collections.<String, List<InetAddress>>emptyMap() : new ConcurrentHashMap<>(dns);
    }

    public static void setBaseDNS(Map<String, List<InetAddress>> dns) {
        sBaseDns = dns == null ? Collections.<String, List<InetAddress>>emptyMap() : new ConcurrentHashMap<>(dns);
    }

    public static List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        // Order is the HTTP-DNS address, then the config list, then the system resolver. The base
        // table is used only when the resolver throws.
        InetAddress http = sHttpDns.get(hostname);
        if (http != null) {
            return Collections.singletonList(http);
        }
        List<InetAddress> config = sConfigDns.get(hostname);
        // An empty list counts as no entry and falls through to the resolver.
        if (config != null && !config.isEmpty()) {
            // A copy is returned, so the caller cannot alter the stored list.
            return new ArrayList<>(config);
        }
        try {
            return Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (UnknownHostException e) {
            List<InetAddress> base = sBaseDns.get(hostname);
            if (base != null && !base.isEmpty()) {
                return new ArrayList<>(base);
            }
            // With no base entry, the resolver's own failure goes back to the caller.
            throw e;
        }
    }
}
