package com.torbedor.iReader.message.data;

/**
 * Answer of an HttpRequest2: the body, or the failure.
 */
public interface HttpCallback<T> {
    void onComplete(T result);

    /**
     * Carries the channel's failure text, or "request failed" when there is none.
     */
    void onFail(Exception error);
}
