package com.torbedor.net;

/**
 * Events of an {@link HttpRequest}; the same event types as {@link OnHttpEventListener}.
 */
public interface HttpEventListener {
    /**
     * Same msgType codes as the channel, but no source is passed.
     */
    void onHttpEvent(int msgType, Object msgObj);
}
