package com.torbedor.iReader.networkDiagnose.item;

/**
 * The DNS server(s) the device uses, joined with ", ", and how long finding them took (ms).
 */
public class DNSServerResult {

    private final String dnsServer;
    private final long time;

    public DNSServerResult(String dnsServer, long time) {
        this.dnsServer = dnsServer;
        this.time = time;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public long getTime() {
        return time;
    }
}
