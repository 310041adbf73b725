package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

/**
 * One push channel (a vendor or general push service) as {@link MultiPushAgent} drives it. A
 * channel that cannot work on the device hands over to its fallback ({@link #fallbackToNext()}).
 */
public abstract class PushChannelAgent {

    public abstract String getAppId();

    public abstract void register(Context context);

    /** Binds the app's push alias (cid) to this channel's device token. */
    public abstract void setAlias2(Context context, String alias);

    public abstract void enablePush(Context context);

    public abstract void disablePush(Context context);

    public abstract String getPlatformName();

    public abstract int getPlatformId();

    /** The channel to try when this one cannot work; null for none. */
    public PushChannelAgent createFallback() {
        return null;
    }

    public void onInit(Context context) {
    }

    public void onResume(Context context) {
    }

    /** Hands over to the fallback channel, if there is one. */
    protected void fallbackToNext() {
        PushChannelAgent next = createFallback();
        if (next != null) {
            MultiPushAgent.getInstance().switchAgent(next);
        } else {
            MultiPushAgent.getInstance().onAgentFailed(this);
        }
    }
}
