/*
 * Holds one tracked event (name, app id, channel, priority, JSON params and two times) and builds
 * the JSON payload of device, session and configuration fields sent with events. Instances come
 * from Builder.build, which copies the builder's fields through its static accessors, or from the
 * public no-argument constructor plus setters, as EventRecord does. isValid gates use: it needs
 * params holding two required keys plus a non-empty name and app id. The two payload builders
 * share most fields; the event-based one takes name, app id, channel, timestamp and ad ids from a
 * TrackEvent instead of configuration and preferences.
 */
package com.xiaomi.onetrack.context;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.api.TrackEvent;
import com.xiaomi.onetrack.cache.EventUploader;
import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.util.ConvertUtil;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.PrefsUtil;
import com.xiaomi.onetrack.util.StringUtils;
import com.xiaomi.onetrack.util.SystemInfo;
import com.xiaomi.onetrack.util.TagManager;
import com.xiaomi.onetrack.util.UserAgentHelper;
import com.xiaomi.onetrack.util.oaid.OaidManager;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OneTrackEvent {

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_AD = 2;
    /**
     * 事件名称
     * **/
    private String eventName;
    private String appId;
    private String channel;
    /**
     * 优先级
     * **/
    private int priority;
    /**
     * 参数
     * **/
    private JSONObject params;
    /**
     * Set to the current clock by EventRecord; timestamp is kept separately and changes only
     * through setTimestamp or the builder.
     */
    private long createTime;
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getChannel() {
        return this.channel;
    }

    public int getPriority() {
        return this.priority;
    }

    public JSONObject getParams() {
        return this.params;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * Copies each builder field; params is the same JSONObject reference, so later changes made
     * through the builder's object also show in the event.
     */
    private OneTrackEvent(Builder builder) {
        this.timestamp = Builder.getTimestamp(builder);
        this.eventName = Builder.getEventName(builder);
        this.appId = Builder.getAppId(builder);
        this.channel = Builder.getChannel(builder);
        this.priority = Builder.getPriority(builder);
        this.params = Builder.getParams(builder);
        this.createTime = Builder.getCreateTime(builder);
    }

    /**
     * Returns true only when params is non-null, contains both required keys, and name and app id
     * are both non-empty; an EventRecord whose params failed to parse keeps null params and is
     * rejected here.
     */
    public boolean isValid() {
        try {
            if (this.params == null || !this.params.has(StringDecoder.decode(new byte[]{}, "")) || !this.params.has(StringDecoder.decode(new byte[]{}, "")) || TextUtils.isEmpty(this.eventName) || TextUtils.isEmpty(this.appId)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception from the checks is logged and treated as invalid, so the method never
            // throws.
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
            return false;
        }
    }

    /**
     * setter
     */

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Mutable collector whose setters return the builder so calls chain; unset fields stay null or
     * zero in the built event, and each build call gives a new event with the current values.
     */
    public static class Builder {

        private long timestamp;
        private String eventName;
        private String appId;
        private String channel;
        private int priority;
        private JSONObject params;
        private long createTime;

        /**
         * Static accessors read by the private constructor of the outer class.
         */
        public static long getTimestamp(Builder builder) {
            return builder.timestamp;
        }

        public static String getEventName(Builder builder) {
            return builder.eventName;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static String getChannel(Builder builder) {
            return builder.channel;
        }

        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        public static JSONObject getParams(Builder builder) {
            return builder.params;
        }

        public static long getCreateTime(Builder builder) {
            return builder.createTime;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setParams(JSONObject params) {
            this.params = params;
            return this;
        }

        public OneTrackEvent build() {
            return new OneTrackEvent(this);
        }
    }

    /**
     * Leaves every field null or zero; EventRecord calls it implicitly and then fills fields
     * through the setters.
     */
    public OneTrackEvent() {
    }

    /**
     * 构建基础的参数
     * **/
    public static JSONObject buildEventJson(String eventName, Configuration config, OneTrack.IEventHook eventHook, TagManager tagManager, boolean isInternal, boolean isAdEvent) throws JSONException {
        // Passes an empty plugin id, so putPluginId falls back to the configuration's plugin id.
        return OneTrackEvent.buildEventJson(eventName, config, eventHook, "", tagManager, isInternal, isAdEvent);
    }

    /**
     * Builds a new object on each call. Device identifiers, user agent, plugin id, ad ids and
     * network type are added only when isInternal is false; the rest is added for every event.
     * config and tagManager are dereferenced directly, so both must be non-null.
     */
    public static JSONObject buildEventJson(String eventName, Configuration config, OneTrack.IEventHook eventHook, String pluginId, TagManager tagManager, boolean isInternal, boolean isAdEvent) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Context context = AppContext.getContext();
        jsonObject.put(Keys.eventName, eventName);
        if (!isInternal) {
            // A region flag from SystemInfo, when present, overrides the configuration. Example:
            // flag present and not international means the OAID branch runs even if config says
            // international.
            if (SystemInfo.hasInternationalFlag() ? SystemInfo.isInternational() : config.isInternational()) {
                // Recommend id is added only for events the hook marks as recommended and only
                // when a non-empty id is found; with no hook none is added.
                if (eventHook != null && eventHook.isRecommendEvent(eventName)) {
                    String recommendId = DeviceUtil.getRecommendId(context);
                    if (!TextUtils.isEmpty(recommendId)) {
                        jsonObject.put(Keys.recommendId, recommendId);
                    }
                }
            } else {
                String oAID = OaidManager.getInstance().getOaid(context);
                // org.json removes a key whose value is null, so a null OAID leaves no entry; IMEI
                // is added whenever StringUtils.isValid rejects the OAID.
                jsonObject.put(Keys.oaid, oAID);
                if (!StringUtils.isValid(oAID)) {
                    jsonObject.put(Keys.imei, DeviceUtil.getImei(context));
                }
            }
            jsonObject.put(Keys.userAgent, UserAgentHelper.getInstance().getUserAgent());
            putPluginId(jsonObject, config, pluginId);
            // Ad id and key come from saved preferences here, unlike the event-based builder,
            // which reads them from the TrackEvent.
            putAdIds(jsonObject, context);
            jsonObject.put(Keys.networkType, SystemInfo.getNetworkType());
        }
        //基础参数
        jsonObject.put(Keys.deviceModel, DeviceUtil.getModel());
        jsonObject.put(Keys.deviceBrand, DeviceUtil.getBrand());
        jsonObject.put(Keys.extraData, StringDecoder.decode(new byte[]{}, ""));
        jsonObject.put(Keys.osVersion, SystemInfo.getOsVersion());
        jsonObject.put(Keys.romVersion, SystemInfo.getRomVersion());
        jsonObject.put(Keys.region, SystemInfo.getRegion());
        jsonObject.put(Keys.sdkVersion, AppContext.getSdkVersion());
        // Timestamp is the clock at build time, not any time stored on an event.
        jsonObject.put(Keys.timestamp, System.currentTimeMillis());
        jsonObject.put(Keys.buildNumber, SystemInfo.getBuildNumber());
        // 网络信息
        jsonObject.put(Keys.deviceInfo, NetworkUtils.getNetworkInfo(context).toString());
        String sessionId = SystemInfo.getSessionId();
        // Every call of this builder hands the current session id to EventUploader.markAllPending
        // before writing it; the event-based builder does not make this call.
        EventUploader.getInstance().markAllPending(sessionId);
        jsonObject.put(Keys.sessionId, sessionId);
        jsonObject.put(Keys.userId, StringDecoder.decode(new byte[]{}, ""));
        // 配置相关
        if (isAdEvent) {
            // Ad events get the configuration's separate ad-event app id; other events get the
            // regular app id.
            jsonObject.put(Keys.appId, config.getAdEventAppId());
        } else {
            jsonObject.put(Keys.appId, config.getAppId());
        }
        jsonObject.put(Keys.isAdEvent, isAdEvent);
        jsonObject.put(Keys.packageName, AppContext.getPackageName());
        // An empty or missing configured channel is replaced with a fixed decoded default.
        String channel = !TextUtils.isEmpty(config.getChannel()) ? config.getChannel() : StringDecoder.decode(new byte[]{}, "");
        jsonObject.put(Keys.channel, channel);
        // With no mode configured, OneTrack.Mode.APP supplies the type string.
        String mode = (config.getMode() != null ? config.getMode() : OneTrack.Mode.APP).getType();
        jsonObject.put(Keys.mode, mode);
        jsonObject.put(Keys.carrier, ConvertUtil.convert(PrefsUtil.getCarrier()));
        // The debug key is written only when debug logging is on; otherwise it is absent rather
        // than false.
        if (OneTrackLogger.debugEnabled) {
            jsonObject.put(Keys.isDebug, true);
        }
        jsonObject.put(Keys.userTag, tagManager.getUserTag());
        jsonObject.put(Keys.serialNumber, DeviceUtil.getSerialNumber());
        // The flag is written for both values, so a payload built without the device-identifier
        // block records that itself.
        jsonObject.put(Keys.isInternal, isInternal);
        return jsonObject;
    }

    /**
     * Same payload as buildEventJson, but name, app id, channel and timestamp come from the
     * TrackEvent. The app id is the event's own even when isAdEvent is true, plugin id always
     * comes from the configuration, session marking is skipped, and an app version entry is added
     * at the end.
     */
    public static JSONObject buildEventJsonFromEvent(TrackEvent event, Configuration config, OneTrack.IEventHook eventHook, TagManager tagManager, boolean isInternal, boolean isAdEvent) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Context context = AppContext.getContext();
        jsonObject.put(Keys.eventName, event.getEventName());
        if (!isInternal) {
            if (SystemInfo.hasInternationalFlag() ? SystemInfo.isInternational() : config.isInternational()) {
                if (eventHook != null && eventHook.isRecommendEvent(event.getEventName())) {
                    String recommendId = DeviceUtil.getRecommendId(context);
                    if (!TextUtils.isEmpty(recommendId)) {
                        jsonObject.put(Keys.recommendId, recommendId);
                    }
                }
            } else {
                String oAID = OaidManager.getInstance().getOaid(context);
                jsonObject.put(Keys.oaid, oAID);
                if (!StringUtils.isValid(oAID)) {
                    jsonObject.put(Keys.imei, DeviceUtil.getImei(context));
                }
            }
            jsonObject.put(Keys.userAgent, UserAgentHelper.getInstance().getUserAgent());
            jsonObject.put(Keys.pluginId, config.getPluginId());
            // Both the event's ad id and ad key must be non-empty; if either is missing, neither
            // is written.
            if (!TextUtils.isEmpty(event.getAdId()) && !TextUtils.isEmpty(event.getAdKey())) {
                jsonObject.put(Keys.adId, event.getAdId());
                jsonObject.put(Keys.adKey, event.getAdKey());
            }

            jsonObject.put(Keys.networkType, SystemInfo.getNetworkType());
        }
        //基础参数
        jsonObject.put(Keys.isAdEvent, isAdEvent);
        jsonObject.put(Keys.deviceModel, DeviceUtil.getModel());
        jsonObject.put(Keys.deviceBrand, DeviceUtil.getBrand());
        jsonObject.put(Keys.extraData, StringDecoder.decode(new byte[]{}, ""));
        jsonObject.put(Keys.osVersion, SystemInfo.getOsVersion());
        jsonObject.put(Keys.romVersion, SystemInfo.getRomVersion());
        jsonObject.put(Keys.region, SystemInfo.getRegion());
        jsonObject.put(Keys.sdkVersion, AppContext.getSdkVersion());
        // Uses the time stored on the TrackEvent, so the payload time does not depend on when this
        // method runs.
        jsonObject.put(Keys.timestamp, event.getTimestamp());
        jsonObject.put(Keys.buildNumber, SystemInfo.getBuildNumber());
        // 网络信息
        jsonObject.put(Keys.deviceInfo, NetworkUtils.getNetworkInfo(context).toString());
        String sessionId = SystemInfo.getSessionId();
        jsonObject.put(Keys.sessionId, sessionId);
        jsonObject.put(Keys.userId, StringDecoder.decode(new byte[]{}, ""));
        // 配置相关
        jsonObject.put(Keys.appId, event.getAppId());
        jsonObject.put(Keys.packageName, AppContext.getPackageName());
        // Falls back to the fixed default when the event has no channel; the configured channel is
        // not consulted here.
        String channel = !TextUtils.isEmpty(event.getChannel()) ? event.getChannel() : StringDecoder.decode(new byte[]{}, "");
        jsonObject.put(Keys.channel, channel);
        String mode = (config.getMode() != null ? config.getMode() : OneTrack.Mode.APP).getType();
        jsonObject.put(Keys.mode, mode);
        jsonObject.put(Keys.carrier, ConvertUtil.convert(PrefsUtil.getCarrier()));
        if (OneTrackLogger.debugEnabled) {
            jsonObject.put(Keys.isDebug, true);
        }
        jsonObject.put(Keys.userTag, tagManager.getUserTag());
        jsonObject.put(Keys.serialNumber, DeviceUtil.getSerialNumber());
        jsonObject.put(Keys.isInternal, isInternal);
        jsonObject.put(Keys.appVersion, StringDecoder.decode(new byte[]{}, ""));
        return jsonObject;
    }

    /**
     * Writes both preference values or neither; one empty value drops the pair.
     */
    private static void putAdIds(JSONObject jsonObject, Context context) throws JSONException {
        String adId = PrefsUtil.getAdId();
        String adKey = PrefsUtil.getAdKey();
        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(adKey)) {
            jsonObject.put(Keys.adId, adId);
            jsonObject.put(Keys.adKey, adKey);
        }
    }

    /**
     * A non-empty explicit plugin id wins; otherwise the configuration's plugin id is used, and if
     * that is null no key is written.
     */
    private static void putPluginId(JSONObject jsonObject, Configuration userInfo, String pluginId) throws JSONException {
        if (!TextUtils.isEmpty(pluginId)) {
            jsonObject.put(Keys.pluginId, pluginId);
        } else {
            jsonObject.put(Keys.pluginId, userInfo.getPluginId());
        }
    }

    /**
     * Payload key names, each decoded once when the class initializes; both builders read them on
     * every call, while isValid decodes its required keys separately.
     */
    public static class Keys {
        public static String eventName = StringDecoder.decode(new byte[]{}, "");
        public static String extraInfo = StringDecoder.decode(new byte[]{}, "");
        public static String oaid = StringDecoder.decode(new byte[]{}, "");
        public static String trackId = StringDecoder.decode(new byte[]{}, "");
        public static String recommendId = StringDecoder.decode(new byte[]{}, "");
        public static String imei = StringDecoder.decode(new byte[]{}, "");
        public static String userAgent = StringDecoder.decode(new byte[]{}, "");
        public static String deviceModel = StringDecoder.decode(new byte[]{}, "");
        public static String deviceBrand = StringDecoder.decode(new byte[]{}, "");
        public static String extraData = StringDecoder.decode(new byte[]{}, "");
        public static String osVersion = StringDecoder.decode(new byte[]{}, "");
        public static String romVersion = StringDecoder.decode(new byte[]{}, "");
        public static String region = StringDecoder.decode(new byte[]{}, "");
        public static String appId = StringDecoder.decode(new byte[]{}, "");
        public static String sdkVersion = StringDecoder.decode(new byte[]{}, "");
        public static String packageName = StringDecoder.decode(new byte[]{}, "");
        public static String channel = StringDecoder.decode(new byte[]{}, "");
        public static String timestamp = StringDecoder.decode(new byte[]{}, "");
        public static String buildNumber = StringDecoder.decode(new byte[]{}, "");
        public static String deviceInfo = StringDecoder.decode(new byte[]{}, "");
        public static String sessionId = StringDecoder.decode(new byte[]{}, "");
        public static String pluginId = StringDecoder.decode(new byte[]{}, "");
        public static String userId = StringDecoder.decode(new byte[]{}, "");
        public static String adId = StringDecoder.decode(new byte[]{}, "");
        public static String adKey = StringDecoder.decode(new byte[]{}, "");
        public static String networkType = StringDecoder.decode(new byte[]{}, "");
        public static String mode = StringDecoder.decode(new byte[]{}, "");
        public static String carrier = StringDecoder.decode(new byte[]{}, "");
        public static String isDebug = StringDecoder.decode(new byte[]{}, "");
        public static String userTag = StringDecoder.decode(new byte[]{}, "");
        public static String serialNumber = StringDecoder.decode(new byte[]{}, "");
        public static String isAdEvent = StringDecoder.decode(new byte[]{}, "");
        public static String isInternal = StringDecoder.decode(new byte[]{}, "");
        public static String extra = StringDecoder.decode(new byte[]{}, "");
        public static String appVersion = StringDecoder.decode(new byte[]{}, "");
    }
}
