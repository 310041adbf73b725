/*
 * Carries one request's outcome: status, length, body bytes and streams, or exception.
 */
package com.evvolin.ssp.ad.network.http;

import java.io.InputStream;

public class HttpResponse {
    public InputStream inputStream;
    public byte[] inputByte;
    public InputStream errorStream;
    public Exception exception;
    public int code;
    public long contentLength;


}
