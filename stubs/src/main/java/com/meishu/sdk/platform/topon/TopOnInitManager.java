// Stand-in for the Meishu ad SDK (not served by a registry): the start of the SDK for its TopOn adapter. Starting
// needs nothing here and succeeds; the loads then find no ad.
package com.meishu.sdk.platform.topon;

import android.content.Context;

import com.anythink.core.api.MediationInitCallback;

import java.util.Map;

public class TopOnInitManager {
    private static final TopOnInitManager INSTANCE = new TopOnInitManager();
    private volatile boolean inited;

    public static TopOnInitManager getInstance() {
        return INSTANCE;
    }

    public String getNetworkName() {
        return "Meishu";
    }

    public void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback) {
        inited = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
