package com.torbedor.iReader.task.gold.task;

/**
 * The end of a report of finished gold tasks.
 */
public interface PushCallback {

    void onSuccess();

    /**
     * Called instead of onSuccess when the report fails.
     */
    void onFail(int code, String msg);
}
