package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/** Result of reporting / claiming a reading task (TaskReportFetcher), on the main thread. */
public interface TaskResultCallback {
    void onSuccess(JSONObject body);

    /**
     * Only a message is passed; no JSON comes with a failure.
     */
    void onFail(String msg);
}
