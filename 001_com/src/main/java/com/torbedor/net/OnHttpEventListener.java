package com.torbedor.net;

/**
 * Events of an {@link AbsHttpChannel}. The msgType values are the EVENT_* constants of
 * AbsHttpChannel: 0 error, 4 bytes received, 5 string result, 6 byte result, 7 file written,
 * 8 file progress, 10 response headers, 11 error status.
 */
public interface OnHttpEventListener {
    /**
     * The type of msgObj depends on msgType, for example byte[] for 6. Check both before casting.
     */
    void onHttpEvent(AbsHttpChannel channel, int msgType, Object msgObj);
}
