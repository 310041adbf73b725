/*
 * Runs the vivo push SDK as one push channel, only in the main process and only once per instance.
 * register checks device support and starts the service. An unsupported device or a nonzero
 * turnOnPush state hands control to the next channel; success notifies MultiPushAgent and requests
 * an alias sync. setAlias2 then makes the SDK alias match the cid while also binding the cid on
 * the server. The same two-flag pairing lets the second success turn suppression on.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.data.ActionCallback;

public class VivoPushAgent extends PushChannelAgent {

    private static final String TAG = "push_VIV0PushAgent";

    /**
     * Also stops register from running twice and stops setAlias2 before the SDK is ready.
     */
    private boolean registered = false;
    private boolean enableRequested = false;
    private boolean aliasReady;
    private boolean actionReady;

    /**
     * Created lazily in register; setAlias2 uses it only after registered is true, which implies
     * it was set.
     */
    private PushClient client;

    @Override
    public String getAppId() {
        return TaskScheduler.getConfigValue("com.vivo.push.api_key");
    }

    @Override
    public PushChannelAgent createFallback() {
        return new HonorPushAgent();
    }

    @Override
    public void register(final Context context) {
        if (registered)
            return;
        if (!APP.isMainProcess()) {// 多进程判读
            return;
        }

        if (client == null)
            client = PushClient.getInstance(context);

        // Manifest problems arrive as exceptions and are ignored; whether the channel is usable is
        // decided by isSupport below.
        try {
            client.checkManifest();
        } catch (VivoPushException e) {
        }

        if (!client.isSupport()) {
            fallbackToNext();
            return;
        }

        // vivo 推送服务初始化
        try {
            client.initialize();
        } catch (VivoPushException e) {
        }

        client.turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {

                // State callbacks after a success are ignored, so the registration steps below run
                // only once.
                if (registered)
                    return;

                // State 0 is treated as success; any other state falls back to the next channel.
                if (state == 0) {
                    registered = true;

                    if (enableRequested) {// 停止推送

                        disablePush(context);
                    } else {
                        HeytapPushManager.getPushStatus();
                    }
                    MultiPushAgent.getInstance().onPushRegistered();
                    PushManager.getInstance().syncAlias();
                } else {
                    fallbackToNext();
                }
            }
        });
    }

    @Override
    public void setAlias2(Context context, String cid) {
        if (!registered)// sdk没初始化完
            return;

        // Reset before any callback can fire, because the alias bind and the server bind finish in
        // either order.
        aliasReady = actionReady = false;

        String alias = client.getAlias();
        // 是否需要解绑非本当前服务器
        if (!TextUtils.isEmpty(alias) && !alias.equals(cid)) {// 非本服务器绑定
            client.unBindAlias(alias, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                }
            });
        }

        if (TextUtils.isEmpty(alias) || !alias.equals(cid)) {
            client.bindAlias(cid, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // Any nonzero state clears suppression at once, whatever the server bind
                    // returns.
                    if (state != 0) {
                        MultiPushAgent.getInstance().setSuppressed(VivoPushAgent.this, false);
                        return;
                    }
                    if (actionReady)
                        MultiPushAgent.getInstance().setSuppressed(VivoPushAgent.this, true);
                    else
                        aliasReady = true;
                }
            });
        } else {
            aliasReady = true;
        }

        PushManager.getInstance().bindCidWithCallback(getAppId(), cid, getPlatformName(),
                new ActionCallback<Object>() {

                    @Override
                    public void onActionFailed(Object obj) {
                        MultiPushAgent.getInstance().setSuppressed(VivoPushAgent.this, false);
                    }

                    @Override
                    public void onActionSuccess(Object obj) {
                        // Whichever success arrives second sets suppression to true.
                        if (aliasReady)
                            MultiPushAgent.getInstance().setSuppressed(VivoPushAgent.this, true);
                        else
                            actionReady = true;
                    }
                });

    }

    @Override
    public void enablePush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
        // Before registration the request is stored in enableRequested, and the turnOnPush success
        // path checks that flag to call this method again.
        if (!registered) {
            enableRequested = true;
            return;
        }
        enableRequested = false;

        if (client != null)
            client.turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {

                }
            });
    }

    @Override
    public String getPlatformName() {
        return "vivo";
    }

    @Override
    public int getPlatformId() {
        return PushProtocolUtil.VIVO_CHANNEL_ID;
    }

}
