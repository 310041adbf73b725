package com.dorbetor.store;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Sends the SDK's status events (e.g. "status_md_launch_net_fail") with their parameters to the
 * server's status endpoint, in the background. Without a server set the event is only logged.
 */
public final class StatusReporter {
    private StatusReporter() {
    }

    /** The parameters of a status event: an error code, its message and a detail value. */
    public static HashMap<String, String> buildParams(String code, String msg, String detail) {
        // Null values become empty strings, so the body always carries all three keys.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code == null ? "" : code);
        params.put("msg", msg == null ? "" : msg);
        params.put("detail", detail == null ? "" : detail);
        return params;
    }

    /** The parameters of a feedback report: the ad's slot and platform, and the image url. */
    public static HashMap<String, String> createParams(AdData ad, String imageUrl) {
        HashMap<String, String> params = new HashMap<>();
        // Without a config only img_url is sent, and platform_id also needs a source.
        AdConfig config = ad == null ? null : ad.getBaseAdConfig();
        if (config != null) {
            params.put("slot_id", String.valueOf(config.slotId));
            if (config.source != null) {
                params.put("platform_id", String.valueOf(config.source.platformId));
            }
        }
        params.put("img_url", imageUrl == null ? "" : imageUrl);
        return params;
    }

    public static void report(final String event, final HashMap<String, String> params) {
        AdLog.log("StatusReporter", event + " " + params);
        BaseTask task = new BaseTask(HttpMethod.Post) {
            @Override
            public String getUrl() {
                // With an empty baseUrl only the path remains and the request fails, though the
                // event was already logged above.
                return UrlConfig.Host.baseUrl + "/mob/mediation/status";
            }

            @Override
            public byte[] getBody() {
                // event and sv are put after the params, so they replace any params of the same
                // name.
                JSONObject body = new JSONObject(params == null ? new HashMap<String, String>() : params);
                try {
                    body.put("event", event);
                    body.put("sv", SdkInfo.version);
                } catch (Exception ignored) {
                    // keys are plain strings
                }
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public void configureConnection(HttpURLConnection connection) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            @Override
            public String getName() {
                return "StatusReporter";
            }
        };
        // Runs on the single task thread, after every task posted before it.
        TaskExecutor.getInstance().post(task);
    }
}
