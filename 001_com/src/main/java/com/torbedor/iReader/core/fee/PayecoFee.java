package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * Payeco pay step of a charging command ("payeco"). No payment is made: the step answers unpaid,
 * as the Payeco failure message 634.
 */
public class PayecoFee extends FeeTask {

    @Override
    public boolean initFormJson(JSONObject json) {
        return json != null;
    }

    @Override
    public void exec() {
        // Unlike the steps that answer 602, no fee purpose travels with 634.
        APP.sendEmptyMessage(634);
    }
}
