package com.xiaomi.onetrack;

import android.content.Context;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.context.EventDispatcher;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The OneTrack client: events are built and stored on the OneTrack thread and sent by its
 * uploader. Nothing is tracked until the host accepts the privacy policy for this instance, and
 * nothing is sent until network access is allowed.
 */
public class OneTrack {
    private static volatile boolean restrictGetNetworkInfo = false;

    private final Configuration configuration;
    private volatile boolean privacyPolicyAccepted;

    private OneTrack(Context context, Configuration configuration) {
        AppContext.init(context);
        this.configuration = configuration;
        if (configuration != null) {
            AppContext.setAppId(configuration.getAppId());
        }
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(context, configuration);
    }

    public static void setDebugMode(boolean debug) {
        OneTrackLogger.debugEnabled = debug;
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        AppContext.init(context);
        StringUtils.setNetworkAccessAllowed(enable);
    }

    /**
     * True when the host forbids reading the network state; OneTrack then assumes a connection.
     */
    public static boolean isRestrictGetNetworkInfo() {
        return restrictGetNetworkInfo;
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        this.privacyPolicyAccepted = accepted;
    }

    public void track(String eventName, Map<String, Object> params) {
        if (!privacyPolicyAccepted || eventName == null) {
            return;
        }
        EventDispatcher.trackEvent(eventName, configuration.getAppId(), configuration.getChannel(), toJson(params, null));
    }

    public void adTrack(String eventName, Map<String, Object> params) {
        adTrack(eventName, params, null);
    }

    /**
     * An ad event; the monitor urls of the ad go with it in the params.
     */
    public void adTrack(String eventName, Map<String, Object> params, List<String> monitorUrls) {
        if (!privacyPolicyAccepted || eventName == null) {
            return;
        }
        String appId = configuration.getAdEventAppId() != null ? configuration.getAdEventAppId() : configuration.getAppId();
        EventDispatcher.trackAdEvent(eventName, appId, configuration.getChannel(), toJson(params, monitorUrls));
    }

    private static String toJson(Map<String, Object> params, List<String> monitorUrls) {
        JSONObject json = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            if (monitorUrls != null && !monitorUrls.isEmpty()) {
                json.put("monitor_urls", new JSONArray(monitorUrls));
            }
        } catch (Exception e) {
            OneTrackLogger.error(OneTrackLogger.makeTag("OneTrack"), "params", e);
        }
        return json.toString();
    }

    /** Whether events come from an app or from an SDK inside one. */
    public enum Mode {
        APP("app"),
        SDK("sdk");

        private final String type;

        Mode(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public enum NetType {
        NOT_CONNECTED,
        CONNECTED,
        WIFI,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G,
        MOBILE_5G,
        ETHERNET,
        UNKNOWN
    }

    /** Lets the host mark events that carry the recommendation id. */
    public interface IEventHook {
        boolean isRecommendEvent(String eventName);
    }
}
