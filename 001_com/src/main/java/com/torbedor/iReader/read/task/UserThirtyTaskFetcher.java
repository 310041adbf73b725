/*
 * Fetches the new-user thirty-day task data and delivers it to a ResultCallback on the main
 * thread. fetch blocks overlapping requests with a flag, signs the user parameters, and adds the
 * source to the URL. The HTTP listener parses a response with code 0 and a body into
 * ThirtyTaskData. Code 2 fails quietly, while any other code, a missing body or unparseable JSON
 * is reported as a custom error before the failure is delivered.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

/**
 * @Description 新用户三十天任务数据抓去
 */
public class UserThirtyTaskFetcher {
    public static final String TAG = "UserThirtyTask_Fetcher";

    /**
     * True while a request is in flight; it is cleared only on response event 5 or error event 0.
     */
    private boolean requesting;

    public interface ResultCallback {
        void onResult(boolean success, ThirtyTaskData data);
    }

    /**
     * Every result goes through here, so callbacks always run on the main thread, and a null
     * callback skips posting entirely.
     */
    private void notifyResult(final boolean success, final ThirtyTaskData data, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(success, data);
                }
            }
        });
    }

    public void fetch(String source, final ResultCallback callback) {
        // A call made while a request is running returns at once without calling its callback.
        if (requesting) {
            return;
        }
        requesting = true;
        Map params = new HashMap<String, String>();
        params.put("usr", PluginRely.getUserName());
        // Signing parameters go into the same map before the query is built, so they appear in the
        // query string.
        PluginRely.addSignParam(params);

        String path = UrlBuilder.buildQuery(params, "usr");
        // The source is added after the built query, and then appendURLParam adds its own
        // parameters to the result.
        String requestUrl = URL.URL_THIRTY_GIFT_INFO + path + "&source=" + source;
        requestUrl = PluginRely.appendURLParam(requestUrl);
        final String finalRequestUrl = requestUrl;
        PluginRely.getUrlString(false, requestUrl, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... objects) {
                switch (event) {
                    // 收到响应
                    case 5:
                        // Cleared before parsing, so a failed parse does not block the next fetch.
                        requesting = false;
                        String result = String.valueOf(data);
                        boolean success = false;

                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing code reads as -1 and so takes the error-report path.
                            int code = json.optInt("code", -1);
                            json.optString("msg");
                            if (code == 0) {
                                JSONObject object = json.optJSONObject("body");
                                if (object != null) {
                                    ThirtyTaskData taskData = new ThirtyTaskData();
                                    double amount = object.optDouble("amount");
                                    // optDouble gives NaN for a missing key, and the value is then
                                    // narrowed to float, so a missing amount becomes Float.NaN.
                                    taskData.amount = (float) amount;
                                    double monthAmount = object.optDouble("monthAmount");
                                    taskData.monthAmount = (float) monthAmount;
                                    taskData.url = object.optString("url");
                                    taskData.status = object.optInt("status");
                                    taskData.chapterEndShowLimit = object.optInt("chapterEndShowLimit");
                                    taskData.days = object.optInt("days");
                                    taskData.showType = object.optInt("showType");
                                    taskData.withdrawType = object.optInt("withdrawType");
                                    taskData.chapterEndDayReadTime = object.optInt("chapterEndDayReadTime");
                                    // Marking success here skips the error report below; a code-0
                                    // response with no body leaves it false.
                                    success = true;
                                    notifyResult(true, taskData, callback);
                                }
                            } else if (code == 2) {
                                // Code 2 returns early, so it fails without sending the error
                                // report.
                                notifyResult(false, null, callback);
                                return;
                            }
                        } catch (JSONException e) {

                        }
                        // 数据异常时上报接口响应
                        if (!success) {
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("url", finalRequestUrl);
                            eventMap.put("net_result", result);
                            PluginRely.reportCustomErr("接口响应信息", "task_new_usr_thirtydays", eventMap);
                            notifyResult(false, null, callback);
                        }
                        break;
                    // 请求出错
                    case 0:
                        requesting = false;
                        // A network error fails without an error report, unlike a bad response.
                        notifyResult(false, null, callback);
                        break;
                    default:
                        break;
                }

            }
        }, null);
    }
}
