package com.torbedor.net.httpCache;

/** What an {@link HttpCacheManager} answer holds. */
public enum HttpCacheResponseType {
    /** The body as a String. */
    Strings,
    /** The body as a byte[]. */
    Bytes,
    /** No answer: the request failed and nothing was cached. */
    Error
}
