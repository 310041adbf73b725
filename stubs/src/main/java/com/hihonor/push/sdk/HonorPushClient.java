// Stand-in for the Honor push SDK (not served by a registry): the push client. This device has no Honor push service:
// it is not supported, and a request reports failure 8001002 (service not available).
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    public static final int NOT_AVAILABLE = 8001002;
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitToken) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        fail(callback);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        fail(callback);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        fail(callback);
    }

    private static void fail(HonorPushCallback<?> callback) {
        if (callback != null) {
            callback.onFailure(NOT_AVAILABLE, "honor push not available");
        }
    }
}
