package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * SMS pay step of a charging command ("sms2"). No SMS is sent and nothing is charged: the step
 * answers as a failed send (603), so the page is told the fee did not pass.
 */
public class Sms2Fee extends FeeTask {

    @Override
    public boolean initFormJson(JSONObject json) {
        // Any command is accepted, because nothing in it is read before the send is failed.
        return json != null;
    }

    @Override
    public void exec() {
        APP.sendEmptyMessage(603);
    }
}
