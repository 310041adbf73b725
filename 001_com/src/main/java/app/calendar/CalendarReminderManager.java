/*
 * Keeps device calendar reminders in step with the server. fetchLatestSetting first re-sends
 * reports for reminder types still marked pending in shared preferences, then requests the current
 * reminder config. When that config parses into an event with time slots, it adds the event to the
 * calendar through CalendarHelper. uploadSetting reports one type and clears that type's pending
 * flag on a code 0 reply, so a report that fails is retried on the next fetch. All requests run
 * asynchronously through PluginRely listeners.
 */
package app.calendar;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;

import app.push.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历提醒设置管理工具类
 */
public class CalendarReminderManager {
    public static final String LOG_TAG = "dev_calendar";
    /**
     * TYPE_DEFAULT tags events added from the server config; TYPE_ONE to TYPE_THREE are the types
     * whose pending reports fetchLatestSetting retries, each with its own flag and parameter key
     * from CalendarHelper.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    private static CalendarReminderManager instance;

    public static CalendarReminderManager getInstance() {
        // Created lazily; the second null check inside the lock stops two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (CalendarReminderManager.class) {
                if (instance == null) {
                    instance = new CalendarReminderManager();
                }
            }
        }
        return instance;
    }


    /**
     * 从服务端拉取最新配置，拉取到之后添加一个新的日历日程
     */
    private void loadLatestSetting() {
        // Nothing is fetched or written to the calendar while teenager mode is on; the log line
        // appears only in debuggable builds.
        if (ActivityTeenagers.isTeenagersMode()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "青少年模式，不写入日历提醒");
            }
            return;
        }
        if (NetUtil2.isNetworkUnavailable()) {
            LOG.E(LOG_TAG, "toLoadLatestSetting -- 网络不可用");
            return;
        }
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object o, Object... objects) {
                // Only event codes 5 and 0 are handled and any other event is ignored; a reply
                // that is not valid JSON or lacks an integer code is dropped without effect.
                switch (i) {
                    case 5: // 收到数据
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(o));
                            LOG.E(LOG_TAG, "toLoadLatestSetting---" + o);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                CalendarEvent calendarEvent = parseSettingBody(jsonObject, "body");
                                // The title is saved even when the reply has no time slots; an
                                // empty title leaves the previously saved one in place.
                                if (calendarEvent != null && !TextUtils.isEmpty(calendarEvent.eventTitle)) {
                                    SPHelper.getInstance().setString("key_calendar_sign_in_event_title", calendarEvent.eventTitle);
                                }
                                if (calendarEvent != null && calendarEvent.timeSlots != null && !calendarEvent.timeSlots.isEmpty()) {
                                    if (CalendarHelper.addEvent(APP.getAppContext(), calendarEvent, TYPE_DEFAULT)) {
                                        LOG.E(LOG_TAG, "有效的日历提醒配置，添加到日历");
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        break;
                    case 0: // HTTP_EVENT_ON_ERROR
                        LOG.E(LOG_TAG, "toLoadLatestSetting -- HTTP_EVENT_ON_ERROR");
                        break;
                }
            }
        };
        // The user name goes into the map before signWithUrl sees it, and the map is then encoded
        // and joined to the URL with '&', so this order must be kept.
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        String url = PluginRely.appendURLParam(URL.URL_CALENDAR_CONFIG);
        BaseAccountHandler.signWithUrl(url, params);
        url = url + "&" + UrlBuilder.buildQuery(params, "usr");
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 如果之前配置了日历提醒，且未向服务端上传成功，则触发上传
     *
     * @param types 指定日历提醒的类型
     */
    private void reportPreviouslyAdded(int... types) {
        // A null or empty argument does nothing; each type is checked on its own, so with only
        // TYPE_TWO pending a single report is sent.
        if (types != null && types.length > 0) {
            for (int type : types) {
                boolean isPreviousFetching = PluginRely.getSPBoolean(CalendarHelper.getInsertUploadKey(type), false);
                if (isPreviousFetching) {
                    LOG.E(LOG_TAG, "prepareFetcher -- 先上报之前添加成功的日历提醒：" + type);
                    uploadSetting(false, type);
                }
            }
        }
    }

    /**
     * Returns null when the key is absent or its value is not a JSON object. Missing strings
     * become empty and missing numbers 0. timeSlots stays null without a 'list' array but is an
     * empty list for an empty array; loadLatestSetting skips both.
     */
    public CalendarEvent parseSettingBody(JSONObject jsonObject, String key) {
        CalendarEvent calendarEvent = null;
        if (jsonObject != null && !jsonObject.isNull(key)) {
            JSONObject object = jsonObject.optJSONObject(key);
            if (object != null) {
                calendarEvent = new CalendarEvent();
                calendarEvent.signPrefix = object.optString("product_id");
                calendarEvent.title = object.optString("name");
                calendarEvent.eventTitle = object.optString("title");
                calendarEvent.description = object.optString("content");
                calendarEvent.uploadType = object.optInt("type");
                JSONArray array = object.optJSONArray("list");
                if (array != null) {
                    calendarEvent.timeSlots = new ArrayList<TimeSlot>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.optJSONObject(j);
                        TimeSlot timeSlot = new TimeSlot();
                        timeSlot.date = obj.optString("date");
                        timeSlot.startTime = obj.optLong("exec_start_time");
                        timeSlot.endTime = obj.optLong("exec_end_time");
                        calendarEvent.timeSlots.add(timeSlot);
                    }
                }
            }
        }
        return calendarEvent;
    }

    /**
     * 拉去服务端配置，并检测之前是否有添加日历提醒成功且未上传成功的，进行冲洗上传操作
     */
    public void fetchLatestSetting() {
        // Both steps are asynchronous, so this fixes only the order the requests are sent, not the
        // order their replies arrive.
        reportPreviouslyAdded(TYPE_ONE, TYPE_TWO, TYPE_THREE);
        LOG.E(LOG_TAG, "prepareFetcher -- 请求最新配置");
        loadLatestSetting();
    }

    /**
     * 上报设置
     * 在设置成功后就尝试进行上传操作，如果上传失败，则
     * 下次再拉去最新配置时，把之前添加成功但未上次成功的
     * 日历提醒上报
     */
    public void uploadSetting(boolean afterSuccess, int type) {
        // Returning here leaves the pending flag set, so the next fetchLatestSetting retries this
        // type.
        if (NetUtil2.isNetworkUnavailable()) {
            LOG.E(LOG_TAG, afterSuccess ? "获取配置，设置成功后toUploadSuccessSettingParams -- 网络不可用" : "之前有添加日历提醒成功，且未上传成功，此时触发上传---网络不可用");
            return;
        }
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object o, Object... objects) {
                switch (i) {
                    case 5: // 收到数据
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(o));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                LOG.E(LOG_TAG, afterSuccess ? "设置日历提醒后，成功上报给服务端" : "之前有添加日历提醒成功,本次将其报给服务端");
                                // Clearing the flag is what stops reportPreviouslyAdded from
                                // sending this type again; afterSuccess only changes the log text
                                // and whether a retried TYPE_DEFAULT report triggers a fresh
                                // fetch.
                                PluginRely.setSPBoolean(CalendarHelper.getInsertUploadKey(type), false);
                                if (!afterSuccess && type == TYPE_DEFAULT) {
                                    loadLatestSetting();
                                }
                            }
                        } catch (JSONException e) {

                        }
                        break;
                    case 0: // HTTP_EVENT_ON_ERROR
                        LOG.E(LOG_TAG, afterSuccess ? "获取配置，设置成功后toUploadSuccessSettingParams -- HTTP_EVENT_ON_ERROR" : "之前有添加日历提醒成功，且未上传成功，此时触发上传---HTTP_EVENT_ON_ERROR");
                        break;
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        // The report is sent only when parameters for this type were stored earlier; without them
        // the pending flag is left unchanged.
        if (TextUtils.isEmpty(PluginRely.getSPString(CalendarHelper.getInsertUploadParamKey(type), ""))) {
            LOG.E(LOG_TAG, afterSuccess ? "获取配置，设置成功后toUploadSuccessSettingParams -- 参数丢失" : "之前有添加日历提醒成功，且未上传成功，此时触发上传---参数丢失");
            if (!afterSuccess && type == TYPE_DEFAULT) {
                loadLatestSetting();//从服务端拉取最新配置
            }
            return;
        }
        // The type is the only entry put in the map before signWithUrl is called and the map is
        // url-encoded into the POST body.
        params.put("type", String.valueOf(type));
        String url = PluginRely.appendURLParam(URL.URL_CALENDAR_REPORT);
        BaseAccountHandler.signWithUrl(url, params);
        try {
            PluginRely.postUrlString(false, url, listener, null, Util.getUrledParamStr(params, ""));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
