/*
 * Hands a POST request to the manager's pendingRequests queue from whatever thread executes this
 * Runnable, so that a thread waiting on that queue can take it up.
 */
package app.net.queue;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import callback.ResponseCallback;

final class RequestWorker implements Runnable {
    private ByteUtils manager;
    private final String url;
    private final int retryCount;
    private final int timeout;
    private final HttpPost post;
    private final ResponseCallback callback;

    RequestWorker(ByteUtils manager, String url, int retryCount, int timeout, HttpPost post, ResponseCallback callback) {
        this.manager = manager;
        this.url = url;
        this.retryCount = retryCount;
        this.timeout = timeout;
        this.post = post;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Adding and notifying under the queue's monitor is required for notify; it wakes a single
        // waiting thread.
        synchronized(this.manager.pendingRequests) {
            this.manager.pendingRequests.add(new PendingRequest(this.manager, this.url, this.retryCount, this.timeout, (HttpRequestBase)this.post, this.callback));

            // wake up a thread waiting on the queue
            this.manager.pendingRequests.notify();
        }
    }
}
