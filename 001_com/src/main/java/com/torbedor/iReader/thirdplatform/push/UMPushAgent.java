/*
 * Connects the app to the Umeng push SDK as one push channel. onInit signals app start, and
 * register sets up the agent and its message handler and records success. Enable or disable
 * requests made before that success are kept as flags and replayed once the device token arrives.
 * Once a cid is known, setAlias2 starts two independent asynchronous steps, a server-side cid bind
 * and an SDK alias. Two flags let whichever step finishes second turn on suppression for this
 * channel in MultiPushAgent, and any failure clears it.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.torbedor.iReader.adThird.AdThirdInit;
import com.torbedor.iReader.message.data.ActionCallback;

public class UMPushAgent extends PushChannelAgent {

    private static final String TAG = "push_UMPushAgent";

    /**
     * Set only by the registration success callback; until then enablePush and disablePush only
     * record a request.
     */
    private boolean registered = false;
    private boolean enableRequested = false;
    private boolean disableRequested = false;
    /**
     * aliasReady and actionReady pair up the two setAlias2 callbacks: each success sets its own
     * flag unless the other flag is already set, in which case it completes the pair.
     */
    private boolean aliasReady;
    private boolean actionReady;

    private String getMessageSecret() {
        return TaskScheduler.getConfigValue("UMENG_MESSAGE_SECRET");
    }

    /**
     * Binds the cid on the server through PushManager; a failure clears suppression at once.
     * Example: if this success arrives first it only sets actionReady, and the later alias success
     * then calls setSuppressed(true).
     */
    private void reportAlias(String cid) {
        PushManager.getInstance().bindCidWithCallback(getAppId(), cid, getPlatformName(),
                new ActionCallback<Object>() {
                    @Override
                    public void onActionSuccess(Object obj) {
                        if (aliasReady)
                            MultiPushAgent.getInstance().setSuppressed(UMPushAgent.this, true);
                        else
                            actionReady = true;
                    }

                    @Override
                    public void onActionFailed(Object obj) {
                        MultiPushAgent.getInstance().setSuppressed(UMPushAgent.this, false);
                    }
                });
    }

    @Override
    public String getAppId() {
        return TaskScheduler.getConfigValue("UMENG_APPKEY");
    }

    @Override
    public void onInit(Context context) {
        try {
            // SDK errors here are printed and swallowed so app start continues.
            PushAgent.getInstance(context).onAppStart();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void register(final Context context) {
        AdThirdInit.init(context);

        PushAgent agent = PushAgent.getInstance(context);
        agent.setResourcePackageName("com.vellelor.iReaderFree");
        agent.setMessageHandler(PushUmengHandler.getInstance());

        try {
            agent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回device token
                    registered = true;

                    // If both were requested before registration, disable is the one carried out.
                    if (disableRequested) {// 停止推送
                        // 如果已申请停止推送，直接停止
                        disablePush(context);
                    } else if (enableRequested) {// 打开推送
                        // 如果已申请打开，正常后台开关即可
                        enablePush(context);
                    } else {
                        HeytapPushManager.getPushStatus();
                    }
                    // Alias sync is requested only after registration succeeds, when a
                    // registration id exists for setAlias2 to check.
                    PushManager.getInstance().syncAlias();
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } catch (Throwable e) {
        }
    }

    @Override
    public void setAlias2(Context context, String cid) {
        String token = PushAgent.getInstance(context).getRegistrationId();
        // Without a registration id nothing is bound, and both flags keep their previous values.
        if (!TextUtils.isEmpty(token)) {
            // Both flags are reset before either call starts, because the server bind and the SDK
            // alias can complete in either order.
            aliasReady = actionReady = false;
            reportAlias(cid);

            PushAgent.getInstance(context).setAlias(cid, PushProtocolUtil.APP_ALIAS, new UPushAliasCallback() {
                @Override
                public void onMessage(boolean result, String message) {
                    // A failed alias clears suppression whatever the server bind returns.
                    if (!result) {
                        MultiPushAgent.getInstance().setSuppressed(UMPushAgent.this, false);
                        return;
                    }
                    if (actionReady)
                        MultiPushAgent.getInstance().setSuppressed(UMPushAgent.this, result);
                    else
                        aliasReady = true;
                }
            });
        }
    }

    @Override
    public void enablePush(Context context) {
        // Before registration the request is only remembered; the register success callback
        // replays it.
        if (!registered) {
            enableRequested = true;
            return;
        }
        enableRequested = false;
        PushAgent.getInstance(context).enable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    @Override
    public void onResume(Context context) {
        TaskScheduler.setChannel(context, "channel");
    }

    @Override
    public void disablePush(Context context) {
        if (!registered) {
            disableRequested = true;
            return;
        }
        disableRequested = false;
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    @Override
    public String getPlatformName() {
        return "youmeng";
    }

    @Override
    public int getPlatformId() {
        return PushProtocolUtil.UMENG_CHANNEL_ID;
    }

}
