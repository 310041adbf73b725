package com.dorbetor.store;

/**
 * Told how sending an ad's material to the server ended.
 */
public interface AdDispatchListener {
    void onDispatched();

    void onDispatchFailed(RequestError error);
}
