package com.torbedor.iReader.task.gold2.listener;

/**
 * The end of a plain http fetch: the response text, or an error code and message.
 */
public interface IFetcher {

    /**
     * result is the raw response text, and the caller parses it.
     */
    void onSuccess(String result);

    void onFail(int code, String msg);
}
