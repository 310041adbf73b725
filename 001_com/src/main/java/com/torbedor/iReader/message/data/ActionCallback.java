package com.torbedor.iReader.message.data;

/**
 * Result of a message action: the parsed answer, or the failure (an exception or its text).
 */
public interface ActionCallback<T> {
    void onActionSuccess(T result);

    /**
     * error is an exception or its text, so check its type before use.
     */
    void onActionFailed(Object error);
}
