package com.torbedor.iReader.thirdplatform.push;

/**
 * The huawei push channel. Its vendor SDK is not part of this build: see {@link UnavailablePushAgent}.
 */
public class HuaweiPushAgent extends UnavailablePushAgent {

    @Override
    public String getPlatformName() {
        // Once register has handed over, MultiPushAgent reports the general channel's name and id
        // instead of these.
        return "huawei";
    }

    @Override
    public int getPlatformId() {
        return PushProtocolUtil.HUAWEI_CHANNEL_ID;
    }
}
