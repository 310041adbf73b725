// Stand-in for the bytedance WebView monitor SDK (not served by a registry). No WebView is registered with it:
// no engine detector and no custom callback are known, and the monitor sends nothing.
package com.bytedance.android.monitor.webview;

import android.webkit.WebView;

import org.json.JSONObject;

public class WebViewMonitorHelper {
    /** The single instance. */
    public static final WebViewMonitorHelper b = new WebViewMonitorHelper();

    /** What sends the events of one WebView. */
    public interface Monitor {
        void send(JSONObject event);
    }

    private static final Monitor NO_MONITOR = new Monitor() {
        @Override
        public void send(JSONObject event) {
        }
    };

    /** The detector of the WebView's engine set for this WebView: none. */
    public <T> T getTTWebviewDetect(WebView webView) {
        return null;
    }

    /** The custom report callback set for this WebView: none. */
    public <T> T getCustomCallback(WebView webView) {
        return null;
    }

    public Monitor getMonitor(WebView webView) {
        return NO_MONITOR;
    }
}
