/*
 * Builds one behavior event as a JSON object holding a topic, a local send time, a block of
 * account and device fields, and the caller's key-value params. The constructors only store the
 * topic and the map; buildEventJson assembles everything fresh on each call, so the time and
 * public fields reflect the moment of serialization rather than of construction. Each builder
 * catches its own JSONException, logs it and returns whatever it had filled so far instead of
 * throwing.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KafkaBehaviorEvent extends BaseEvent {
    /**
     * Kept by reference, not copied, and read only when JSON is built, so changes the caller makes
     * to the map before serialization show up in the output.
     */
    private Map<String, String> params;
    private String topic;

    /**
     * Copies only entries with a non-empty key and a non-null value; a null or empty map yields
     * {}. Example: {"a":"1", "":"x", "b":null} gives {"a":"1"}.
     */
    private JSONObject buildParams() {
        JSONObject paramsJson = new JSONObject();
        try {
            if (!(params == null || params.isEmpty())) {
                for (Map.Entry<String, String> next : params.entrySet()) {
                    if (!(TextUtils.isEmpty(next.getKey()) || next.getValue() == null)) {
                        paramsJson.put(next.getKey(), next.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonArrForBizParams::" + e);
        }
        return paramsJson;
    }

    /**
     * Every field is read at call time from the account, device and client info helpers;
     * version_code and app_platform are fixed literals, and network is turned into a string by
     * concatenating with "".
     */
    private JSONObject buildPublicParams() {
        JSONObject publicParams = new JSONObject();
        try {
            publicParams.put("user_id", Account.getInstance().getUserName());
            publicParams.put("device_id", ClientInfo.getDeviceId(BEvent.getAppContext()));
            publicParams.put("inner_version", ClientInfo.getVersionCode(BEvent.getAppContext()));
            publicParams.put("version_code", String.valueOf(30041056));
            publicParams.put("channel_id", Device.channelId);
            publicParams.put("app_platform", "501656");
            publicParams.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            publicParams.put("app_package", DeviceInfor.getApkPackageName());
            publicParams.put("sim_num", ClientInfo.getSimSerial(BEvent.getAppContext()));
            publicParams.put("sim_type", ClientInfo.getSimNetCode(BEvent.getAppContext()));
            publicParams.put("screen_size", ClientInfo.getResolution(BEvent.getAppContext()));
            publicParams.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            publicParams.put("oper_sys_rom", DeviceInfor.getRomId());
            publicParams.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }
        return publicParams;
    }

    /**
     * Shorthand constructor that uses "kafka" as the event type passed to the base class.
     */
    public KafkaBehaviorEvent(String topic, Map<String, String> map) {
        this("kafka", topic, map);
    }

    public KafkaBehaviorEvent(String eventType, String topic, Map<String, String> map) {
        super(eventType);
        this.topic = topic;
        this.params = map;
    }

    @Override
    public String toJsonString() {
        return buildEventJson().toString();
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    JSONObject buildEventJson() {
        // Formatted in the device's default time zone and locale with a 24-hour clock; a new
        // formatter is created on every call.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("topic", this.topic);
            eventJson.put("time", format);
            eventJson.put("public_params", buildPublicParams());
            eventJson.put("params", buildParams());
        } catch (JSONException e) {
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return eventJson;
    }
}
