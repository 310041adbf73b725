/*
 * Requests recommended-book data for a given position and passes the parsed JSON to a
 * ReadTaskCallback. fetch checks its arguments, sets a flag so that only one request runs at a
 * time, then builds a query from the user name, position and optional book id. The HTTP listener
 * clears the flag on a response or an error and reports success or failure.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.push.UrlBuilder;

public class RecBookFetcher {
    /**
     * True from the start of a request until its response or error event arrives; calls made in
     * that time are dropped.
     */
    private boolean requesting;

    public void fetch(String position, final ReadTaskCallback callback, String uniqueId) {

        // An empty position ends the call without invoking the callback.
        if (TextUtils.isEmpty(position)) {
            LOG.D("RecBook_fetcher", "RecBookFetcher:请求的position位空，参数异常，直接返回");
            return;
        }

        if (requesting) {
            LOG.D("RecBook_fetcher", "RecBookFetcher:正在请求，所以直接返回");
            return;
        }
        // Set before the request goes out. Only events 5 and 0 clear it, so any other event leaves
        // the fetcher blocked.
        requesting = true;
        final PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... objects) {
                switch (event) {
                    // 收到响应
                    case 5:
                        // Cleared before parsing, so a body that fails to parse still lets the
                        // next fetch run.
                        requesting = false;
                        String result = String.valueOf(data);
                        try {
                            // Any body that is not a JSON object ends in onFail and not onSuccess.
                            JSONObject json = new JSONObject(result);
                            if (callback != null) {
                                callback.onSuccess(json);
                            }
                        } catch (Exception e) {
                            LOG.D("RecBook_fetcher", "OpenBookTaskFetcher:解析异常--" + e.getMessage());
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                        break;
                    // 请求出错
                    case 0:
                        requesting = false;
                        LOG.D("RecBook_fetcher", "HTTP_EVENT_ON_ERROR");
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                }

            }
        };
        Map params = new HashMap<String, String>();
        params.put("usr", PluginRely.getUserName());
        params.put("position", position);

        // The book id is sent only when a non-empty uniqueId is given.
        if (!TextUtils.isEmpty(uniqueId)) {
            params.put("bookId", uniqueId);
        }
        String path = UrlBuilder.buildQuery(params, "usr");
        String requestUrl = URL.URL_RECOMMEND_BOOKS + path;
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(true, requestUrl, pluginHttpListener, null);

        // The full request URL is logged only in debuggable builds.
        if (PluginRely.isDebuggable()) {

            StringBuilder builder = new StringBuilder();
            builder.append("RecBookFetcher:requestUrl = ").append(requestUrl);
            LOG.D("RecBook_fetcher", builder.toString());
        }
    }

}
