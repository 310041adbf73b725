package report;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * The load of a web page: made when the load starts, reported with its source, url and the
 * milliseconds since then.
 */
public class ReportTracker {

    /**
     * The clock starts at construction, so create the tracker when the load starts. A report 1.2 s
     * later sends load_time 1200.
     */
    private final long startTime = System.currentTimeMillis();
    private String source = "";
    private String url = "";

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    /**
     * Sends the event; withPage also names the page it was loaded on.
     */
    public void report(boolean withPage) {
        // A JSON or tracking failure is swallowed, so no Exception escapes to the page.
        try {
            JSONObject properties = new JSONObject();
            properties.put("source", source);
            properties.put("url", url);
            properties.put("load_time", System.currentTimeMillis() - startTime);
            if (withPage) {
                SensorsDataHelper.trackWithPageCheck("web_load", properties);
            } else {
                SensorsDataHelper.trackWithoutPageCheck("web_load", properties);
            }
        } catch (Exception ignored) {
        }
    }
}
