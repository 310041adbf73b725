package com.dorbetor.store;

/**
 * The proxy cache's reading was interrupted (it is being shut down), which is not an error.
 */
public class InterruptedProxyCacheException extends DataSourceException {

    /**
     * Extends DataSourceException, so a catch of that also takes this one.
     */
    public InterruptedProxyCacheException(String message) {
        super(message);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
