package com.torbedor.iReader.task.gold2.listener;

/**
 * The end of a task config fetch.
 */
public interface CallBack {

    void onSuccess();

    /**
     * Failure carries a code and a message. Success carries no data.
     */
    void onFail(int errCode, String errMsg);
}
