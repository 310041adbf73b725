package com.torbedor.net;

/**
 * Events of an {@link HttpRequest} with their source; the same event types as
 * {@link OnHttpEventListener}.
 */
public interface HttpCallback {
    /**
     * The event carries its request, so a shared callback can cancel it.
     */
    void onHttpEvent(HttpEvent event, int msgType, Object msgObj);
}
