package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * Alipay pay step of a charging command. No payment is made: the step answers unpaid, as the
 * Alipay result without the success status (613 with an empty result).
 */
public class FeeZhiFuBao3 extends FeeTask {

    @Override
    public boolean initFormJson(JSONObject json) {
        return json != null;
    }

    @Override
    public void exec() {
        APP.sendMessage(613, "");
    }
}
