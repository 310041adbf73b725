package com.torbedor.iReader.thirdplatform.push;

/**
 * The xiaomi push channel. Its vendor SDK is not part of this build: see {@link UnavailablePushAgent}.
 */
public class XiaomiPushAgent extends UnavailablePushAgent {

    @Override
    public String getPlatformName() {
        // Once register has handed over, MultiPushAgent reports the general channel's name and id
        // instead of these.
        return "xiaomi";
    }

    @Override
    public int getPlatformId() {
        return PushProtocolUtil.XIAOMI_CHANNEL_ID;
    }
}
