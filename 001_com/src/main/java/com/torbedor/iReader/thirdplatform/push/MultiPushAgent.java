package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import device.RomUtils;

/**
 * Chooses the push channel of the device (Honor, vivo, or the general channel) and passes
 * registration, alias binding and the push switch to it. A channel that cannot work hands over to
 * its fallback through {@link #switchAgent}. Once a channel's alias is bound on both sides it is
 * marked bound ({@link #setSuppressed} true) and the fallbacks are not needed.
 */
public class MultiPushAgent {

    private static final String TAG = "push_MultiPushAgent";
    private static final MultiPushAgent sInstance = new MultiPushAgent();

    private PushChannelAgent mAgent;
    private boolean mBound;
    private boolean mEnabled = true;

    private MultiPushAgent() {
    }

    public static MultiPushAgent getInstance() {
        return sInstance;
    }

    private synchronized PushChannelAgent agent() {
        if (mAgent == null) {
            if (RomUtils.isHonor()) {
                mAgent = new HonorPushAgent();
            } else if (android.os.Build.MANUFACTURER != null
                    && android.os.Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                mAgent = new VivoPushAgent();
            } else {
                mAgent = new UMPushAgent();
            }
        }
        return mAgent;
    }

    public void register(Context context) {
        PushChannelAgent agent = agent();
        try {
            agent.onInit(context);
            agent.register(context);
        } catch (Throwable e) {
            LOG.E(TAG, "register " + agent.getPlatformName() + ": " + e);
        }
    }

    /** Replaces the channel with another (a fallback) and registers it. */
    public void switchAgent(PushChannelAgent agent) {
        if (agent == null) {
            return;
        }
        synchronized (this) {
            mAgent = agent;
            mBound = false;
        }
        register(APP.getAppContext());
    }

    /** The channel could not work and has no fallback: no push this run. */
    void onAgentFailed(PushChannelAgent agent) {
        LOG.E(TAG, "no push channel after " + (agent == null ? "" : agent.getPlatformName()));
    }

    /** The channel has its device token: the alias is bound now. */
    public void onAgentRegistered() {
        PushManager.getInstance().syncAlias();
        applySwitch(APP.getAppContext());
    }

    public void onPushRegistered() {
        onAgentRegistered();
    }

    public void onUserChanged() {
        synchronized (this) {
            mBound = false;
        }
    }

    public void bindAlias(Context context, String alias) {
        agent().setAlias2(context, alias);
    }

    /**
     * @param bound true once the channel's alias is bound with the push server and the service
     */
    public void setSuppressed(PushChannelAgent agent, boolean bound) {
        synchronized (this) {
            if (agent != mAgent) {
                return;
            }
            mBound = bound;
        }
        PushManager.getInstance().onAliasResult(bound, agent.getPlatformName());
    }

    public boolean isBound() {
        return mBound;
    }

    public void enablePush(Context context) {
        mEnabled = true;
        agent().enablePush(context);
    }

    public void disablePush(Context context) {
        mEnabled = false;
        agent().disablePush(context);
    }

    private void applySwitch(Context context) {
        if (mEnabled) {
            agent().enablePush(context);
        } else {
            agent().disablePush(context);
        }
    }

    public int getPlatform() {
        return agent().getPlatformId();
    }

    public String getPlatformName() {
        return agent().getPlatformName();
    }
}
