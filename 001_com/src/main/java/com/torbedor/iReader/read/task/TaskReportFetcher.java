/*
 * Reports a completed task to claim its reward. It shows a progress dialog while the request runs,
 * then hands the JSON body or an error message to one listener on the UI thread. The volatile
 * loading flag makes fetch ignore calls while a request is in flight. It is set just before the
 * request and cleared by dispatchFail and dispatchSuccess, which also hide the dialog. taskId and
 * taskName are only stored and returned for callers; fetch does not use them.
 */
package com.torbedor.iReader.read.task;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.push.UrlBuilder;

public class TaskReportFetcher {
    private final String TAG = "coin_TaskReportFetcher";
    /**
     * Fixed at construction. It may be null, in which case results are dropped.
     */
    private TaskResultCallback listener;
    private volatile boolean loading;

    private String taskId;
    private String taskName;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskInfo(String taskId, String taskName) {
        this.taskId = taskId;
        this.taskName = taskName;
    }

    public TaskReportFetcher(TaskResultCallback listener) {
        super();
        this.listener = listener;
    }

    /**
     * Both dispatch methods hide the dialog and clear loading on the calling thread, then post
     * only the listener call to the UI thread.
     */
    private void dispatchFail(final String data) {
        APP.hideProgressDialog();
        loading = false;
        PluginRely.runOnUiThread(() -> callFail(data));
    }

    private void dispatchSuccess(final JSONObject data) {
        APP.hideProgressDialog();
        loading = false;
        PluginRely.runOnUiThread(() -> callSuccess(data));
    }

    private void callFail(String data) {
        if (listener != null) {
            listener.onFail(data);
        }
    }

    private void callSuccess(JSONObject data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    public void fetch(final int type, final int avDuration) {
        // A call ignored here gets no callback.
        if (loading) {
            LOG.APM_I(TAG, "\u5f53\u524d\u6b63\u5728loading\uff0c\u672c\u6b21\u89e6\u53d1fetcher\u4e0d\u6267\u884c");
            return;
        }
        // With no network the listener still gets a failure, and loading stays false because it
        // has not been set yet.
        if (NetUtil2.isNetworkUnavailable()) {
            dispatchFail(APP.getString(R.string.video_network_error));
            return;
        }
        try {
            APP.showProgressDialog(""); // 显示转圈
            loading = true;

            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int httpMsgType, Object httpMsgData) {
                    switch (httpMsgType) {
                        case 0: // 请求异常
                            dispatchFail(APP.getString(R.string.video_network_error));
                            break;
                        case 5: // 请求返回数据
                            try {
                                JSONObject data = new JSONObject(String.valueOf(httpMsgData));
                                LOG.APM_I(TAG, "\u8fd4\u56de\u5185\u5bb9\uff1a" + data);
                                int code = data.optInt("code", -1);
                                String msg = data.optString("msg", "");
                                if (code == 0) {
                                    // If body is missing this is null, and onSuccess receives
                                    // null.
                                    JSONObject body = data.optJSONObject("body");
                                    dispatchSuccess(body);
                                } else {
                                    dispatchFail(msg);
                                }
                            } catch (Exception e) {
                                // Parse errors reach the listener with an empty message.
                                dispatchFail("");
                            }
                            break;
                    }
                }
            });
            String url = URL.RECEIVE_TASK_REWARD_URL;
            url = PluginRely.appendURLParamAndBoxId(url);

            Map<String, String> postMap = new HashMap<>();
            postMap.put("usr", PluginRely.getUserName()); // 账号ID
            postMap.put("task_type", String.valueOf(type));
            // A negative avDuration leaves out receive_index. For example, -1 sends only usr and
            // task_type plus the signature.
            if (avDuration >= 0) {
                postMap.put("receive_index", String.valueOf(avDuration));
            }
            // The body map and the query map are each signed against the same URL. Task fields
            // travel in the UTF-8 request body, while the query carries only the user name and its
            // signature.
            BaseAccountHandler.signWithUrl(url, postMap);
            String urledParamStr = Util.getUrledParamStr(postMap, "usr");

            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("usr", PluginRely.getUserName()); // 账号ID
            BaseAccountHandler.signWithUrl(url, requestMap);
            String params = UrlBuilder.buildQuery(requestMap, "usr");
            // The signed query is joined with & onto the URL returned by appendURLParamAndBoxId.
            url += "&" + params;

            LOG.APM_I(TAG, "\u4e0a\u62a5\u5b8c\u6210\u4efb\u52a1\uff1a" + url);
            httpChannel.getUrlString(url, urledParamStr.getBytes("UTF-8"));
        } catch (Exception e) {
            dispatchFail("");
        }
    }
}
