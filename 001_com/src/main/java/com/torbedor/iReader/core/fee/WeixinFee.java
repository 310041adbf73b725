package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * WeChat pay step of a charging command. No payment is made: the step answers unpaid, as the
 * failed pay message 615 with its fee purpose.
 */
public class WeixinFee extends FeeTask {

    @Override
    public boolean initFormJson(JSONObject json) {
        return json != null;
    }

    @Override
    public void exec() {
        // 615 is the same failure the Alipay handler ends in, so both pay ways reach the page
        // alike.
        APP.sendMessage(615, mFeePurpose, 0);
    }
}
