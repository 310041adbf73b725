package app.event3;

import java.util.Map;

import org.json.JSONObject;

/**
 * Plain mutable record of monitoring fields with no behaviour; AppContextHolder.config holds one
 * instance.
 */
public class MonitorRecord {
    public JSONObject extra;
    public int code;
    public int level;
    public Map<String, String> headers;
    public int count;
    public String tag;
    public String message;
    public String detail;
    public String source;
}
