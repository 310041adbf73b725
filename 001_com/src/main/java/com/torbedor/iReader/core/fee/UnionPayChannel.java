package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * UnionPay recharge step, built for the channel named in the command's ChargingChannel. No payment
 * is made: the step answers unpaid, as the failed fee message 602 with its fee purpose.
 */
public class UnionPayChannel extends FeeTask {

    private String mChannel;

    public UnionPayChannel(String channel) {
        mChannel = channel;
    }

    @Override
    public boolean initFormJson(JSONObject json) {
        // Only a missing command is refused. The channel comes from the constructor, not from the
        // JSON.
        return json != null;
    }

    @Override
    public void exec() {
        APP.sendMessage(602, mFeePurpose, 0);
    }
}
