/*
 * Sends one realtime behavior event to the realtime upload endpoint as a signed form POST, on
 * whatever thread runs this Runnable. The constructor picks the payload source: a raw string, a
 * JSON object or a string map. run turns it into a "data" JSON string and adds device fields,
 * topic, sign type and an optional log adapter, then signs everything with ClientInfo.signParams.
 * An HTTP 200 with JSON code 0 notifies the EventConfig listener. No network, another status, or
 * any exception goes to onUploadError, which queues the event with BEvent unless the listener's
 * onFail returns true.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringTools;
import app.event.EventNames;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时上报
 */
public class RealTimeUploader implements Runnable {
    /**
     * This key names the segmentation entry that overrides topic, and it is also the key whose
     * value signParams reverses when signing.
     */
    public final static String TOPIC_KEY = "topic";

    public final static String REALTIME_EVENT_ID = "Event_RealTime";
    /**
     * topic belongs to each instance. It is set by the constructor, and buildDataFromMap can
     * overwrite it from the segmentation map.
     */
    private String topic = EventNames.realtimeEvent;
    private String eventId;
    /**
     * Each constructor fills only one of dataString, dataJson and segmentation; run uses the first
     * non-null one in that order and otherwise falls back to the map.
     */
    private String dataString;
    private JSONObject dataJson;
    /**
     * When this is set and the config gives no log adapter, the request carries logAdapter "A1".
     */
    private boolean logAdapterEnabled;
    private Map<String, String> segmentation;
    /**
     * Set through setConfig before run. It can supply a replacement params object, a log adapter
     * value and the upload listener.
     */
    private EventConfig config;

    public RealTimeUploader(String eventId, String dataString) {
        topic = EventNames.realtimeEvent;
        this.eventId = eventId;
        this.dataString = dataString;
    }

    public RealTimeUploader(String topic, String eventId, JSONObject dataJson) {
        // An empty topic falls back to the default realtime topic.
        if (StringTools.isEmpty(topic)) {
            this.topic = EventNames.realtimeEvent;
        } else {
            this.topic = topic;
        }

        this.eventId = eventId;
        this.dataJson = dataJson;
    }


    public RealTimeUploader(String topic, String eventId, JSONObject dataJson, boolean logAdapterEnabled) {
        if (StringTools.isEmpty(topic)) {
            this.topic = EventNames.realtimeEvent;
        } else {
            this.topic = topic;
        }
        this.eventId = eventId;
        this.dataJson = dataJson;
        this.logAdapterEnabled = logAdapterEnabled;
    }

    public RealTimeUploader(String eventId, Map<String, String> segmentation) {
        topic = EventNames.realtimeEvent;
        this.eventId = eventId;
        this.segmentation = segmentation;
    }

    public RealTimeUploader(String eventId, Map<String, String> segmentation, boolean logAdapterEnabled) {
        topic = EventNames.realtimeEvent;
        this.segmentation = segmentation;
        this.logAdapterEnabled = logAdapterEnabled;
        this.eventId = eventId;
    }

    /**
     * 创建请求参数data
     *
     * @param segmentation
     * @return
     */
    private String buildDataFromMap(Map<String, String> segmentation) {
        // A fastjson JSON params object from the config replaces the segmentation map entirely,
        // and in that case the map's topic entry is not applied.
        if (config != null && config.getParamData() instanceof JSON) {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            jsonObject.put("params", config.getParamData());
            return jsonObject.toString();
        }
        try {
            JSONObject jsonParams = new JSONObject();
            if (segmentation != null && !segmentation.isEmpty()) {
                for (Map.Entry<String, String> entry : segmentation.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        // A "topic" entry is moved out of params into the topic field:
                        // {topic="t1", page="3"} sends topic t1 with params {"page":"3"}. This
                        // works only because run builds data before it puts topic into the
                        // request.
                        if (TextUtils.equals(TOPIC_KEY, entry.getKey())) {
                            topic = entry.getValue();
                            continue;
                        }
                        jsonParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            JSONObject json = new JSONObject();
            json.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            json.put("params", jsonParams);
            return json.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            // A JSON failure still returns an empty-object string, so the request can still be
            // sent.
            return "{}";
        }

    }

    /**
     * 创建请求参数data
     *
     * @param jsonObject
     * @return
     */
    private String buildDataFromJson(JSONObject jsonObject) {
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            // With a null object, params becomes the string "{}" rather than a nested object.
            json.put("params", jsonObject == null ? "{}" : jsonObject);
            return json.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            return "{}";
        }
    }

    /**
     * 创建请求参数public_params
     *
     * @return 请求参数：public_params
     */
    private String buildPublicParams() {
        // Any JSONException leaves this as the empty string, and that empty string is still sent
        // as public_params.
        String paramsString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", Account.getInstance().getUserName());
            // device_id is empty until privacy consent has been given, as getDeviceId returns
            // nothing before that.
            json.put("device_id", ClientInfo.getDeviceId(BEvent.getAppContext()));
            json.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));
            json.put("channel_id", Device.CHANNEL_ID);
            json.put("app_platform", "501656");
            json.put("ts", System.currentTimeMillis() + "");
            json.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            json.put("version_code", String.valueOf(30041056));
            json.put("os_ver", DeviceInfor.mAndroidVersion);
            json.put("inner_version", Device.APP_UPDATE_VERSION);
            json.put("app_version", Device.APP_UPDATE_VERSION);
            json.put("os_type", "android");
            json.put("app_package", "com.dorvadex.ddRead");
            json.put("screen_size", ClientInfo.getResolution(BEvent.getAppContext()));
            json.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            json.put("oper_sys_rom", DeviceInfor.getRomId());
            json.put("android_id", DeviceInfor.getAndroidId());
            json.put("oaid", DeviceInfor.getOaid());
            paramsString = json.toString();
        } catch (JSONException e) {

        }
        return paramsString;
    }

    /**
     * 创建请求参数data
     *
     * @param jsonString
     * @return
     */
    private String buildDataFromString(String jsonString) {
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(eventId)) {
                json.put("event_id", eventId);
                if (!TextUtils.isEmpty(jsonString)) {
                    json.put("params", jsonString);
                } else {
                    json.put("params", "{}");
                }
            }
            // These final puts decide the output. params holds the input as a JSON string value,
            // so it appears escaped inside data rather than as a nested object, and empty input
            // becomes "{}".
            json.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            json.put("params", TextUtils.isEmpty(jsonString) ? "{}" : jsonString);
            return json.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            return "{}";
        }
    }

    protected void onUploadError() {
        LOG.d("realtime2 RealTimeUploader onUploadError mSegmentation: " + segmentation + " mConfig: " + config);
        // 监听器已处理失败时，不再缓存失败事件
        if (config != null && config.getUploadListener() != null && config.getUploadListener().onFail()) {
            return;
        }

        // The payload is saved for retry, checking segmentation, then dataJson, then dataString;
        // if none of them is set, nothing is saved.
        if (segmentation != null) {
            BEvent.addRealtimeFailedEvent(eventId, segmentation);
        } else if (dataJson != null) {
            BEvent.addRealtimeFailedEvent(eventId, dataJson.toString());
        } else if (!TextUtils.isEmpty(dataString)) {
            BEvent.addRealtimeFailedEvent(eventId, dataString);
        }
    }

    /**
     * 上传成功回调
     */
    protected void onUploadSuccess() {
        // This is reached only for an HTTP 200 reply whose JSON code is 0.
        if (config != null && config.getUploadListener() != null) {
            config.getUploadListener().onSuccess();
        }
    }

    public void setConfig(EventConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        try {
            // A net type of -1 skips the request and goes straight to the failure path, so the
            // event is still queued.
            if (Device.getNetType() != -1) {
                HttpRequest httpHelper = new HttpRequest(HttpRequest.METHOD_POST);
                ArrayMap params = new ArrayMap();
                if (dataString != null) {
                    params.put("data", buildDataFromString(dataString));
                } else if (dataJson != null) {
                    params.put("data", buildDataFromJson(dataJson));
                } else {
                    params.put("data", buildDataFromMap(segmentation));
                }
                params.put("public_params", buildPublicParams());
                params.put("topic", topic);
                params.put("sign_type", "MD5");

                // A non-empty log adapter from the config takes precedence over the "A1" default
                // turned on by the constructor flag.
                if (config != null && !TextUtils.isEmpty(config.getLogAdapter())) {
                    params.put("logAdapter", String.valueOf(config.getLogAdapter()));
                } else if (logAdapterEnabled) {
                    params.put("logAdapter", "A1");
                }

                // The sign is computed last, over every parameter already in the map, with the
                // topic value reversed; adding it any earlier would leave the later parameters
                // unsigned.
                params.put("sign", ClientInfo.signParams(params, TOPIC_KEY));
                httpHelper.setParams(params);
                HttpResponse response = httpHelper.request(URL.URL_REALTIME_BEHAVIOR_UPLOAD);
                // Only HTTP 200 reaches the body check; statuses of 400 and above already arrive
                // as an IOException thrown by request.
                if (response != null && response.statusCode == HttpURLConnection.HTTP_OK) {
                    String jsonString = response.body;
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A missing code defaults to -1, and any code other than 0 calls neither
                    // callback; a body that is not valid JSON throws into the generic catch, which
                    // calls onUploadError.
                    int code = jsonObject.optInt("code", -1);
                    boolean isSuccess = code == 0;
                    if (isSuccess) {
                        onUploadSuccess();
                    }
                } else {
                    onUploadError();
                }
            } else {
                onUploadError();
            }
        } catch (IOException e) {
            // 上传错误
            onUploadError();
            LOG.E("http", e.getMessage());
        } catch (Exception e) {
            // 其他异常
            onUploadError();
        }
    }

}
