package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * Alipay pay step of a charging command. It hands its charging data to the screen as message 611,
 * whose handler pays through ZhiFuBaoHelper and ends in 614 (paid) or 615 (failed).
 */
public class FeeZhiFuBao3 extends FeeTask {

    private String mCharging;

    @Override
    public boolean initFormJson(JSONObject json) {
        if (json != null) {
            // The whole command is forwarded as text for the 611 handler. The step is valid only
            // when a command was given.
            mCharging = json.toString();
        }
        return json != null;
    }

    @Override
    public void exec() {
        APP.sendMessage(611, mCharging);
    }
}
