package com.torbedor.iReader.plugin.search;

/**
 * The answer of a plugin's request: the body, or the error's code and message.
 */
public interface IHttpEvent {

    /**
     * This interface does not fix the body's type.
     */
    void onHttpEventSuccess(Object body);

    void onHttpEventError(int code, String message);
}
