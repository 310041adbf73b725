/*
 * Holds one tracking event as an id, a numeric type, a topic and a content string, and renders it
 * as a tab-separated log line. The content is either passed in directly or built from a string map
 * by mapToJson. toLogLine pairs the content with a JSON object of account and device values that
 * buildPublicParams rebuilds on every call, so the timestamp and network value reflect when the
 * line is written. Plugin name and version are added to that object only for types 6 and 7. The
 * four-argument constructors leave both plugin fields null.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点事件记录
 */
public class EventRecord extends BaseEvent {

    /**
     * topic becomes the second field of the log line.
     */
    private String topic;

    /**
     * content becomes the last field and is written as stored.
     */
    private String content;

    /**
     * type 6 or 7 adds the plugin fields in buildPublicParams.
     */
    private int type;
    /**
     * 插件名
     */
    private String pluginName;
    /**
     * 插件版本
     */
    private String pluginVersion;

    public EventRecord(String id, int type, String topic, String content) {
        super(id);
        this.topic = topic;
        this.content = content;
        this.type = type;
    }

    public EventRecord(String id, int type, String topic, Map<String, String> map) {
        super(id);
        this.topic = topic;
        this.content = mapToJson(map);
        this.type = type;
    }

    public EventRecord(String id, int type, String topic, Map<String, String> map, String pluginName, String pluginVersion) {
        super(id);
        this.type = type;
        this.topic = topic;
        this.content = mapToJson(map);
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    public EventRecord(String id, int type, String topic, String content, String pluginName, String pluginVersion) {
        super(id);
        this.type = type;
        this.topic = topic;
        this.content = content;
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    /**
     * 将键值对转换为json字符串
     *
     * @return 成功返回键值对json串
     */
    private String mapToJson(Map<String, String> json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            if (json != null && !json.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = json.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> itemEntry = iterator.next();
                    // Entries with an empty or null key, or a null value, are dropped. For
                    // example, {"a":"1", "":"x", "b":null} becomes {"a":"1"}.
                    if (!TextUtils.isEmpty(itemEntry.getKey()) && itemEntry.getValue() != null) {
                        jsonObject.put(itemEntry.getKey(), itemEntry.getValue());
                    }
                }
            }
            // A null or empty map gives "{}". Any exception during the build also returns "{}", so
            // content is never null when it comes from a map.
            return jsonObject.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private String buildPublicParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Account.getInstance().getUserName());
            jsonObject.put("device_id", ClientInfo.getDeviceId(BEvent.getAppContext()));
            jsonObject.put("inner_version", Device.APP_UPDATE_VERSION);
            // Concatenating with "" turns whatever getNetAndApnType returns into a string.
            jsonObject.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));
            jsonObject.put("channel_id", Device.CHANNEL_ID);
            jsonObject.put("app_platform", "501656");
            // ts is taken in milliseconds when the params are built, which happens inside each
            // toLogLine call.
            jsonObject.put("ts", "" + System.currentTimeMillis());
            jsonObject.put("model", "" + DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            jsonObject.put("version_code", String.valueOf(30041056));
            jsonObject.put("os_ver", DeviceInfor.mAndroidVersion);
            jsonObject.put("os_type", "android");
            jsonObject.put("app_package", "com.dorvadex.ddRead");
            jsonObject.put("screen_size", ClientInfo.getResolution(BEvent.getAppContext()));
            jsonObject.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            jsonObject.put("oper_sys_rom", DeviceInfor.getRomId());
            jsonObject.put("android_id", DeviceInfor.getAndroidId());
            jsonObject.put("oaid", DeviceInfor.getOaid());
            if (type == 6 || type == 7) {
                // Empty or null plugin values are written as "unKnow", so a type 6 or 7 record
                // built without plugin data still carries both keys.
                jsonObject.put("plugin_name", TextUtils.isEmpty(pluginName) ? "unKnow" : pluginName);
                jsonObject.put("plugin_ver", TextUtils.isEmpty(pluginVersion) ? "unKnow" : pluginVersion);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            LOG.e("buildPublicParams fail::", e);
        }
        // If a put fails, the log line gets an empty third field instead of a partial object.
        return "";
    }

    @Override
    public String toLogLine() {
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
        // It uses the default time zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = format.format(System.currentTimeMillis());
        // Both branches build the same four tab-separated fields: date, topic, public params and
        // content.
        if (type == 2 || type == 3 || type == 5 || type == 6) {
            return currentDate + "\t" + topic + "\t" + buildPublicParams() + "\t" + content;
        } else {
            return currentDate + "\t" + topic + "\t" + buildPublicParams() + "\t" + content;
        }
    }

    @Override
    JSONObject toJson() {
        return null;
    }
}
