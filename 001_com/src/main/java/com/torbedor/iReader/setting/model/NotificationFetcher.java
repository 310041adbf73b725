/*
 * Reads and writes the user's push notification switches over HTTP. fetchPushSwitch sends a
 * request built from the user name plus sign parameters and turns the body.switch array into
 * NotificationStatusBean objects. updatePushSwitch serializes a list of beans with fastjson and
 * posts it as the setting form field. Each method reports through its own callback interface,
 * which may be null. Both listeners share one pattern: event 0 reports failure, event 5 carries
 * the response text, and any other event is ignored.
 */
package com.torbedor.iReader.setting.model;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import app.push.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFetcher {
    /**
     * Result of fetchPushSwitch: onSuccess receives the parsed switches, possibly an empty list,
     * and onFail covers event 0, a missing body and parse exceptions.
     */
    public interface FetchCallback {
        void onSuccess(List<NotificationStatusBean> bodyList);

        void onFail();
    }

    /**
     * Result of updatePushSwitch: onSuccess only when the reply's code is 0; onFail for event 0,
     * any other code, or unparsable JSON.
     */
    public interface UpdateCallback {
        void onSuccess();

        void onFail();
    }

    public static final String TAG = "NotificationFetcher";
    /**
     * Public notification type names; none of them is read inside this class itself.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_INTERACT = "interact";
    public static final String TYPE_SIGN = "sign";
    public static final String TYPE_READ = "read";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_REVIEW = "review";
    public static final String TYPE_CHARACTER = "character";

    public void fetchPushSwitch(final FetchCallback callback) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventId, Object obj, Object... Params) {
                //失败回调
                if (eventId == 0) {
                    if (callback != null){
                        callback.onFail();
                    }
                    return;
                } else if (eventId != 5) {
                    return;
                }
                //成功回调
                String response = String.valueOf(obj);
                // String.valueOf turns a null response into the text null, which is not a JSON
                // object, so parsing throws and the catch reports onFail.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject bodyObj = jsonObject.optJSONObject("body");
                        if (bodyObj == null) {
                            if (callback != null){
                                callback.onFail();
                            }
                            return;
                        }
                        JSONArray bodyArray = bodyObj.optJSONArray("switch");
                        List<NotificationStatusBean> bodyList = new ArrayList<>();
                        // Only JSONObject entries are kept and other elements are skipped; a
                        // missing or empty switch array yields an empty list that is still passed
                        // to onSuccess. Example: [{"type":"sign","status":1},"x"] becomes one bean
                        // (sign, 1), and an entry without status reads as 0 and without type as an
                        // empty string.
                        if (bodyArray != null && bodyArray.length() > 0) {
                            for (int i = 0; i < bodyArray.length(); i++) {
                                Object item = bodyArray.get(i);
                                if (item instanceof JSONObject) {
                                    JSONObject object = (JSONObject) item;
                                    String type = object.optString("type");
                                    int status = object.optInt("status");
                                    bodyList.add(new NotificationStatusBean(type, status));
                                }
                            }
                        }
                        //debug日志
                        if (PluginRely.isDebuggable()) {
                            LOG.I(TAG, "获取状态返回：" + bodyList.toString());
                        }
                        if (callback != null){
                            callback.onSuccess(bodyList);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null){
                        callback.onFail();
                    }
                }
            }
        };
        Map<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("usr", PluginRely.getUserName());
        // Sign parameters are added to the map after usr, so both end up in the query string built
        // from it.
        PluginRely.addSignParam(keyValue);
        String requestParams = UrlBuilder.buildQuery(keyValue, "usr");
        //请求地址URL
        String url = PluginRely.appendURLParam(URL.URL_GET_PUSH_SWITCH + requestParams);
        PluginRely.getUrlString(false, url, listener, null);//发送请求
    }

    /**
     * 更新通知开关状态
     */
    public void updatePushSwitch(List<NotificationStatusBean> list, final UpdateCallback callback) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventId, Object obj, Object... Params) {
                //失败回调
                if (eventId == 0) {
                    if (callback != null){
                        callback.onFail();
                    }
                    return;
                } else if (eventId != 5) {
                    return;
                }
                //成功回调
                String response = String.valueOf(obj);
                if (PluginRely.isDebuggable()) {
                    LOG.I(TAG, "请求返回：" + response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");

                    // Only code 0 counts as success; optInt reads a missing code as 0, so a reply
                    // without that field also reports onSuccess.
                    if (code == 0) {
                        if (callback != null){
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null){
                            callback.onFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null){
                        callback.onFail();
                    }
                }
            }
        };

        //拼接请求参数
        Map<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);
        String requestParams = UrlBuilder.buildQuery(keyValue, "usr");
        //请求地址URL
        String url = PluginRely.appendURLParam(URL.URL_SET_PUSH_SWITCH + requestParams);
        //POST传递参数
        //通知开关列表 Json转化
        String postData = JSON.toJSON(list).toString();

        //debug日志
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "list = " + list.toString());
            LOG.I(TAG, "postData = " + postData);
        }
        try {
            // The body is a single form field named setting whose value is the fastjson array text
            // of the list; postUrlString declares UnsupportedEncodingException, which is only
            // printed, and neither callback is invoked in that case.
            PluginRely.postUrlString(false, url, listener, null, "setting=" + postData);//发送请求
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
