package com.vivo.mobilead.network;

/**
 * Receives the parsed result of a request.
 */
public interface Callback<T> {
    /**
     * Nothing here fixes which thread calls it or whether the result may be null.
     */
    void onResult(T result);
}
