// Stand-in for the Shumei anti-fraud SDK (not served by a registry): nothing is collected or sent, so there is no
// device id (empty) and a registered callback is told of the failure once the SDK is created.
package com.ishumei.smantifraud;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SmAntiFraud {
    public static final int ERROR_NO_ID = -1;
    private static volatile IServerSmidCallback callback;

    public interface IServerSmidCallback {
        void onSuccess(String boxId);

        void onError(int errorCode);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private Set<String> notCollect = new HashSet<>();

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback serverIdCallback) {
        callback = serverIdCallback;
    }

    /** The callback registered last, or null. */
    public static IServerSmidCallback getServerIdCallback() {
        return callback;
    }

    public static boolean create(Context context, SmOption option) {
        IServerSmidCallback cb = callback;
        if (cb != null) {
            cb.onError(ERROR_NO_ID);
        }
        return true;
    }

    public static String getDeviceId() {
        return "";
    }
}
