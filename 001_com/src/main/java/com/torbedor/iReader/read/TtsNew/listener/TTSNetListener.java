package com.torbedor.iReader.read.TtsNew.listener;

/**
 * Answer of a listening-page request: the data and the page's other information, or a failure.
 */
public interface TTSNetListener<T, E> {
    void onSuccess(T data, E otherInfo);

    /**
     * code and msg describe the failure; no data comes with it.
     */
    void onFail(int code, String msg);
}
