package com.dorbetor.store;

/**
 * Failure of a data source or cache of the video proxy cache.
 */
public class DataSourceException extends Exception {

    public DataSourceException(String message) {
        super(message);
    }

    public DataSourceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString(), as with Exception(Throwable).
     */
    public DataSourceException(Throwable cause) {
        super(cause);
    }
}
