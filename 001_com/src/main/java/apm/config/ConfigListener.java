/*
 * Callback that receives each new configuration object with its flag.
 */
package apm.config;

import org.json.JSONObject;

public interface ConfigListener {
    void onConfigChanged(JSONObject config, boolean configFlag);
}
