package com.ap.android.trunk.sdk.core.config;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.net.AdRequestSender;
import com.ap.android.trunk.sdk.core.net.RequestCallback;
import com.ap.android.trunk.sdk.core.utils.AppLinkConfig;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the SDK's remote config from the ad server and tells its listeners how that went.
 * Until a fetch succeeds the config is empty. Reached as Holder.getInstance(Holder.INSTANCE).
 */
public class RemoteConfigManager {
    private static final String TAG = "RemoteConfigManager";
    private static final String API_CONFIG = "sdk_api_config";

    public interface RemoteConfigListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public static final class Holder {
        public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

        private Holder() {
        }

        /**
         * Returns its argument unchanged; callers pass Holder.INSTANCE.
         */
        public static RemoteConfigManager getInstance(RemoteConfigManager manager) {
            return manager;
        }
    }

    /**
     * Copy-on-write, so a listener added during a callback does not disturb the loop in progress.
     */
    private final List<RemoteConfigListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a config replaced in a callback is seen on every thread; it starts built from
     * null data.
     */
    private volatile AppLinkConfig config = new AppLinkConfig(null);

    private RemoteConfigManager() {
    }

    public void addListener(RemoteConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public AppLinkConfig getAppLinkConfig() {
        return config;
    }

    /**
     * Each call is a new request. Listeners hear onStart, then onSuccess or onFailure; on failure
     * the config stays as it was.
     */
    public void fetchConfig() {
        AdRequestSender.sendRequest(API_CONFIG, null, new RequestCallback() {
            @Override
            public void before() {
                for (RemoteConfigListener listener : listeners) {
                    listener.onStart();
                }
            }

            @Override
            public void success(Map<String, Object> map) {
                // A null answer still replaces the config, with one built from null data.
                config = new AppLinkConfig(map == null ? null : new JSONObject(map));
                for (RemoteConfigListener listener : listeners) {
                    listener.onSuccess();
                }
            }

            @Override
            public void fail(int code, String message) {
                LogUtils.w(TAG, "config fetch failed: " + code + " " + message);
                for (RemoteConfigListener listener : listeners) {
                    listener.onFailure();
                }
            }

            @Override
            public void cancel() {
                // A cancel is reported as a failure with code 0, so listeners see only start,
                // success or failure.
                fail(0, "cancelled");
            }

            @Override
            public void after() {
            }
        });
    }
}
