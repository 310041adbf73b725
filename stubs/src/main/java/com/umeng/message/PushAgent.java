// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): the push entry. No push channel exists here, so the
// device never registers: it has no registration id and every request reports failure.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;

public class PushAgent {
    private static final String NOT_REGISTERED_CODE = "-1";
    private static final String NOT_REGISTERED = "push not available";
    private static final PushAgent INSTANCE = new PushAgent();
    private String resourcePackageName;
    private UmengMessageHandler messageHandler;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure(NOT_REGISTERED_CODE, NOT_REGISTERED);
        }
    }

    public String getRegistrationId() {
        return "";
    }

    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        if (callback != null) {
            callback.onMessage(false, NOT_REGISTERED);
        }
    }

    public void enable(UPushSettingCallback callback) {
        if (callback != null) {
            callback.onFailure(NOT_REGISTERED_CODE, NOT_REGISTERED);
        }
    }

    public void disable(IUmengCallback callback) {
        if (callback != null) {
            callback.onFailure(NOT_REGISTERED_CODE, NOT_REGISTERED);
        }
    }
}
