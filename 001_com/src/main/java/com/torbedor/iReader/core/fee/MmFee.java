package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * Mobile MM billing step of a charging command ("mm"). No payment is made: the step answers
 * unpaid, as the failed fee message 602 with its fee purpose.
 */
public class MmFee extends FeeTask {

    @Override
    public boolean initFormJson(JSONObject json) {
        // Only a missing command is refused. Its content is not read, because no payment is
        // attempted.
        return json != null;
    }

    @Override
    public void exec() {
        APP.sendMessage(602, mFeePurpose, 0);
    }
}
