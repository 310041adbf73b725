package com.vivo.mobilead.network;

import java.io.InputStream;
import java.util.Map;

/**
 * The body stream and headers of a 200 answer, handed to BaseRequest.parseResponse.
 */
public class HttpResponse {
    public final InputStream body;
    public final Map<String, String> headers;

    public HttpResponse(InputStream body, Map<String, String> headers) {
        this.body = body;
        this.headers = headers;
    }
}
