/*
 * Holds one queued HTTP request: its URL, retry count, timeout, request object, callback and the
 * response once one is received.
 */
package app.net.queue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import callback.ResponseCallback;

final class PendingRequest {
    public String url = null;
    public int retryCount = 0;
    public int timeout = 0;
    public HttpRequestBase request = null;
    public HttpResponse response = null;
    public boolean active = false;
    public ResponseCallback callback;

    /**
     * A new entry starts active with no response; the owner argument is not stored.
     */
    public PendingRequest(ByteUtils owner, String url, int retries, int timeout, HttpRequestBase request, ResponseCallback callback) {
        this.url = url;
        this.retryCount = retries;
        this.timeout = timeout;
        this.request = request;
        this.active = true;
        this.callback = callback;
    }
}
