package com.torbedor.iReader.cache.base;

/**
 * A failed image request: the cause, and the cache key (the local path) the request was made for,
 * so a list row can check the error is still its own.
 */
public class ErrorVolley extends Exception {

    public String mCacheKey;

    public ErrorVolley(Throwable cause) {
        this(cause, null);
    }

    public ErrorVolley(Throwable cause, String cacheKey) {
        // The message is taken from the cause, and is null when there is no cause.
        super(cause == null ? null : cause.getMessage(), cause);
        // Never null, so a row can compare keys without a null check; empty means unknown.
        mCacheKey = cacheKey == null ? "" : cacheKey;
    }

    public ErrorVolley(String message) {
        super(message);
        mCacheKey = "";
    }
}
