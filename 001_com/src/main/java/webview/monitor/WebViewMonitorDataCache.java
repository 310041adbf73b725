/*
 * Keeps, for each WebView, an ordered list of PageData with one entry per navigation, and records
 * timings, flags, custom metrics, custom events and native events into the newest entry or into
 * the newest entry whose URL matches. buildNewNavigation must run before any other recording call
 * for a WebView; until it does, those calls find no PageData and do nothing. report(webView)
 * removes the whole list under the object lock, then walks each page and emits its performance
 * records, custom metrics and custom events through PageData.reportEvent, handing a summary to the
 * custom callback. The maps are keyed weakly by WebView, so a WebView that is garbage-collected
 * takes its pending data with it.
 */
package webview.monitor;

import android.text.TextUtils;
import android.webkit.WebView;

import b0.BatteryCapacity;

import com.bytedance.android.monitor.logger.MonitorLog;
import com.bytedance.android.monitor.webview.WebViewMonitorHelper;

import d0.FetchErrorInfo;
import d0.JsbErrorInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewMonitorDataCache implements MonitorCacheInfoHandler {
    /**
     * Declared volatile so a value written by one thread is seen by readers on other threads.
     */
    public static volatile WebViewMonitorDataCache instance;
    /**
     * The last element of each list is the current page; earlier elements are previous navigations
     * still waiting for report().
     */
    public Map<WebView, List<PageData>> navigations = new WeakHashMap();
    /**
     * Time of the latest recordLoadStart per WebView; each new PageData copies it, and a WebView
     * with no entry gets 0.
     */
    public Map<WebView, Long> loadStartTimes = new WeakHashMap();

    public WebViewMonitorDataCache() {
    }

    @Override
    public void onPageExit(WebView webView) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            latestPageData.showEnd = System.currentTimeMillis();
            MonitorLog.d("WebViewMonitorDataCache", "handlePageExit url : " + latestPageData.url + "   showEnd: " + latestPageData.showEnd + "   navigation: " + latestPageData.navigation);
        }
    }

    @Override
    public void setReportFlag(WebView webView, String url, boolean flag) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            Map<String, Boolean> reportFlags = latestPageData.reportFlags;
            if (reportFlags == null) {
                reportFlags = new LinkedHashMap<>();
            }
            if (flag) {
                reportFlags.put(latestPageData.buildKey(url), Boolean.valueOf(flag));
            } else {
                reportFlags.remove(latestPageData.buildKey(url));
            }
            latestPageData.reportFlags = reportFlags;
        }
    }

    @Override
    public void setVisibleFlag(WebView webView, String url, boolean flag) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            Map<String, Boolean> visibleFlags = latestPageData.visibleFlags;
            if (visibleFlags == null) {
                visibleFlags = new LinkedHashMap<>();
            }
            if (flag) {
                visibleFlags.put(latestPageData.buildKey(url), Boolean.valueOf(flag));
            } else {
                visibleFlags.remove(latestPageData.buildKey(url));
            }
            latestPageData.visibleFlags = visibleFlags;
        }
    }

    @Override
    public void cover(WebView webView, String url, String eventType, String event) {
        PageData pageData = findPageDataByUrl(webView, url);
        if (pageData != null) {
            pageData.addEvent(event);
            pageData.markDone(eventType);
        }
    }

    @Override
    public void setMetricKeys(WebView webView, Set<String> metricKeys) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            latestPageData.metricKeys = metricKeys;
        }
    }

    @Override
    public void buildNewNavigation(WebView webView, String url) {
        PageData previousPageData = getLatestPageData(webView);
        if (!TextUtils.isEmpty(previousPageData != null ? previousPageData.url : null)) {
            onPageExit(webView);
        }
        MonitorLog.d("MonitorCacheInfoHandler", "buildNewNavigation new url : " + url);
        TtWebviewDetector detector = WebViewMonitorHelper.b.getTTWebviewDetect(webView);
        // "ttweb" only when a detector is returned through WebViewMonitorHelper.b and it reports
        // true; a missing detector gives "web".
        String webViewType = detector != null && detector.isTtWebview(webView) ? "ttweb" : "web";
        // The load start comes from the last recordLoadStart for this WebView, or 0 if there was
        // none.
        PageData pageData = new PageData(webViewType, url, this.loadStartTimes.containsKey(webView) ? this.loadStartTimes.get(webView).longValue() : 0L);
        List<PageData> list = this.navigations.get(webView);
        if (list == null) {
            list = new ArrayList<>();
            this.navigations.put(webView, list);
        }
        list.add(pageData);
        // With no concurrent append, this returns the entry just added, so its startTime marks
        // entry into the page.
        PageData enteredPageData = getLatestPageData(webView);
        if (enteredPageData != null) {
            enteredPageData.startTime = System.currentTimeMillis();
            MonitorLog.d("WebViewMonitorDataCache", "handlePageEnter url : " + enteredPageData.url + "   startTime: " + enteredPageData.startTime + "   navigation: " + enteredPageData.navigation);
            // pageStart is set only while it is still 0, so any value already present is kept.
            if (enteredPageData.pageStart == 0L) {
                enteredPageData.pageStart = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null && latestPageData.pageFinish == 0L) {
            latestPageData.pageFinish = System.currentTimeMillis();
        }
    }

    @Override
    public void recordCustomEvent(WebView webView, String url, String category, String metric,
                                  String extra) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            if (TextUtils.isEmpty(url)) {
                url = latestPageData.url;
            }
            JSONObject event = new JSONObject();
            if (!TextUtils.isEmpty(category)) {
                JSONObject categoryObject = BatteryCapacity.toJsonObject(category);
                try {
                    event.put("client_category", categoryObject);
                } catch (JSONException ignored) {
                }
            }
            if (!TextUtils.isEmpty(metric)) {
                JSONObject metricObject = BatteryCapacity.toJsonObject(metric);
                try {
                    event.put("client_metric", metricObject);
                } catch (JSONException ignored) {
                }
            }
            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraObject = BatteryCapacity.toJsonObject(extra);
                try {
                    event.put("client_extra", extraObject);
                } catch (JSONException ignored) {
                }
            }
            try {
                event.put("ev_type", "custom");
            } catch (Exception ignored) {
            }
            // Reached only when both the argument and the page URL are empty; such events go to
            // the URL-less customEvents array and carry no url field.
            if (TextUtils.isEmpty(url)) {
                JSONArray customEvents = latestPageData.customEvents;
                if (customEvents == null) {
                    customEvents = new JSONArray();
                }
                customEvents.put(event);
                latestPageData.customEvents = customEvents;
                return;
            }
            try {
                event.put("url", url);
            } catch (Exception ignored) {
            }
            Map<String, JSONArray> eventsByUrl = latestPageData.customEventsByUrl;
            if (eventsByUrl == null) {
                eventsByUrl = new LinkedHashMap<>();
            }
            // Events accumulate: an existing array for the key is extended, not replaced.
            JSONArray urlEvents = eventsByUrl.get(latestPageData.buildKey(url));
            if (urlEvents == null) {
                urlEvents = new JSONArray();
            }
            urlEvents.put(event);
            eventsByUrl.put(latestPageData.buildKey(url), urlEvents);
            latestPageData.customEventsByUrl = eventsByUrl;
        }
    }

    @Override
    public void setExtraInfo(WebView webView, String extraInfo) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            latestPageData.extraInfo = extraInfo;
        }
    }

    @Override
    public void handleFetchError(WebView webView, FetchErrorInfo fetchErrorInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "fetchError");
        } catch (Exception ignored) {
        }
        throw null;
    }

    @Override
    public void handleJSBError(WebView webView, JsbErrorInfo jsbErrorInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "jsbError");
        } catch (Exception ignored) {
        }
        throw null;
    }

    @Override
    public void recordCustomMetric(WebView webView, String url, String category, String metric, String extra) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            if (TextUtils.isEmpty(url)) {
                url = latestPageData.url;
            }
            JSONObject clientData = new JSONObject();
            if (!TextUtils.isEmpty(category)) {
                JSONObject categoryObject = BatteryCapacity.toJsonObject(category);
                try {
                    clientData.put("client_category", categoryObject);
                } catch (JSONException ignored) {
                }
            }
            if (!TextUtils.isEmpty(metric)) {
                JSONObject metricObject = BatteryCapacity.toJsonObject(metric);
                try {
                    clientData.put("client_metric", metricObject);
                } catch (JSONException ignored) {
                }
            }
            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraObject = BatteryCapacity.toJsonObject(extra);
                try {
                    clientData.put("client_extra", extraObject);
                } catch (JSONException ignored) {
                }
            }
            // The same customMetric object serves as the URL-less accumulator and as the value
            // stored under the URL key, so they share one JSONObject.
            JSONObject customMetric = latestPageData.customMetric;
            if (customMetric == null) {
                customMetric = new JSONObject();
            }
            try {
                customMetric.put("ev_type", "custom");
            } catch (Exception ignored) {
            }
            // Reached only when both the argument and the page URL are empty; the metric is then
            // kept only in customMetric, without a url.
            if (TextUtils.isEmpty(url)) {
                latestPageData.appendClientField(customMetric, clientData, "client_category");
                latestPageData.appendClientField(customMetric, clientData, "client_metric");
                latestPageData.appendClientField(customMetric, clientData, "client_extra");
                latestPageData.customMetric = customMetric;
                return;
            }
            Map<String, JSONObject> metricsByUrl = latestPageData.customMetricsByUrl;
            if (metricsByUrl == null) {
                metricsByUrl = new LinkedHashMap<>();
            }
            try {
                customMetric.put("url", url);
            } catch (Exception ignored) {
            }
            latestPageData.appendClientField(customMetric, clientData, "client_category");
            latestPageData.appendClientField(customMetric, clientData, "client_metric");
            latestPageData.appendClientField(customMetric, clientData, "client_extra");
            metricsByUrl.put(latestPageData.buildKey(url), customMetric);
            latestPageData.customMetricsByUrl = metricsByUrl;
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null && progress == 100 && latestPageData.progress100 == 0) {
            latestPageData.progress100 = System.currentTimeMillis();
        }
    }

    @Override
    public boolean hasPageData(WebView webView) {
        return findPageDataByUrl(webView, webView.getUrl()) != null;
    }

    @Override
    public void reportJsEvent(WebView webView, String url, String bid, String navigationId, String evType, String event) {
        String path = "";
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bid", bid);
            } catch (JSONException ignored) {
            }
            try {
                jsonObject.put("navigation_id", navigationId);
            } catch (JSONException ignored) {
            }
            String host = "";
            try {
                host = new URL(url).getHost();
            } catch (Exception ignored) {
            }
            try {
                jsonObject.put("host", host);
            } catch (JSONException ignored) {
            }
            try {
                path = new URL(url).getPath();
            } catch (Exception ignored) {
            }
            try {
                jsonObject.put("path", path);
            } catch (JSONException ignored) {
            }
            try {
                jsonObject.put("ev_type", evType);
            } catch (JSONException ignored) {
            }
            String buildKey = latestPageData.buildKey(url);
            try {
                jsonObject.put("url", buildKey);
            } catch (JSONException ignored) {
            }
            JSONObject eventObject = BatteryCapacity.toJsonObject(event);
            try {
                jsonObject.put("event", eventObject);
            } catch (JSONException ignored) {
            }
            latestPageData.addEvent(jsonObject.toString());
        }
    }

    @Override
    public void reportNativeError(WebView webView, String url, int errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "nativeError");
        } catch (Exception ignored) {
        }
        try {
            jsonObject.put("error_code", errorCode);
        } catch (Exception ignored) {
        }
        try {
            jsonObject.put("error_msg", errorMsg);
        } catch (Exception ignored) {
        }
        try {
            jsonObject.put("scene", "requestMainFrame");
        } catch (Exception ignored) {
        }
        reportNativeInfo(webView, url, "nativeError", jsonObject);
    }

    @Override
    public void recordLoadStart(WebView webView) {
        this.loadStartTimes.put(webView, Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Finds the page by exact URL; with no match nothing is recorded or sent. A non-empty
     * eventType records the event on the page, wraps info under "nativeInfo", stores that wrapper
     * and sends it at once through the monitor for this WebView, instead of waiting for report().
     * markDone runs even when eventType is empty.
     */
    public void reportNativeInfo(WebView webView, String url, String eventType, JSONObject info) {
        PageData pageData = findPageDataByUrl(webView, url);
        if (pageData != null) {
            if (!TextUtils.isEmpty(eventType)) {
                pageData.recordNativeEvent(webView, eventType, info);
                JSONObject nativeEvent = new JSONObject();
                try {
                    nativeEvent.put("nativeInfo", info);
                } catch (JSONException ignored) {
                }
                pageData.addNativeEvent(nativeEvent);
                WebViewMonitorHelper.b.getMonitor(webView).send(nativeEvent);
            }
            pageData.markDone(eventType);
        }
    }

    /**
     * Locks on this, as findPageDataByUrl and report's removal do; returns null for an unknown
     * WebView or an empty list.
     */
    public final synchronized PageData getLatestPageData(WebView webView) {
        List<PageData> list = this.navigations.get(webView);
        if (list != null && list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Scans newest to oldest so a revisited URL resolves to its latest navigation. For example,
     * with pages [A "x", B "y", C "x"], url "x" returns C. Matching is exact string equality, and
     * null entries are skipped.
     */
    public final synchronized PageData findPageDataByUrl(WebView webView, String url) {
        List<PageData> list = this.navigations.get(webView);
        if (list != null && list.size() > 0) {
            for (int index = list.size() - 1; index >= 0; index--) {
                PageData pageData = list.get(index);
                if (pageData != null && url.equals(pageData.url)) {
                    return pageData;
                }
            }
        }
        return null;
    }

    @Override
    public void report(WebView webView) {
        List<PageData> list;
        synchronized (this) {
            list = this.navigations.remove(webView);
        }
        if (list != null) {
            for (PageData pageData : list) {
                // The maps and extra info are captured and then nulled on the page, so a second
                // report of the same PageData sends nothing from them. performanceKeys is read
                // later and is not cleared.
                Map<String, JSONObject> performanceData = pageData.performanceData;
                Map<String, JSONObject> customMetrics = pageData.customMetricsByUrl;
                Map<String, JSONArray> customEvents = pageData.customEventsByUrl;
                Set<String> metricKeys = pageData.metricKeys;
                String extraInfo = pageData.extraInfo;
                pageData.customEventsByUrl = null;
                pageData.customMetricsByUrl = null;
                pageData.performanceData = null;
                pageData.metricKeys = null;
                pageData.extraInfo = null;
                if (performanceData != null && !performanceData.isEmpty()) {
                    // Each performance record gets a nativeInfo block with the page's show, init,
                    // page-start, page-finish and progress-100 times plus event_counts, and is
                    // then reported under its own "service" value.
                    for (String key : performanceData.keySet()) {
                        JSONObject performance = performanceData.get(key);
                        String service = BatteryCapacity.getString(performance, "service");
                        JSONObject nativeInfo = new JSONObject();
                        try {
                            nativeInfo.put("event_type", "performance");
                        } catch (Exception ignored) {
                        }
                        long showStart = pageData.startTime;
                        try {
                            nativeInfo.put("show_start", showStart);
                        } catch (Exception ignored) {
                        }
                        long showEnd = pageData.showEnd;
                        try {
                            nativeInfo.put("show_end", showEnd);
                        } catch (Exception ignored) {
                        }
                        long initTime = pageData.initTime;
                        try {
                            nativeInfo.put("initTime", initTime);
                        } catch (Exception ignored) {
                        }
                        JSONObject eventCounts = pageData.eventCounts;
                        try {
                            nativeInfo.put("event_counts", eventCounts);
                        } catch (JSONException ignored) {
                        }
                        long pageStart = pageData.pageStart;
                        try {
                            nativeInfo.put("page_start", pageStart);
                        } catch (Exception ignored) {
                        }
                        long pageFinish = pageData.pageFinish;
                        try {
                            nativeInfo.put("page_finish", pageFinish);
                        } catch (Exception ignored) {
                        }
                        long progress100 = pageData.progress100;
                        try {
                            nativeInfo.put("page_progress_100", progress100);
                        } catch (Exception ignored) {
                        }
                        try {
                            performance.put("nativeInfo", nativeInfo);
                        } catch (JSONException ignored) {
                        }
                        pageData.reportEvent(webView, service, performance);
                        JSONObject customReport = new JSONObject();
                        // performanceTiming is the record's event.navigation object; url, bid and
                        // pid are copied from the top level of the record.
                        JSONObject performanceTiming = BatteryCapacity.getJsonObject(BatteryCapacity.getJsonObject(performance, "event"), "navigation");
                        try {
                            customReport.put("performanceTiming", performanceTiming);
                        } catch (JSONException ignored) {
                        }
                        Object reportUrl = BatteryCapacity.getValue(performance, "url");
                        try {
                            customReport.put("url", reportUrl);
                        } catch (JSONException ignored) {
                        }
                        Object bid = BatteryCapacity.getValue(performance, "bid");
                        try {
                            customReport.put("bid", bid);
                        } catch (JSONException ignored) {
                        }
                        Object pid = BatteryCapacity.getValue(performance, "pid");
                        try {
                            customReport.put("pid", pid);
                        } catch (JSONException ignored) {
                        }
                        try {
                            customReport.put("ev_type", "custom");
                        } catch (JSONException ignored) {
                        }
                        pageData.appendExtra(customReport, BatteryCapacity.toJsonObject(extraInfo));
                        if (customMetrics != null && !customMetrics.isEmpty()) {
                            // Looks up the custom metric stored for this record's URL and copies
                            // each key in metricKeys from its client_metric to the top level of
                            // the payload. For example, metricKeys {"fmp"} with client_metric
                            // {"fmp": 1200} adds "fmp": 1200.
                            JSONObject clientMetric = BatteryCapacity.getJsonObject(customMetrics.get(pageData.buildKey(BatteryCapacity.getString(performance, "url"))), "client_metric");
                            if (clientMetric != null && metricKeys != null) {
                                for (String metricKey : metricKeys) {
                                    Object metricValue = BatteryCapacity.getValue(clientMetric, metricKey);
                                    try {
                                        customReport.put(metricKey, metricValue);
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                        }
                        String customUrl = BatteryCapacity.getString(customReport, "url");
                        // The callback fires only for a non-empty URL that does not contain
                        // "about:blank", and only if a callback is registered for this WebView.
                        if (!TextUtils.isEmpty(customUrl) && !customUrl.contains("about:blank")) {
                            CustomCallback customCallback = WebViewMonitorHelper.b.getCustomCallback(webView);
                            if (customCallback != null) {
                                customCallback.onReport(customReport);
                            }
                        }
                    }
                }
                // Each stored custom metric is tagged with bid and pid from the performance record
                // that performanceKeys links to its URL key, or from an empty object when the page
                // has no performance data, and is reported as "custom".
                if (customMetrics != null && !customMetrics.isEmpty()) {
                    for (String key : customMetrics.keySet()) {
                        JSONObject metric = customMetrics.get(pageData.buildKey(key));
                        String performanceKey = pageData.performanceKeys.get(pageData.buildKey(key));
                        JSONObject performance;
                        if (performanceData != null && !performanceData.isEmpty()) {
                            performance = performanceData.get(performanceKey);
                        } else {
                            performance = new JSONObject();
                        }
                        String bid = BatteryCapacity.getString(performance, "bid");
                        String pid = BatteryCapacity.getString(performance, "pid");
                        try {
                            metric.put("bid", bid);
                        } catch (Exception ignored) {
                        }
                        try {
                            metric.put("pid", pid);
                        } catch (Exception ignored) {
                        }
                        pageData.reportEvent(webView, "custom", metric);
                    }
                }
                // Same tagging as for metrics, applied to every JSONObject in each URL's event
                // array; items of any other type are skipped.
                if (customEvents != null && !customEvents.isEmpty()) {
                    for (String key : customEvents.keySet()) {
                        JSONArray events = customEvents.get(pageData.buildKey(key));
                        String performanceKey = pageData.performanceKeys.get(pageData.buildKey(key));
                        JSONObject performance;
                        if (performanceData != null && !performanceData.isEmpty()) {
                            performance = performanceData.get(performanceKey);
                        } else {
                            performance = new JSONObject();
                        }
                        String bid = BatteryCapacity.getString(performance, "bid");
                        String pid = BatteryCapacity.getString(performance, "pid");
                        if (events != null && events.length() > 0) {
                            for (int index = 0; index < events.length(); index++) {
                                Object item;
                                try {
                                    item = events.opt(index);
                                } catch (Exception ignored) {
                                    item = new Object();
                                }
                                if (item instanceof JSONObject) {
                                    JSONObject event = (JSONObject) item;
                                    try {
                                        event.put("bid", bid);
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        event.put("pid", pid);
                                    } catch (Exception ignored) {
                                    }
                                    pageData.reportEvent(webView, "custom", event);
                                }
                            }
                            continue;
                        }
                        // a missing or empty event list stops the custom event report
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void reportDirectly(WebView webView, String eventType, String data) {
        String url = BatteryCapacity.getString(BatteryCapacity.toJsonObject(data), "url");
        if (TextUtils.isEmpty(url)) {
            PageData latestPageData = getLatestPageData(webView);
            if (latestPageData != null) {
                latestPageData.reportEvent(webView, eventType, BatteryCapacity.toJsonObject(data));
                latestPageData.markDone(eventType);
            }
        } else {
            PageData pageData = findPageDataByUrl(webView, url);
            if (pageData != null) {
                pageData.reportEvent(webView, eventType, BatteryCapacity.toJsonObject(data));
                pageData.markDone(eventType);
            }
        }
    }

    @Override
    public void updateInitTime(WebView webView, String time) {
        PageData latestPageData = getLatestPageData(webView);
        if (latestPageData == null || latestPageData.loadStart == 0) {
            return;
        }
        long initTime = Long.parseLong(time) - latestPageData.loadStart;
        latestPageData.initTime = initTime;
        if (initTime < 0) {
            latestPageData.initTime = 0L;
        }
        MonitorLog.d("WebViewMonitorDataCache", " updateMonitorInitTimeData initTime : " + latestPageData.initTime);
    }
}
