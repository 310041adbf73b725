package com.dorbetor.store;

/**
 * A source the proxy cache reads from: positioned by {@link #seek}, then read until -1.
 */
public interface ReadableDataSource {

    /** Reads into buffer; -1 at the end. */
    int read(byte[] buffer) throws DataSourceException;

    /** Total size in bytes, or -1 when unknown. */
    long getSize() throws DataSourceException;

    /** Opens the source at {@code offset} bytes from its start. */
    void seek(long offset) throws DataSourceException;

    void close() throws DataSourceException;
}
