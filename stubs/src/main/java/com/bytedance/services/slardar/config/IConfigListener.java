// Stand-in for the bytedance APM SDK (not served by a registry): told when the remote config is ready or refreshed.
package com.bytedance.services.slardar.config;

import org.json.JSONObject;

public interface IConfigListener {
    void onReady();

    void onRefresh(JSONObject config, boolean configFlag);
}
