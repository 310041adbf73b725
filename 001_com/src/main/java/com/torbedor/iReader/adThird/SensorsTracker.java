/*
 * Builds analytics event payloads and hands them to MineRely.sensorsTrack, then asks
 * SensorsDataAPI to flush. Each tracking method starts from buildBaseProperties, which supplies
 * device identifiers, platform and version fields, and adds its own fields. When the account has
 * no user name, most tracking methods do not send; they copy the payload plus an "eventName" key
 * into the shared static pendingEvents list, and sendPendingEvents replays that list later.
 * Read-duration reports keep one static "last time" per book type as the start of the next
 * interval, and split an interval that crosses the day boundary into two events. Attribution
 * reports run either from a fixed set of delayed main-thread posts or on TaskExecutor.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.util.SensorsDataUtils;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceIdUtil;
import com.torbedor.iReader.app.DeviceInfor;
import identity.ImeiHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.threadpool.TaskExecutor;
import app.antifraud.AntiFraudManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策数据上报的通用接口
 */
public class SensorsTracker
{
    /**
     * Events captured while no user name is set; each entry is the full payload plus an
     * "eventName" key. It is a plain ArrayList shared by every tracking method, and
     * sendPendingEvents mutates its entries in place.
     */
    public static List<JSONObject> pendingEvents = new ArrayList<>();
    
    // 启动类型：热启、冷启
    public static final String START_HOT = "hot";
    public static final String START_COLD = "cold";
    
    // 启动来源：其他、消息推送、链接
    public static final String SOURCE_OTHER = "other";
    public static final String SOURCE_PUSH = "push";
    public static final String SOURCE_LINK = "link";
    
    public static final String TRACK_OTHER = "other";
    
    /**
     * 归因上报场景类型，6 为轮询
     */
    public static final int SCENE_TYPE_1 = 1;
    public static final int SCENE_TYPE_2 = 2;
    public static final int SCENE_TYPE_3 = 3;
    public static final int SCENE_TYPE_4 = 4;
    public static final int SCENE_TYPE_5 = 5;
    /**
     * SCENE_TYPE_6 is the scene scheduleAscribeChecks passes, and it is the only scene that
     * reportAscribeAsync runs on the calling thread instead of TaskExecutor.
     */
    public static final int SCENE_TYPE_6 = 6;
    
    // 上次上报的阅读、TTS、听书时间，作为下次时长计算的起点
    public static long lastReadTime;
    /**
     * A value of zero or less makes trackReadingTime skip its report for that type, so the
     * matching field must be set before the first duration report can be sent.
     */
    public static long lastTtsTime;
    public static long lastListenTime;
    
    public static boolean isColdStartReported;
    
    public static boolean isAppLaunched;
    
    public static String deviceIdCache;
    public static String imeiCache;
    public static String imeiV2Cache;
    public static String oaidCache;
    public static String androidIdCache;
    public static String shumeiIdCache;
    
    public static int unusedCounterX;
    public static int unusedCounterY;
    public static int unusedCounterZ;
    
    /**
     * 神策埋点
     *
     * @param eventName  事件名
     * @param pageType   页面类型
     * @param page       页面名
     * @param windowName 弹窗名
     * @param content    内容名
     * @param button     按钮名
     */
    public static void trackPageEvent(String eventName, String pageType, String page, String windowName, String content, String button)
    {
        // An empty or null event name drops the call before any property lookup is done.
        if (TextUtils.isEmpty(eventName))
        {
            return;
        }
        
        try
        {
            // A fresh object per call, so fields added below never leak into another event.
            JSONObject data = buildBaseProperties();
            
            // Each optional field is added only when non-empty, so an absent value leaves the key
            // out rather than sending an empty string.
            if (!TextUtils.isEmpty(page))
            {
                // 页面名
                data.put("page", page);
            }
            if (!TextUtils.isEmpty(pageType))
            {
                // 页面类型
                data.put("page_type", pageType);
            }
            if (!TextUtils.isEmpty(windowName))
            {
                // 弹窗名
                data.put("window_name", windowName);
            }
            if (!TextUtils.isEmpty(content))
            {
                // 内容名
                data.put("content", content);
            }
            if (!TextUtils.isEmpty(button))
            {
                // 按钮名
                data.put("button", button);
            }
            
            // Example: with no user name, trackPageEvent("e", "p", null, null, null, null) queues
            // {"eventName":"e", base fields…, "page_type":"p"} and returns without a flush.
            if (TextUtils.isEmpty(Account.getInstance().getUserName()))
            {
                JSONObject eventdata = new JSONObject();
                
                eventdata.put("eventName", eventName);
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    eventdata.put(key, data.get(key));
                }
                
                pendingEvents.add(eventdata);
                return;
            }
            
            // With a user name the event goes straight to MineRely.sensorsTrack and is flushed
            // immediately. Any exception in this method is swallowed without logging, and the
            // event is lost.
            MineRely.sensorsTrack(eventName, data);
            flushEvents();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reports a task event in the same way as trackPageEvent: base fields, each non-empty argument
     * under its own key, then queue or send depending on the user name.
     */
    public static void trackTaskEvent(String eventName, String pageType, String position, String taskName, String taskDescribe, String taskStatus, String page) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        try {
            JSONObject data = buildBaseProperties();

            if (!TextUtils.isEmpty(taskName)) {
                data.put("task_name", taskName);//任务名
            }
            if (!TextUtils.isEmpty(taskDescribe)) {
                data.put("task_describe", taskDescribe);//任务描述
            }
            if (!TextUtils.isEmpty(taskStatus)) {
                data.put("task_status", taskStatus);//任务状态
            }

            if (!TextUtils.isEmpty(page))
            {
                data.put("page", page);//页面名
            }
            if (!TextUtils.isEmpty(pageType))
            {
                data.put("page_type", pageType);//页面类型
            }
            if (!TextUtils.isEmpty(position))
            {
                data.put("position", position);//位置名
            }
            // This key is added on every task event as the string "true", even when all optional
            // fields are empty.
            data.put("isNotReplacePage___","true");

            // Same queue-or-send rule as the other tracking methods; the queued copy carries every
            // key above, including the fixed flag.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject eventdata = new JSONObject();

                eventdata.put("eventName", eventName);
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    eventdata.put(key, data.get(key));
                }

                pendingEvents.add(eventdata);
                return;
            }

            MineRely.sensorsTrack(eventName, data);
            flushEvents();
        } catch (Exception e) {
        }
    }


    /**
     * 发送待发送事件列表中事件
     */
    public static void sendPendingEvents()
    {
        // Nothing is flushed when the list is null or empty.
        if (pendingEvents == null || pendingEvents.size() <= 0)
        {
            return;
        }
        
        // Loops by index over the live list, and entries are sent in the order they were queued.
        for (int i = 0; i < pendingEvents.size(); i++)
        {
            try
            {
                // getString throws JSONException when the key is absent; the catch is per entry,
                // so one bad entry does not stop the others.
                String eventName = pendingEvents.get(i).getString("eventName");
                
                // The key is removed so it is not sent as an event property. If the same entry is
                // replayed again, getString finds no key and the catch skips that entry.
                pendingEvents.get(i).remove("eventName");
                
                MineRely.sensorsTrack(eventName, pendingEvents.get(i));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        // Flushes once after the whole batch rather than after each event.
        flushEvents();
    }
    
    /**
     * 获取deviceId
     */
    public static String getDeviceId()
    {
        // Identifier order: encoded IMEI first, then OAID, then Android ID, then a fixed fallback.
        // Example: no IMEI and an OAID of "abc" gives "abc" without encoding; only the IMEI passes
        // through DeviceIdUtil.encode.
        String imei = ImeiHelper.getImei();
        if (!TextUtils.isEmpty(imei))
        {
            return DeviceIdUtil.encode(imei);
        }
        else if (!TextUtils.isEmpty(DeviceInfor.getOaid()))
        {
            return DeviceInfor.getOaid();
        }
        else if (!TextUtils.isEmpty(DeviceInfor.getAndroidId()))
        {
            return DeviceInfor.getAndroidId();
        }
        else
        {
            // Every device with none of the three identifiers reports this same fixed value.
            return "ffffffffffffffffffffffff";
        }
    }
    
    /**
     * 通用事件埋点
     *
     * @param eventName  事件名
     * @param properties 事件属性
     */
    public static void trackEvent(String eventName, JSONObject properties)
    {
        // There is no empty-name check here. A null properties object throws at keys(); the
        // exception is caught and logged, and nothing is sent.
        try
        {
            JSONObject data = buildBaseProperties();
            
            // Caller properties are written after the base fields, so a caller key such as
            // "device_id" replaces the derived value.
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                data.put(key, properties.get(key));
            }
            
            // The queued copy keeps the merged payload, caller properties included.
            if (TextUtils.isEmpty(Account.getInstance().getUserName()))
            {
                JSONObject eventdata = new JSONObject();
                
                eventdata.put("eventName", eventName);
                Iterator<String> iterator1 = data.keys();
                while (iterator1.hasNext())
                {
                    String key1 = iterator1.next();
                    eventdata.put(key1, data.get(key1));
                }
                
                pendingEvents.add(eventdata);
                return;
            }
            
            MineRely.sensorsTrack(eventName, data);
            
            flushEvents();
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }
    
    /**
     * 启动时上报
     *
     * @param startType   启动类型：热启 / 冷启 / 其他
     * @param startSource 来源：消息推送 / 链接 / 其他
     */
    public static void trackAppInit(String startType, String startSource)
    {
        // The event name is always "init_app"; startType and startSource are stored as given,
        // normally the START_ and SOURCE_ constants.
        try
        {
            JSONObject data = buildBaseProperties();
            
            // 启动类型
            data.put("start_type", startType);
            
            // 启动来源
            data.put("start_source", startSource);
            
            // Marks the payload with the tracking type "init", as the duration and attribution
            // reports do with their own values.
            data.put("tracking_type", "init");
            
            if (TextUtils.isEmpty(Account.getInstance().getUserName()))
            {
                JSONObject eventdata = new JSONObject();
                
                eventdata.put("eventName", "init_app");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    eventdata.put(key, data.get(key));
                }
                
                pendingEvents.add(eventdata);
                return;
            }
            
            MineRely.sensorsTrack("init_app", data);
            flushEvents();
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }
    
    /**
     * 上报阅读时长
     *
     * @param endTime  结束时间
     * @param bookType 书籍类型（read / tts / 其他）
     * @param bookId   书籍ID
     * @param bookName 书籍名
     * @param cid      章节ID
     */
    public static void trackReadDuration(long endTime, String bookType, String bookId, String bookName, int cid)
    {
        // Delegates with no plugin name, so no plugin_name or plugin_ver fields are added.
        trackReadingTime(endTime, bookType, bookId, bookName, cid, "", "");
    }
    
    /**
     * 上报阅读时长，可指定插件
     *
     * @param endTime      结束时间
     * @param bookType     书籍类型（read / tts / 其他）
     * @param bookId       书籍ID
     * @param bookName     书籍名
     * @param cid          章节ID
     * @param pluginName   插件名
     * @param rechargeType 未使用
     */
    public static void trackReadingTime(long endTime, String bookType, String bookId, String bookName, int cid, String pluginName, String rechargeType)
    {
        try
        {
            // Picks the interval start by book type. Any type other than "read" or "tts",
            // including null, uses lastListenTime and reports as "listen_time".
            long startTime = 0;
            if (TextUtils.equals(bookType, "read"))
            {
                startTime = lastReadTime;
            }
            else if (TextUtils.equals(bookType, "tts"))
            {
                startTime = lastTtsTime;
            }
            else
            {
                startTime = lastListenTime;
            }
            
            // Returning here leaves the start field unchanged, so the next call measures from the
            // same old start.
            if (startTime <= 0)
            {
                // 无起始时间没法计算阅读时长
                return;
            }
            
            // A chapter id of zero or below also drops the report without moving the start point.
            if (cid <= 0)
            {
                // 章节ID无效
                return;
            }
            
            // Example: start 1_000 and end 61_000 give stay_time 60_000. cid_name is built from
            // the chapter number, not from a looked-up title.
            JSONObject data = buildBaseProperties();
            
            // 阅读开始时间
            data.put("start_time", startTime);
            
            // 阅读结束时间
            data.put("end_time", endTime);
            
            // 阅读时长
            data.put("stay_time", endTime - startTime);
            
            // 书类型
            data.put("book_type", bookType);
            
            // 书ID
            data.put("book_id", bookId);
            
            // 书名称
            data.put("book_name", bookName);
            
            // 章节ID
            data.put("cid", cid);
            
            // 章节名称
            data.put("cid_name", String.format("第%d章", cid));
            
            // 追踪类型
            data.put("tracking_type", "time");
            
            // The listen-and-read flag is set only for "read"; it is "1" only while TTS is playing
            // the same book id.
            if (TextUtils.equals(bookType, "read"))
            {
                // 是否边听边读：TTS正在播放且与阅读的是同一本书
                if (TTSEntryUtils.isTTSPlaying() && TextUtils.equals(bookId, TTSEntryUtils.getBookId()))
                {
                    data.put("is_listen_and_read", "1");
                }
                else
                {
                    data.put("is_listen_and_read", "0");
                }
            }
            
            // Plugin name and version are added only when a plugin name is given.
            if (!TextUtils.isEmpty(pluginName))
            {
                data.put("plugin_name", pluginName);
                data.put("plugin_ver", PluginManager.getPluginVersion(pluginName));
            }

            // While no user name is set, the event is queued rather than sent, and no day split is
            // applied. The queued event keeps the original start and end, and the start point
            // moves on to its end as after a send.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject eventdata = new JSONObject();

                if (TextUtils.equals(bookType, "read")) {
                    eventdata.put("eventName", "read_time");
                    lastReadTime = endTime;
                } else if (TextUtils.equals(bookType, "tts")) {
                    eventdata.put("eventName", "tts_time");
                    lastTtsTime = endTime;
                } else {
                    eventdata.put("eventName", "listen_time");
                    lastListenTime = endTime;
                }
                // The copy is made after the start field moves, but data still holds the original
                // start and end values.
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    eventdata.put(key, data.get(key));
                }

                pendingEvents.add(eventdata);
                return;
            }

            // With getDayBegin() returning D, start S and end E, the first event covers S to D
            // with stay D − S, and the second covers D to E with stay E − D. The two stays sum to
            // E − S. Only one split is made, even if the interval spans more than one day.
            if (DATE.isSameDayOfMillis(startTime, endTime))
            {
                if (TextUtils.equals(bookType, "read"))
                {
                    MineRely.sensorsTrack("read_time", data);
                }
                else if (TextUtils.equals(bookType, "tts"))
                {
                    MineRely.sensorsTrack("tts_time", data);
                }
                else
                {
                    MineRely.sensorsTrack("listen_time", data);
                }
            }
            else
            {
                //跨天上报
                JSONObject data1 = new JSONObject();
                // data1 is a separate copy, so the first part's end_time and stay_time and the
                // second part's start_time and stay_time are held in different objects.
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    data1.put(key, data.get(key));
                }
                //第一天的上报
                data1.put("end_time", DATE.getDayBegin());
                data1.put("stay_time", DATE.getDayBegin() - startTime);
                if (TextUtils.equals(bookType, "read"))
                {
                    MineRely.sensorsTrack("read_time", data1);
                }
                else if (TextUtils.equals(bookType, "tts"))
                {
                    MineRely.sensorsTrack("tts_time", data1);
                }
                else
                {
                    MineRely.sensorsTrack("listen_time", data1);
                }
                //第二天剩余的上报
                data.put("start_time", DATE.getDayBegin());
                data.put("stay_time", endTime - DATE.getDayBegin());
                if (TextUtils.equals(bookType, "read"))
                {
                    MineRely.sensorsTrack("read_time", data);
                }
                else if (TextUtils.equals(bookType, "tts"))
                {
                    MineRely.sensorsTrack("tts_time", data);
                }
                else
                {
                    MineRely.sensorsTrack("listen_time", data);
                }
            }
            
            // One flush covers the one or two events sent above.
            flushEvents();
            
            // The start point moves forward after a send (or a queued event, above). An early
            // return or an exception leaves it unchanged, so the next call measures from the old
            // start again.
            if (TextUtils.equals(bookType, "read"))
            {
                lastReadTime = endTime;
            }
            else if (TextUtils.equals(bookType, "tts"))
            {
                lastTtsTime = endTime;
            }
            else
            {
                lastListenTime = endTime;
            }
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }
    
    /**
     * 投放系统阅读30秒上报
     *
     * @param bookType 书籍类型
     * @param bookId   书籍ID
     * @param bookName 书籍名
     */
    public static void trackToufangRead(String bookType, String bookId, String bookName)
    {
        // This report is never queued and has no empty check; it is sent even without a user name,
        // with whatever arguments are given.
        try
        {
            JSONObject data = buildBaseProperties();
            
            // 书类型
            data.put("book_type", bookType);
            
            // 书ID
            data.put("book_id", bookId);
            
            // 书名称
            data.put("book_name", bookName);
            
            // 追踪类型
            data.put("tracking_type", "toufang");
            
            // The event name is fixed, and the tracking type "toufang" is the same one the
            // attribution report uses.
            MineRely.sensorsTrack("task_toufang_read30s", data);
            
            flushEvents();
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }
    
    /**
     * 弹窗上报
     *
     * @param eventName  事件名
     * @param windowName 弹窗名
     * @param button     按钮名
     */
    public static void trackWindowButton(String eventName, String windowName, String button)
    {
        // Same shape as trackPageEvent, but only the window and button fields are added.
        if (TextUtils.isEmpty(eventName))
        {
            return;
        }
        
        try
        {
            JSONObject data = buildBaseProperties();
            
            if (!TextUtils.isEmpty(windowName))
            {
                // 弹窗名
                data.put("window_name", windowName);
            }
            if (!TextUtils.isEmpty(button))
            {
                // 按钮名
                data.put("button", button);
            }
            
            // Without a user name the event is queued; failures below are swallowed silently.
            if (TextUtils.isEmpty(Account.getInstance().getUserName()))
            {
                JSONObject eventdata = new JSONObject();
                
                eventdata.put("eventName", eventName);
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    eventdata.put(key, data.get(key));
                }
                
                pendingEvents.add(eventdata);
                return;
            }
            
            MineRely.sensorsTrack(eventName, data);
            flushEvents();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Reports a cold start together with environment-check flags passed in as strings. Each flag
     * is stored as given; with org.json, putting a null value removes that key instead of storing
     * it.
     */
    public static void trackColdStart(String eventName, String isexit, String ismodified, String isunpack, String isinjected, String isemulator, String ishooked, String isdump, String isdebug, String isroot, String edvidence)
    {
        if (TextUtils.isEmpty(eventName))
        {
            return;
        }
        
        try
        {
            JSONObject data = buildBaseProperties();
            
            // 启动方式：冷启
            data.put("start_type", "cold");
            
            // 启动时间戳
            data.put("launch_time", System.currentTimeMillis());
            
            // The flags are stored under their own names with no conversion, so the caller decides
            // their format.
            data.put("isexit", isexit);
            
            data.put("ismodified", ismodified);
            
            data.put("isunpack", isunpack);
            
            data.put("isinjected", isinjected);
            
            data.put("isemulator", isemulator);
            
            data.put("isdump", isdump);
            
            data.put("ishooked", ishooked);
            
            data.put("isdebug", isdebug);
            
            data.put("isroot", isroot);
            
            // A null or empty evidence string becomes "", so this key is always present, unlike
            // the flags above.
            data.put("edvidence", TextUtils.isEmpty(edvidence) ? "" : edvidence);
            
            // The cold-start event follows the same queue-or-send rule by user name.
            if (TextUtils.isEmpty(Account.getInstance().getUserName()))
            {
                JSONObject eventdata = new JSONObject();
                
                eventdata.put("eventName", eventName);
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    eventdata.put(key, data.get(key));
                }
                
                pendingEvents.add(eventdata);
                return;
            }
            
            MineRely.sensorsTrack(eventName, data);
            flushEvents();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Asks the SDK to send its buffered events now; most direct-send paths call it right after
     * MineRely.sensorsTrack.
     */
    public static void flushEvents()
    {
        SensorsDataAPI.sharedInstance().flush();
    }
    
    /**
     * 创建公共属性
     */
    private static JSONObject buildBaseProperties()
    {
        // On a JSONException the catch below returns whatever fields were put before the failure,
        // so callers may receive a partial base set.
        JSONObject params = new JSONObject();
        
        try
        {
            // The carrier is read only after the privacy agreement. Once agreed, every call also
            // re-enables screen-orientation tracking on the SDK.
            if (PrivacyDialogHelper.isPrivacyAgreed())
            {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                
                String carrName = SensorsDataUtils.getCarrier(IreaderApplication.getAppContext());
                if (!TextUtils.isEmpty(carrName))
                {
                    params.put("$carrier", carrName);
                }
            }
            
            // Uses the same fallback chain as getDeviceId, so device_id may be an encoded IMEI, an
            // OAID, an Android ID or the fixed fallback.
            params.put("device_id", getDeviceId());
            
            // 平台类型
            params.put("app_platform", "501656");
            
            // 内部版本号
            params.put("inner_version", Device.APP_UPDATE_VERSION);
            
            // 版本编码
            params.put("version_code", String.valueOf(30041056));
            
            // The raw IMEI is never sent; only its DeviceIdUtil form is.
            if (!TextUtils.isEmpty(ImeiHelper.getImei()))
            {
                params.put("imei", DeviceIdUtil.encode(ImeiHelper.getImei()));
            }

            params.put("app_id",DeviceInfor.getApkPackageName());

            // Put unconditionally; an empty value is sent as is, and a null value removes the key
            // under org.json.
            params.put("android_id",DeviceInfor.getAndroidId());

            // OAID is added only when non-empty, unlike android_id.
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                params.put("oaid",DeviceInfor.getOaid());
            }

            params.put("brand",Build.BRAND);

            // The second IMEI gets the same DeviceIdUtil encoding as the first and is added only
            // when present.
            if(!TextUtils.isEmpty(ImeiHelper.getImei2())){
                params.put("imei_v2",DeviceIdUtil.encode(ImeiHelper.getImei2()));
            }

            // The AntiFraudManager box id goes under "shumei_id" only when non-empty.
            String boxId = AntiFraudManager.getBoxId();
            if (!TextUtils.isEmpty(boxId)){
                params.put("shumei_id",boxId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return params;
    }
    /**
     * Every delay is measured from the scheduleAscribeChecks call, not from the previous check,
     * because all posts are made in one loop. Checks run at 10 s, 30 s, 50 s, 70 s, 90 s, 110 s,
     * 15 min and 30 min after the call.
     */
    private static final long[] RETRY_DELAYS = {
            10_000,   // 第1次：10秒
            30_000,   // 第2次：30秒
            50_000,   // 第3次：50秒
            70_000,   // 第4次：70秒
            90_000,   // 第5次：90秒
            110_000,  // 第6次：110秒
            900_000,  // 第7次：15分钟
            1_800_000 // 第8次：30分钟
    };

    /**
     * Bound to the main looper, so posted checks run on the main thread whichever thread schedules
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());




    /**
     * Posts one check per delay, eight in total. Nothing in this class removes them, so a second
     * call adds eight more.
     */
    public static void scheduleAscribeChecks() {
        for (long delay : RETRY_DELAYS) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Runs on the main thread, so buildBaseProperties, the send and the flush for
                    // scene 6 run there too.
                    reportAscribeAsync(SCENE_TYPE_6); // 在主线程执行
                }
            }, delay);
        }
    }



    public static void reportAscribeAsync(int sceneType) {
        // Every scene other than 6 is moved to TaskExecutor; scene 6 runs directly on the caller's
        // thread.
        if(sceneType != SCENE_TYPE_6) {
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    reportAscribe(sceneType);
                }
            });
        }else{
            reportAscribe(sceneType);
        }
    }

    /**
     * With no user name the report is dropped, not queued like the other events, and a later retry
     * from the schedule may send it.
     */
    public static void reportAscribe(int sceneType) {
        try
        {
            if(TextUtils.isEmpty(Account.getInstance().getUserName())){
                return;
            }
            // The launch time and scene type let each attribution report be tied to the run that
            // produced it.
            long launchTime = IreaderApplication.getLaunchTime();

            JSONObject data = buildBaseProperties();

            data.put("scene_type",sceneType);
            data.put("launch_time",launchTime);

            // The error message is added only when PluginRely holds a non-empty one.
            if(!TextUtils.isEmpty(PluginRely.oiadErrMsg)){
                data.put("err_msg",PluginRely.oiadErrMsg);
            }
            // 追踪类型
            data.put("tracking_type", "toufang");

            // Errors in building or sending are logged, and no retry is made beyond the fixed
            // schedule.
            MineRely.sensorsTrack("task_toufang_ascribe", data);

            flushEvents();
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }

    // ---- The book being played, read by the read-duration reports; set by the TTS and audio
    // players.

    public static volatile long startTime;
    /**
     * These fields are volatile, so a write from a player thread is visible to other threads
     * without locking. A read of several of them together is still not atomic.
     */
    public static volatile String bookId = "";
    public static volatile String bookName = "";
    public static volatile int chapterId;
    /** The audio player is paused. */
    public static volatile boolean paused;
    /** The TTS player is paused. */
    public static volatile boolean isPaused;
    /** The page type of the reader now open. */
    public static volatile String readPageType = "";

    /**
     * The time played, reported as read duration.
     */
    public static void trackDuration(long endTime, String bookType, String bookId, String bookName, int cid) {
        // Forwards unchanged, so the same start-field rules, day split and queueing apply as in
        // trackReadDuration.
        trackReadDuration(endTime, bookType, bookId, bookName, cid);
    }

    /**
     * A pop-up window shown or clicked: the page type and page, the window, its content and the
     * button.
     */
    public static void trackWindowEvent(String eventName, String pageType, String page, String windowName,
                                        String content, String button) {
        // Unlike trackPageEvent, every field is put unconditionally. Empty strings are sent, and
        // null values drop the key under org.json.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject data = buildBaseProperties();
            data.put("page_type", pageType);
            data.put("page", page);
            data.put("window_name", windowName);
            data.put("content", content);
            data.put("button", button);
            // This report is neither queued nor flushed, and it is sent even without a user name;
            // it leaves the SDK whenever the next flush happens.
            MineRely.sensorsTrack(eventName, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * A content item shown or clicked: its block, id, name, type, state and reward.
     */
    public static void trackContentEvent(String eventName, String block, String contentId, String contentName,
                                         String contentType, String state, String reward) {
        // An empty event name returns early; every other argument is stored as given.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject data = buildBaseProperties();
            data.put("block", block);
            data.put("content_id", contentId);
            data.put("content_name", contentName);
            data.put("content_type", contentType);
            // The state argument is sent under "content_status", not under a key named after the
            // parameter.
            data.put("content_status", state);
            data.put("reward", reward);
            // As in trackWindowEvent, there is no user-name check and no flush here, and failures
            // are swallowed.
            MineRely.sensorsTrack(eventName, data);
        } catch (Exception ignored) {
        }
    }
}
