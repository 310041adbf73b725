/*
 * Asks the server for read-task data about one book and hands the parsed body, or a failure, to a
 * ReadTaskCallback. fetchReadTasks puts the user, book source, book id and today's read depth in a
 * map, appends the task types as a comma list to the URL, signs the map and sends the request. The
 * fetching flag is shared between that call and the HTTP listener, so each instance runs one
 * request at a time.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

public class ReadTaskFetcher {

    public static final String TAG = "ReadTaskFetcher";

    /**
     * Set when a request is sent and cleared in the listener only on events 5 and 0. Any other
     * event leaves it set.
     */
    private boolean fetching;


    public ReadTaskFetcher(){

    }

    public void fetchReadTasks(final ReadTaskCallback callback, String source, int bookId, int... taskTypeArr){
        // A call made while a request is in flight returns without calling the callback at all.
        if(fetching){
            return;
        }
        if (taskTypeArr == null || taskTypeArr.length <= 0){
            if(callback != null){
                callback.onFail();
            }
            return;
        }

        fetching = true;

        StringBuilder sb = new StringBuilder();
        // Joins the types with commas and no trailing comma, so {2, 7} becomes "2,7".
        for(int i = 0; i < taskTypeArr.length; i ++){
            sb.append(taskTypeArr[i]);
            if(i < taskTypeArr.length - 1){
                sb.append(",");
            }
        }

        Map<String, String> param = new HashMap<String, String>();
        String userName = PluginRely.getUserName();
        param.put("usr", userName);
        param.put("bookSource", source);
        param.put("bookId", String.valueOf(bookId));
        param.put("readDeepTime", String.valueOf(MineRely.getTodayReadDepth()));
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG);
        url = url + "&task_type=" + sb.toString();
        LOG.E("time_stamp" + TAG, "fetcher : start ...");
        // 添加签名
        BaseAccountHandler.signWithServerTime(url, param);
        String signature = UrlBuilder.buildQuery(param, "usr");
        url = url + "&" + signature;

        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object param, Object ... objects) {
                switch (i) {
                    // Event 5 carries the response text in param. Success needs code 0 and a
                    // non-null "body" object, so a missing code (which defaults to -1), any other
                    // code, a missing body or unparsable JSON all end in onFail.
                    case 5:
                        LOG.E("time_stamp" + TAG, "fetcher : onHttpEvent - " + param);
                        // The flag is cleared before the callbacks run, so a callback may start a
                        // new fetch.
                        fetching = false;
                        String result = String.valueOf(param);
                        boolean fetchSuccess = false;
                        //解析json，拿到后台结果
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            int code = resultObj.optInt("code", -1);
                            String msg = resultObj.optString("msg");
                            //http request success
                            if (code == 0) {
                                JSONObject body = resultObj.optJSONObject("body");
                                if (body != null) {
                                    fetchSuccess = true;
                                    if(callback != null){
                                        callback.onSuccess(body);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }

                        if(!fetchSuccess){
                            if(callback != null){
                                callback.onFail();
                            }
                        }

                        break;
                    case 0:
                        fetching = false;
                        if(callback != null){
                            callback.onFail();
                        }
                        break;
                    // For other events the callback is not called and fetching stays set.
                    default:
                        break;
                }

            }
        }, null);

    }

}
