package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * SMS pay step, handed to the web page's handler as "feeSMS" (message 606). No SMS is sent and
 * nothing is charged: sending answers as failed (603), so the page is told the fee did not pass.
 */
public class FeeSMS3 extends FeeTask implements Serializable {

    @Override
    public boolean initFormJson(JSONObject json) {
        // Only a missing command is refused. The JSON's content is never read, because the send
        // does not depend on it.
        return json != null;
    }

    @Override
    public void exec() {
        sendSMS();
    }

    public void sendSMS() {
        APP.sendEmptyMessage(603);
    }
}
