package com.torbedor.net;

/**
 * Timings and connection facts of the last request of a channel, in milliseconds.
 */
public class HttpChannelTag {
    /**
     * Strings start empty, never null, and reset() keeps them so.
     */
    public String mProtocol = "";
    public String mHostIp = "";
    public boolean mConnectIsReuse;
    public long mConnectLatency;
    public long mTlsLatency;
    public long mRequestLatency;
    public long mResponseLatency;
    public long mTotalLatency;
    public String mErrorName = "";
    public String mErrorDetail = "";

    /**
     * Back to empty strings and zeros, so figures from an earlier request are not reported for the
     * next one.
     */
    void reset() {
        mProtocol = "";
        mHostIp = "";
        mConnectIsReuse = false;
        mConnectLatency = 0;
        mTlsLatency = 0;
        mRequestLatency = 0;
        mResponseLatency = 0;
        mTotalLatency = 0;
        mErrorName = "";
        mErrorDetail = "";
    }
}
