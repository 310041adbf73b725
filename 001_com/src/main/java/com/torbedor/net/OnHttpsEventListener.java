package com.torbedor.net;

/**
 * Events of an {@link AbsHttpsChannel}; the same event types as {@link OnHttpEventListener},
 * without the channel.
 */
public interface OnHttpsEventListener {
    /**
     * Without the channel, one listener cannot tell its channels apart.
     */
    void onHttpEvent(int msgType, Object msgObj);
}
