// Stand-in for the vivo push SDK (not served by a registry): the push client. This device has no vivo push service,
// so push is not supported and every request reports state 101 (not supported).
package com.vivo.push;

import android.content.Context;

public class PushClient {
    public static final int NOT_SUPPORTED = 101;
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void checkManifest() throws com.vivo.push.util.VivoPushException {
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() throws com.vivo.push.util.VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        notSupported(listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        notSupported(listener);
    }

    public String getAlias() {
        return null;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        notSupported(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        notSupported(listener);
    }

    private static void notSupported(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(NOT_SUPPORTED);
        }
    }
}
