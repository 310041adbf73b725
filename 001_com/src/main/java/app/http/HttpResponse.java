/*
 * Mutable result holder filled for one request and handed to the callback.
 */
package app.http;

import java.io.InputStream;

public class HttpResponse {
    public int statusCode;
    public InputStream stream;
    public InputStream errorStream;
    public Exception exception;
    public long contentLength;
}
