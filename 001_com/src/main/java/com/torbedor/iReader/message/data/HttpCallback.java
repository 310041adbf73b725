package com.torbedor.iReader.message.data;

/**
 * Answer of a MessageRequest: the body, or the failure.
 */
public interface HttpCallback<T> {
    void onComplete(T result);

    void onFail(Exception error);
}
