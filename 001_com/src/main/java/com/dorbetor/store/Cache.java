package com.dorbetor.store;

/**
 * Where the proxy cache keeps the bytes read so far: appended in order, read at any position, and
 * marked once the whole source is in.
 */
public interface Cache {

    /** Bytes held so far. */
    long getSize() throws DataSourceException;

    /** Reads up to length bytes at position into buffer; -1 at or past the end. */
    int readAt(byte[] buffer, long position, int length) throws DataSourceException;

    /**
     * Adds the first length bytes of data after all the bytes held so far.
     */
    void append(byte[] data, int length) throws DataSourceException;

    /** Marks that the whole source is held. */
    void markEndOfStream();

    boolean isEndOfStream();

    void close() throws DataSourceException;
}
