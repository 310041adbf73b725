/*
 * Callback that receives a JSONObject report, such as the page summary the data cache builds.
 */
package webview.monitor;

import org.json.JSONObject;

public interface CustomCallback {
    void onReport(JSONObject data);
}
