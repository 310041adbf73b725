/*
 * Single-method sink that takes one JSON payload; the data cache sends each native event through
 * it right away.
 */
package webview.monitor;

import org.json.JSONObject;

public interface ReportSender {
    void send(JSONObject data);
}
