/*
 * Holds an HTTP status code with the raw response bytes and a UTF-8 decoded copy of them as text,
 * which falls back to an empty string if that charset is not supported.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.UnsupportedEncodingException;

public class HttpResponse {
    public int statusCode;
    public String body;
    public byte[] rawBody;

    public HttpResponse(int statusCode, byte[] rawBody) {
        this.statusCode = statusCode;
        this.rawBody = rawBody;

        try {
            this.body = new String(rawBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.body = "";
        }
    }

}
