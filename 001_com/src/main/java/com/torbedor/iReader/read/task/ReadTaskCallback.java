package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/** Result of a task request: the response's JSON (the body or the whole answer, per fetcher) or a failure. */
public interface ReadTaskCallback {
    void onSuccess(JSONObject json);

    /**
     * Carries no reason for the failure.
     */
    void onFail();
}
