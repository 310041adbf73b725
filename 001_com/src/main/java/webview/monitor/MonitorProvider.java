/*
 * Per-WebView hooks a host supplies: whether to monitor or auto-report, which sender, custom
 * callback and webview-type detector to use, service-name mapping, init-time recording, and direct
 * event routing.
 */
package webview.monitor;

import android.webkit.WebView;

public interface MonitorProvider {
    void cover(WebView webView, String url, String eventType, String event);

    CustomCallback getCustomCallback(WebView webView);

    ReportSender getMonitor(WebView webView);

    TtWebviewDetector getTTWebviewDetect(WebView webView);

    void initTime(WebView webView, String time);

    boolean isNeedAutoReport(WebView webView);

    boolean isNeedMonitor(WebView webView);

    String mapService(WebView webView, String service);

    void reportDirectly(WebView webView, String eventType, String data);
}
