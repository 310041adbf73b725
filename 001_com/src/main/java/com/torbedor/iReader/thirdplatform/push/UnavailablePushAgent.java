package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

/**
 * A vendor push channel whose SDK is not part of this build, so the channel cannot register: it
 * reports that at once and hands over to the general channel. The subclass names the vendor.
 */
public abstract class UnavailablePushAgent extends PushChannelAgent {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public PushChannelAgent createFallback() {
        return new UMPushAgent();
    }

    @Override
    public void register(Context context) {
        fallbackToNext();
    }

    @Override
    public void setAlias2(Context context, String alias) {
    }

    @Override
    public void enablePush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
    }
}
