/*
 * Core's reaction to the remote-config fetch that APCore.init starts. On success it records the
 * config version, tracks a fetch-config event under the session id, and turns the config's list
 * into ServerConfigItem entries that it hands to ServerConfigManager. On failure it still records
 * the version from the AppLinkConfig the manager holds, flushes EventTracker, and releases
 * APCore's callback at most once.
 */
package com.ap.android.trunk.sdk.core;

import com.ap.android.trunk.sdk.core.utils.AppLinkConfig;
import com.ap.android.trunk.sdk.core.config.ServerConfigItem;
import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;
import com.ap.android.trunk.sdk.core.report.EventTracker;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.config.ServerConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConfigFetchListener implements RemoteConfigManager.RemoteConfigListener {
    @Override
    public void onStart(){

    }

    @Override
    public void onSuccess() {
        final AppLinkConfig config = RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).getAppLinkConfig();
        APCore.configVersion = config.getVersion();

        // The event carries the shared session id and the current wall-clock time in milliseconds.
        EventTracker.getInstance().track(APCore.sessionId, AdEvent.SDK_TERMINAL_STATUS_CODE_FETCH_CONFIG.code, "", System.currentTimeMillis(), true);

        parseConfigList(config);
    }

    @Override
    public void onFailure() {
        APCore.configVersion = RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).getAppLinkConfig().getVersion();

        EventTracker.getInstance().flush();
        // getAndSet lets only the first failure release the callback; nulling the field afterwards
        // drops the reference.
        if (!APCore.initSdkState.getAndSet(true)) {
            if (APCore.callback != null) {
                APCore.callback.release();
                APCore.callback = null;
            }
        }
    }

    private static void parseConfigList(AppLinkConfig appLinkConfig) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = appLinkConfig.getList();
        final List<ServerConfigItem> serverConfigItems = new ArrayList<>();
        // Each entry needs the string fields id, url, checksum and remark; an entry that lacks any
        // of them is printed and skipped, and the rest still load. For example, three entries
        // where the second lacks "checksum" give two items.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);
                serverConfigItems.add(new ServerConfigItem(jsonObject.getString("id"), jsonObject.getString("url"), jsonObject.getString("checksum"), jsonObject.getString("remark")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called even when no entry parsed, in which case it passes an empty list.
        ServerConfigManager.Holder.getInstance(ServerConfigManager.Holder.INSTANCE).setConfigs(serverConfigItems);
    }
}
