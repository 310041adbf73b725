package com.torbedor.iReader.networkDiagnose.item;

/**
 * A host lookup: the first address found and how long the lookup took (ms).
 */
public class DNSDiagnoseResult {

    private final String host;
    /**
     * The first address of the lookup as text.
     */
    private final String address;
    /**
     * Measured with elapsedRealtime, so wall-clock changes do not affect it.
     */
    private final long time;

    public DNSDiagnoseResult(String host, String address, long time) {
        this.host = host;
        this.address = address;
        this.time = time;
    }

    public String getHost() {
        return host;
    }

    public String getAddress() {
        return address;
    }

    public long getTime() {
        return time;
    }
}
