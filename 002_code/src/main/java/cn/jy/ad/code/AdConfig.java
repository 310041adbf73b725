package cn.jy.ad.code;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One slot's display limits from the init config; 0 turns a limit off. */
public class AdConfig {
    public String slotId;
    public long ttlSeconds;
    public int dailyLimit;
    public int hourlyLimit;
    public int minuteLimit;
    public int rateLimit;
    public int rateWindow;
    public int minIntervalSeconds;
    public long cooldownSeconds;

    /** The config text is a JSON array of slot objects; the map keeps their order, keyed by slot id. */
    public static Map<String, AdConfig> parse(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        Map<String, AdConfig> configs = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            AdConfig config = new AdConfig();
            config.slotId = json.getString("slotId");
            config.ttlSeconds = json.optLong("ttlSeconds");
            config.dailyLimit = json.optInt("dailyLimit");
            config.hourlyLimit = json.optInt("hourlyLimit");
            config.minuteLimit = json.optInt("minuteLimit");
            config.rateLimit = json.optInt("rateLimit");
            config.rateWindow = json.optInt("rateWindow");
            config.minIntervalSeconds = json.optInt("minIntervalSeconds");
            config.cooldownSeconds = json.optLong("cooldownSeconds");
            configs.put(config.slotId, config);
        }
        return configs;
    }
}
