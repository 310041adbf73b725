package com.torbedor.net;

/** The source of an {@link HttpCallback} event: the request that sent it. */
public interface HttpEvent {
    /** Stops the request; no event follows. */
    void cancel();
}
