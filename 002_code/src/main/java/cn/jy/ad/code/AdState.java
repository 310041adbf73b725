package cn.jy.ad.code;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/** The account and channel that the host gave, and the state that an ad response carries. */
public final class AdState {
    /**
     * Static, so one account and channel serve every slot in the process.
     */
    public static String userId;
    public static String channelId;
    public static ExecutorService executor;
    public static long lastRunTime;
    /**
     * Starts true.
     */
    public static boolean isEnabled = true;

    public final JSONObject json;

    private AdState(JSONObject json) {
        this.json = json;
    }

    public static AdState parse(JSONObject json) {
        return new AdState(json);
    }

    /**
     * An empty JSON object, never null, so callers can read it without a null check.
     */
    public static AdState defaultState() {
        return new AdState(new JSONObject());
    }

    /** No OAID is read. */
    public static String loadOaid() {
        return "";
    }

    /**
     * null, not an empty string.
     */
    public static String loadExtraJson() {
        return null;
    }

    /** No session is kept: 0. */
    public static long getCurrentSession() {
        return 0L;
    }
}
