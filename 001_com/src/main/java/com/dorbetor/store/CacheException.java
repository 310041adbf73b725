/*
 * Checked exception carrying only a message, for cache-related failures.
 */
package com.dorbetor.store;

/**
 * 缓存相关异常
 */
public class CacheException extends Exception {
    public CacheException(String message) {
        super(message);
    }
}
