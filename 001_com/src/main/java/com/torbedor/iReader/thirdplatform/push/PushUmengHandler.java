/*
 * A single shared handler takes custom messages from the Umeng SDK and passes the custom payload
 * and the raw message text to PushProtocolUtil.handleCustomMessage, but only while MultiPushAgent
 * reports "youmeng" as the active platform.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class PushUmengHandler extends UmengMessageHandler {

    private static PushUmengHandler INSTANCE = new PushUmengHandler();

    private PushUmengHandler() {

    }

    public static PushUmengHandler getInstance() {
        return INSTANCE;
    }

    public static final String TAG = "push_PushUmengHandler";

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage umessage) {
        // The platform check and all handling run later on the main thread, whatever thread the
        // SDK calls from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String platform = MultiPushAgent.getInstance().getPlatformName();
                if (!"youmeng".equalsIgnoreCase(platform))
                    return;
                PushProtocolUtil.handleCustomMessage(umessage.custom, umessage.getRaw().toString());
            }
        });
    }

}
