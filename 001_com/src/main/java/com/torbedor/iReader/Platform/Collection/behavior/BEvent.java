/*
 * Collects app behavior and ad events and routes them to per-scene queues, to a default queue, or
 * to immediate upload tasks, all run on one background HandlerThread. init must run first: it
 * starts that thread, loads upload settings from preferences, creates the default queue and arms
 * the upload timers. Most public entry points return or drop work until then. Upload timers are
 * Handler messages whose what value is a scene number, so the scene-to-config and scene-to-queue
 * maps are shared between the dispatch paths and handleMessage. exit saves the config map to a
 * file, which init reads back on the next start.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.repair.AdEventConfigs;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientDataTask;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientInfo;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventInfo;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventQueue;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventRecord;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventUploader;
import com.torbedor.iReader.Platform.Collection.behavior.repair.KafkaBehaviorEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealTimeUploader;
import com.torbedor.iReader.Platform.Collection.behavior.repair.SessionEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadSettings;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.event.EventNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为数据采集
 */
public final class BEvent {

    /**
     * 崩溃key标识
     */
    public static final String CRASH_MARK = "crash_mark";
    /**
     * 日志文件路径
     */
    public static String sLogPath;
    /**
     * Handler on the background "MobAnalysis" thread. Every post, postDelayedTask and
     * trigUploadTimer goes through it, and each one does nothing while it is null, that is before
     * init.
     */
    private static Handler uploadHandler;
    /**
     * Main-looper handler. exit uses it for the close event and for stopping the upload thread.
     */
    private static Handler mainHandler;
    /**
     * Set only at the end of a successful init. Many entry points check it and return, so events
     * sent earlier are dropped, not buffered.
     */
    private volatile static boolean initialized = false;
    private static Context appContext;
    private static HandlerThread uploadThread;
    /**
     * Receives the entries sent by eventUc and postUcEvent, and flushes its cache on message 4.
     */
    private static EventCacheManager uploadController;
    private static RealTimeRepairHelper realtimeRepairManager;
    /**
     * Default queue for records whose EventConfig is null, and for page, session, close and
     * background events.
     */
    private static EventQueue eventSender;

    /**
     * Maps a scene number (EventConfig.getScene()) to its config. handleMessage looks up configs
     * here by msg.what, and exit writes this map to configFilePath.
     */
    private static ConcurrentHashMap<Integer, EventConfig> configMap; // eventConfig sence:config
    /**
     * Maps a scene number to the queue made for it. Entries are created lazily by dispatchEvent
     * and by event(topic, eventId, config).
     */
    private static ConcurrentHashMap<Integer, EventQueue> queueMap; // eventQueue sence:queue
    private static String configFilePath;

    private BEvent() {
        // Throws even when reached through reflection, so no instance can exist.
        throw new AssertionError();
    }

    public static void addConfigs(EventConfig config) {
        // Created lazily because it can be called before init, or after loadConfigsFromFile
        // replaced the map.
        if (null == configMap) {
            configMap = new ConcurrentHashMap<>();
        }
        if (config != null) {
            // A second config with the same scene replaces the first one.
            configMap.put(config.getScene(), config);
        }
    }

    public static void addEventQueue(EventConfig config, EventQueue queue) {
        if (null == queueMap) {
            queueMap = new ConcurrentHashMap<>();
        }

        // A null config throws a NullPointerException here; there is no null check, unlike
        // addConfigs.
        queueMap.put(config.getScene(), queue);
    }

    public static void addRealtimeFailedEvent(String sign, Map<String, String> params) {
        LOG.d("realtime2 addRealtimeFailedEvent sRealtimeRepairManager: " + realtimeRepairManager);
        // Before init creates the repair helper, failed realtime events are silently dropped.
        if (realtimeRepairManager != null) {
            realtimeRepairManager.reportEventMap(sign, params);
        }
    }

    public static void addRealtimeFailedEvent(String sign, String params) {
        LOG.d("realtime2 addRealtimeFailedEvent sRealtimeRepairManager: " + realtimeRepairManager);
        if (realtimeRepairManager != null) {
            realtimeRepairManager.reportEvent(sign, params);
        }
    }

    public static void clickEvent(Map<String, String> segmentation, boolean isReal, EventConfig config) {
        // Reported as background events: the event name becomes the topic and eventId stays null.
        // The empty-eventId check therefore does not apply, and isReal picks both the topic and
        // the realtime path.
        if (isReal) {
            event(EventNames.userClick, true, null, segmentation, isReal, config);
        } else {
            event(EventNames.userClickNrt, true, null, segmentation, isReal, config);
        }
    }

    /**
     * 开始时的数据串行
     */
    static void restoreSavedConfigs() {
        // Runs on the upload thread, posted at the end of init, so file reading stays off the
        // caller's thread.
        loadConfigsFromFile();
    }

    @SuppressWarnings("unchecked")
    public static void event(String eventName, String param) {
        // If param parses as a JSON object, it is re-serialized and sent through the four-argument
        // overload with action "event", which becomes an "eventInfo" info event. If it does not
        // parse, or is null, the raw string is wrapped as {"key": param} and goes through the map
        // path.
        try {
            JSONObject object = new JSONObject(param);
            event("event", eventName, object.toString(), false);
        } catch (Throwable e1) {
            ArrayMap<String, String> segmentation = new ArrayMap<>();
            segmentation.put("key", param);
            event(eventName, segmentation);
        }
    }

    /**
     * 广告专用
     *
     * @param segmentation 数据详情
     * @param pluginName   id
     * @param pluginVer    版本号
     * @param config       标识配置
     */
    public static void eventAdEvent(final Map<String, String> segmentation, final String pluginName, final String
            pluginVer, final EventConfig config) {

        post(new Runnable() {
            @Override
            public void run() {
                // With no config, the record gets data type 6 and the ad topic from
                // AdEventConfigs. dispatchEvent then sends it to the default queue, because config
                // is null.
                int type = config == null ? 6 : config.getDataType();
                String topic = config == null ? AdEventConfigs.getInstance().getTopic() : config.getTopic();
                EventRecord record = new EventRecord("", type, topic, segmentation, pluginName, pluginVer);
                // false means the segmentation is a map; the string variant below passes true.
                dispatchEvent(record, config, false);
            }
        });

    }

    public static void eventAdEventWithString(final String segmentation, final String pluginName, final String
            pluginVer, final EventConfig config) {

        post(new Runnable() {
            @Override
            public void run() {
                int type = config == null ? 6 : config.getDataType();
                String topic = config == null ? AdEventConfigs.getInstance().getTopic() : config.getTopic();
                EventRecord record = new EventRecord("", type, topic, segmentation, pluginName, pluginVer);
                // Same as eventAdEvent, except the payload is already a string. isString=true is
                // forwarded to addWithFlush.
                dispatchEvent(record, config, true);
            }
        });

    }

    @Deprecated
    public static void eventObject(String eventId, ArrayMap<String, Object> params) {
        if (!initialized) {
            return;
        }
        // Invalid input is reported through CrashHandler.throwCustomCrash, and the method then
        // returns without queuing anything.
        if (TextUtils.isEmpty(eventId)) {
            CrashHandler.throwCustomCrash(new IllegalArgumentException("eventId Could not be null"));
            return;
        }
        if (params != null) {
            for (String key : params.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    CrashHandler.throwCustomCrash(new IllegalArgumentException("event params key not be null"));
                    return;
                }
            }
        }

        JSONObject data = null;
        String topic = null;
        try {
            JSONObject param = new JSONObject();
            if (params != null) {
                if (!params.isEmpty()) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Entries with an empty key or a null value are skipped, not rejected.
                        if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                            continue;
                        }
                        // A "topic" entry is not sent as a parameter; it chooses the upload topic.
                        // Example: {"topic":"t1","a":"x","n":5} gives topic "t1" and params
                        // {"a":"x"}.
                        if (TextUtils.equals("topic", entry.getKey())) {
                            // topic 此字段存在时 使用该topic
                            topic = (String) entry.getValue();
                            continue;
                        }

                        // Only String, JSONArray and JSONObject values are kept. Numbers, booleans
                        // and other types are dropped silently, as the 5 above is.
                        if (entry.getValue() instanceof String || entry.getValue() instanceof JSONArray
                                || entry.getValue() instanceof JSONObject) {
                            param.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            // The payload is wrapped as {"event_id": eventId, "params": {...}}. If a JSONException
            // occurs, data stays null and the uploader is still posted.
            data = new JSONObject();
            data.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            data.put("params", param);
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            data = null;
        }

        // Sends one immediate upload on the background thread, with no queue and no config.
        RealTimeUploader uploader = new RealTimeUploader(topic, eventId, data);
        LOG.d("post realTime event... ");
        post(uploader);
    }

    @VersionCode(720)
    public static void eventObjectNew(String eventId, HashMap<String, Object> params) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            CrashHandler.throwCustomCrash(new IllegalArgumentException("eventId Could not be null"));
            return;
        }
        if (params != null) {
            for (String key : params.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    CrashHandler.throwCustomCrash(new IllegalArgumentException("event params key not be null"));
                    return;
                }
            }
        }

        // Filters exactly like eventObject, but passes the flat params object to the uploader
        // without the event_id wrapper. The trailing true selects a separate constructor.
        JSONObject param = null;
        String topic = null;
        try {
            param = new JSONObject();
            if (params != null) {
                if (!params.isEmpty()) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                            continue;
                        }
                        if (TextUtils.equals("topic", entry.getKey())) {
                            // topic 此字段存在时 使用该topic
                            topic = (String) entry.getValue();
                            continue;
                        }

                        if (entry.getValue() instanceof String || entry.getValue() instanceof JSONArray
                                || entry.getValue() instanceof JSONObject) {
                            param.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            param = null;
        }

        RealTimeUploader uploader = new RealTimeUploader(topic, eventId, param, true);
        LOG.d("post realTime event... ");
        post(uploader);
    }

    public static void eventUc(Map<String, String> segmentation) {
        if (!initialized) {
            return;
        }
        // Runs on the caller's thread, unlike postUcEvent, which posts to the upload thread.
        uploadController.reportEvent(segmentation);
    }

    public static void exit(final int type) {
        LOG.d("exit...");
        if (null != configMap) {
            try {
                // Scene 5 (the realtime-repair scene) is removed before saving, so it is not
                // brought back by loadConfigsFromFile on the next start.
                configMap.remove(5);
                // Java serialization of the whole scene map. Any failure, including a missing
                // path, is only printed, and shutdown continues.
                ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(configFilePath));
                output.writeObject(configMap);
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Type 1 writes the close event right away on the caller's thread. Other types queue it at
        // the front of the main looper, so it still runs before the thread-stop runnable that
        // quitUploadThread posts afterwards.
        if (type == 1) {
            postAppCloseEvent(type);
        } else {
            if (mainHandler != null) {
                mainHandler.postAtFrontOfQueue(new Runnable() {

                    @Override
                    public void run() {
                        postAppCloseEvent(type);
                    }
                });
            }
        }

        // The upload thread is stopped through mainHandler after the close event, and is not
        // started again in this class: later posts reach a handler whose looper has quit.
        quitUploadThread();
    }

    public static Context getAppContext() {
        // Falls back to APP's context if this is called before init, or in a process where init
        // returned early.
        if (appContext == null) {
            appContext = APP.getAppContext();
        }
        return appContext;
    }

    public static synchronized void init(Context context) {
        LOG.d("realtime2 bevent init context：" + context + " init: " + initialized);
        // The method is synchronized and checks this flag, so only the first successful call sets
        // up the thread and handlers.
        if (context == null || initialized) {
            return;
        }
        // 判断进程
        try {
            ActivityManager am = (ActivityManager) IreaderApplication.getInstance().getSystemService(Context
                    .ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            String packageName = IreaderApplication.getInstance().getPackageName();
            int pid = android.os.Process.myPid();
            // Stops init in any process whose name is neither the package name nor package +
            // ":nocket". initialized stays false there, so collection stays off in that process.
            // If the lookup throws, init goes on.
            for (ActivityManager.RunningAppProcessInfo runningInfo : runningApps) {
                if (runningInfo.pid == pid && !runningInfo.processName.equals(packageName)
                        && !runningInfo.processName.equals(packageName + ":nocket")) {
                    LOG.d("not UI or nocket process...");
                    return;
                }
            }

        } catch (Throwable e1) {
            LOG.e(" get process info::", e1);
        }

        LOG.d("init...");
        appContext = context.getApplicationContext();
        // Background priority, so uploads and file writes do not compete with the UI thread.
        uploadThread = new HandlerThread("MobAnalysis", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (!UploadSettings.isDebug) {
            // Outside debug mode, this thread is registered with CrashHandler's wrapIgnoreThread
            // before it starts.
            CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        }
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                EventConfig config = null;
                // msg.what is a scene number from trigUploadTimer: 1 is the default timer, and the
                // others are looked up in configMap. For timer cases, arg1 == 1 means "reschedule
                // after uploading", which keeps the timer repeating.
                switch (msg.what) {
                // Realtime-repair scene: one upload with the saved config, and no rescheduling.
                case 5:
                    if (configMap != null) {
                        config = configMap.get(msg.what);
                    }
                    LOG.d("realtime2 bevent SCENE_REALTIME_REPAIR realtimeConfig: " + config);
                    // Every upload case runs only when the device filter passes. The reschedule
                    // steps still run when it fails, so the timer chain continues.
                    if (ClientInfo.matchesDeviceFilter()) {
                        // 是否上传成功未在此处管
                        post(new EventUploader(config));
                    }
                    break;
                case 1:
                    LOG.d("upload timer...");
                    if (ClientInfo.matchesDeviceFilter()) {
                        post(new EventUploader());
                    }

                    if (msg.arg1 == 1) {
                        // Repeats every uploadTimerMillis. A stored value of 0 is changed to 15 *
                        // 60 * 1000 = 900000 ms, because sendMessageDelayed with 0 would fire
                        // again at once and keep the thread busy.
                        if (UploadSettings.uploadTimerMillis == 0) {
                            UploadSettings.uploadTimerMillis = 15 * 60 * 1000;
                        }
                        trigUploadTimer(UploadSettings.uploadTimerMillis, 1);
                    }
                    break;
                case 2:
                    // Scene 2 repeats every 300000 ms (5 minutes) unless its config gives
                    // getDelayTime().
                    long delay = 5 * 60 * 1000l;
                    if (configMap != null) {
                        config = configMap.get(msg.what);
                    }

                    if (ClientInfo.matchesDeviceFilter()) {
                        post(new EventUploader(config));
                    }

                    if (msg.arg1 == 1) {
                        if (config != null) {
                            delay = config.getDelayTime();
                        }
                        trigUploadTimer(delay, 1, config);
                    }
                    break;
                // Scene 3 uploads once per message, and is never rescheduled here.
                case 3:
                    if (configMap != null) {
                        config = configMap.get(msg.what);
                    }
                    if (ClientInfo.matchesDeviceFilter()) {
                        post(new EventUploader(config));
                    }
                    break;
                // Scene 4 flushes the cache of uploadController instead of posting an
                // EventUploader.
                case 4:
                    if (ClientInfo.matchesDeviceFilter()) {
                        if (uploadController != null) {
                            uploadController.uploadCache();
                        }
                    }
                    break;
                // Ad scenes share one handler. They repeat like the default timer, but pass their
                // config so the next message keeps the same what value.
                case 6:
                case 7:
                case 8:
                    boolean allowUpload = ClientInfo.matchesDeviceFilter();
                    LOG.D("AdEventUtil", "deal with upload ad event message... allowUpload: " + allowUpload +
                            " curNetType " + Device.getNetType());
                    if (configMap != null) {
                        config = configMap.get(msg.what);
                    }
                    if (allowUpload) {
                        post(new EventUploader(config));
                    }
                    if (msg.arg1 == 1) {
                        if (UploadSettings.uploadTimerMillis == 0) {
                            UploadSettings.uploadTimerMillis = 15 * 60 * 1000;
                        }
                        trigUploadTimer(UploadSettings.uploadTimerMillis, 1, config);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
        eventSender = new EventQueue();

        try {
            // If getExternalCacheDir() returns null, getAbsolutePath() on the next line throws,
            // and control moves to the internal cache fallback below.
            sLogPath = getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis";
            configFilePath = APP.getAppContext().getExternalCacheDir().getAbsolutePath() + "/" + "configs";
        } catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            // The fallback sets only sLogPath. If this also fails, init returns with initialized
            // still false.
            try {
                sLogPath = getAppContext().getCacheDir() + File.separator + ".mob_analysis";
            } catch (Exception excp) {
                LOG.e("getCacheDir fail", e);
                // 备用方案走不通 无法兼容性无法采集数据
                return;
            }
        }
        FILE.createDir(sLogPath);

        // Loads the upload settings persisted by updateConfig, with these defaults: network "-1",
        // 300 * 1024 = 307200 single upload size, interval 100, 30 days kept, and a 900000 ms
        // timer.
        UploadSettings.allowNetworkType = SPHelperTemp.getInstance().getString("allownetworktype", "-1");
        UploadSettings.singleUploadSize = SPHelperTemp.getInstance().getLong("singleuploadsize", 300 * 1024L);
        UploadSettings.uploadIntervalTime = SPHelperTemp.getInstance().getInt("uploadintervaltime", 100);
        UploadSettings.reserveDays = SPHelperTemp.getInstance().getInt("reservedays", 30);
        UploadSettings.uploadTimerMillis = SPHelperTemp.getInstance().getLong("uploadtimermillis", 15 * 60 * 1000l);

        // Set after the settings are loaded, and before the controller and repair helper are
        // created.
        initialized = true;

        uploadController = new EventCacheManager();
        LOG.d("realtime2 bevent init");
        realtimeRepairManager = new RealTimeRepairHelper();

        // The session event and the first default upload are queued right away. trigUploadTimer(0,
        // 1) sends what=1 with arg1=1, which starts the repeating default timer.
        postSessionEvent();
        trigUploadTimer(0, 1);
        EventConfig config;
        // The handler was just created, so no ad messages are pending. The ad config from
        // createAdConfig is registered here and its repeating timer starts at once.
        if (uploadHandler != null && !uploadHandler.hasMessages(6)) { // 未启动广告配置
            config = AdEventConfigs.getInstance().createAdConfig();
            addConfigs(config);
            trigUploadTimer(0, 1, config);
        } else if (uploadHandler != null && !uploadHandler.hasMessages(7)) {
            config = AdEventConfigs.getInstance().createAdAbConfig();
            addConfigs(config);
            trigUploadTimer(0, 1, config);
        }
        // Posted last, so saved configs are read on the upload thread after the session event and
        // the first timer messages already queued.
        uploadHandler.post(new Runnable() {

            @Override
            public void run() {
                restoreSavedConfigs();
            }
        });
    }

    private static void quitUploadThread() {
        LOG.d("Call destroy()");
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (uploadThread != null) {
                        // Before API 18 only quit() exists, which drops every pending message.
                        // quitSafely() still delivers the messages that are already due.
                        if (Build.VERSION.SDK_INT >= 18) {
                            try {
                                uploadThread.quitSafely();
                            } catch (Throwable e) {
                                LOG.e("quitSafely：", e);
                            }
                        } else {
                            uploadThread.quit();
                        }
                    }
                }
            });
        }
    }

    private static void dispatchEvent(EventRecord record, EventConfig config, boolean isString) {
        if (config != null) {
            // Creates the scene's log directory before the queue can write to it.
            if (!TextUtils.isEmpty(config.getLogPath())) {
                FILE.createDir(config.getLogPath());
            }

            if (null == configMap) {
                configMap = new ConcurrentHashMap<>();
            }
            if (null == queueMap) {
                queueMap = new ConcurrentHashMap<>();
            }

            // One queue per scene, kept in queueMap. The config is put again on each call, so the
            // newest config object for a scene is the one handleMessage uses.
            EventQueue eventQueue = queueMap.get(config.getScene());
            if (eventQueue == null) {
                eventQueue = new EventQueue(config);
                addEventQueue(config, eventQueue);
            }
            configMap.put(config.getScene(), config);
            // Unlike event(topic, eventId, config), ad records go through addWithFlush, and
            // isString tells the queue the payload type.
            eventQueue.addWithFlush(record, isString);
            // Starts the scene's repeating upload timer only when no message for that scene is
            // pending, so repeated events do not start extra timer chains.
            if (!uploadHandler.hasMessages(config.getScene())) {
                trigUploadTimer(0, 1, config);
            }
        } else {
            // With no config, the record goes to the default queue, which the what=1 timer
            // uploads.
            eventSender.add(record);
        }
    }

    @SuppressWarnings("unchecked")
    private static void loadConfigsFromFile() {
        try {
            // With no saved file, configMap keeps whatever init already put into it.
            if (!FILE.isExist(configFilePath)) {
                return;
            }
            ObjectInputStream input = openConfigInput(new FileInputStream(configFilePath));
            // The read map replaces configMap completely. Entries added before this runs stay only
            // if the file also holds them.
            configMap = (ConcurrentHashMap<Integer, EventConfig>) input.readObject();
            input.close();
            if (configMap != null) {
                for (EventConfig config : configMap.values()) {
                    // Only configs flagged runOnAppStart get their log directory and an immediate
                    // repeating timer. The others are restored only for lookup by handleMessage.
                    if (config != null && config.runOnAppStart()) {
                        FILE.createDir(config.getLogPath());
                        if (null == configMap) {
                            configMap = new ConcurrentHashMap<>();
                        }
                        configMap.put(config.getScene(), config);
                        trigUploadTimer(0, 1, config);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private static ObjectInputStream openConfigInput(InputStream in) throws IOException {
        // Takes the package of EventConfig with its trailing dot, e.g.
        // "com.torbedor.iReader.Platform.Collection.behavior.repair.".
        final String configPackage = EventConfig.class.getName().substring(0,
                EventConfig.class.getName().lastIndexOf('.') + 1);
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> clazz = super.resolveClass(desc);
                Class<?> type = clazz;
                // Array types are checked by their element type, so a String[] is judged as
                // java.lang.String.
                while (type.isArray()) {
                    type = type.getComponentType();
                }
                String name = type.getName();
                // Classes are accepted only if they are primitives, or come from java.lang,
                // java.util (including java.util.concurrent, which the ConcurrentHashMap needs) or
                // the EventConfig package. Any other class ends the read with an
                // InvalidClassException.
                if (type.isPrimitive() || name.startsWith("java.lang.") || name.startsWith("java.util.")
                        || name.startsWith(configPackage)) {
                    return clazz;
                }
                throw new java.io.InvalidClassException(desc.getName(), "Unexpected class in configs");
            }
        };
    }

    private static void postAppCloseEvent(int type) {
        Map<String, String> map = new ArrayMap<>();
        // The exit type is stored as a string, e.g. 1 becomes "1".
        map.put("type", "" + type);
        EventInfo eventInfo = new EventInfo("eventInfo", "app_close", map);
        // 对于关闭、后台常驻这样的数据这里立即写入本地
        eventSender.addWithFlush(eventInfo, true);
    }

    public static void onActivityCreate(Activity ac) {
        if (ac == null) {
            LOG.d("activity Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }

        Map<String, String> map = new ArrayMap<>();
        map.put("lifeCycle", "onActivityCreate");
        // Page events use topic "pageInfo", the activity's class name as eventId, and the
        // lifecycle step as the only parameter.
        postEvent("pageInfo", ac.getClass().getName(), map);
    }

    public static void onActivityPause(Activity ac) {
        if (ac == null) {
            LOG.d("activity Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("lifeCycle", "onActivityPause");
        postEvent("pageInfo", ac.getClass().getName(), map);
    }

    public static void onActivityResume(Activity ac) {
        if (ac == null) {
            LOG.d("activity Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }

        Map<String, String> map = new ArrayMap<>();
        map.put("lifeCycle", "onActivityResume");
        postEvent("pageInfo", ac.getClass().getName(), map);
    }

    public static void onApplicationBackgroud() {
        Map<String, String> map = new ArrayMap<>();
        // Like the close event, this is written to the default queue right away on the caller's
        // thread, with flush forced. It has no initialized check.
        EventInfo eventInfo = new EventInfo("eventInfo", "app_backgroud", map);
        eventSender.addWithFlush(eventInfo, true);
    }

    public static void onFragmentCreate(Fragment fragment) {
        if (fragment == null) {
            LOG.d("fragment Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }
        // Errors while building or posting a fragment event are swallowed, so a failure here never
        // reaches the fragment's lifecycle callback.
        try {
            Map<String, String> map = new ArrayMap<>();
            map.put("lifeCycle", "onFragmentCreate");
            postEvent("pageInfo", fragment.getClass().getName(), map);
        } catch (Throwable e) {

        }
    }

    public static void onFragmentPause(Fragment fragment) {
        if (fragment == null) {
            LOG.d("fragment Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }
        try {
            Map<String, String> map = new ArrayMap<>();
            map.put("lifeCycle", "onFragmentPause");
            postEvent("pageInfo", fragment.getClass().getName(), map);
        } catch (Throwable e) {

        }
    }

    public static void onFragmentResume(Fragment fragment) {
        if (fragment == null) {
            LOG.d("fragment Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }
        try {
            Map<String, String> map = new ArrayMap<>();
            map.put("lifeCycle", "onFragmentResume");
            postEvent("pageInfo", fragment.getClass().getName(), map);
        } catch (Exception e) {

        }
    }

    public static void onPageEnd(View v) {
        if (v == null) {
            LOG.d("view Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("lifeCycle", "onPageEnd");
        postEvent("pageInfo", v.getClass().getName(), map);
    }

    public static void onPageStart(View v) {
        if (v == null) {
            LOG.d("view Could not be null ");
            return;
        }

        if (!initialized) {
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("lifeCycle", "onPageStart");
        postEvent("pageInfo", v.getClass().getName(), map);
    }

    protected static void postDelayedTask(Runnable r, long delayTime) {
        // Dropped silently before init, like post.
        if (uploadHandler != null) {
            uploadHandler.postDelayed(r, delayTime);
        }
    }

    public static void post(Runnable r) {

        if (uploadHandler != null) {
            uploadHandler.post(r);
        }
    }

    public static void postClientData() {
        // Compares the stored client-data sign with the current one, and reads a stored flag and a
        // counter.
        String oldSign = SPHelperTemp.getInstance().getString("clientdatasign", "");
        String curSign = ClientInfo.getClientDataSign(appContext);
        boolean oldType = SPHelperTemp.getInstance().getBoolean("imei_key", false);
        int oldcount = SPHelperTemp.getInstance().getInt("imei_count_key", 0);
        // Posts ClientDataTask when the sign changed, or while "imei_key" is false and the count
        // is at most 3. Example: same sign, flag false, count 2 posts; count 4 does not.
        if (!TextUtils.equals(oldSign, curSign) || (!oldType && oldcount <= 3)) {
            LOG.d("postClientData...");
            post(new ClientDataTask());
        }
    }

    public static void postEvent(final String topic, final String eventId, final Map<String, String> segmentation) {
        post(new Runnable() {
            @Override
            public void run() {
                // Built on the upload thread, so EventInfo construction and the queue add stay off
                // the caller's thread. The queue is written without a forced flush.
                EventInfo eventInfo = new EventInfo(topic, eventId, segmentation);
                eventSender.add(eventInfo);
            }
        });
    }

    public static void postUcEvent(final KafkaBehaviorEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                uploadController.enqueue(event);
            }
        });
    }

    public static void pushEvent(Map<String, String> segmentation) {
        // A realtime background event: the push event name is the topic, and there is no eventId
        // and no config.
        event(EventNames.userRashPush, true, null, segmentation, true, null);
    }

    protected static void postInfoEvent(final String topic, final String eventId, final String e) {

        post(new Runnable() {
            @Override
            public void run() {
                EventInfo eventInfo = new EventInfo(topic, eventId, e);
                eventSender.add(eventInfo);
            }
        });
    }

    /**
     * 提交打开session事件
     */
    private static void postSessionEvent() {
        post(new Runnable() {
            @Override
            public void run() {
                LOG.d("postSessionEvent...");
                // Queued after init has created eventSender. The session record is the first item
                // init adds to the default queue.
                eventSender.add(new SessionEvent());
            }
        });
    }

    /**
     * 开启调试模式
     *
     * @param state true 时开启
     */
    public static void setDebugEnabled(boolean state) {
        try {
            // Only true is stored. Passing false leaves an enabled debug mode on.
            if (state) {
                UploadSettings.isDebug = state;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    public static void showEvent(Map<String, String> segmentation, boolean isReal, EventConfig config) {
        if (isReal) {
            event(EventNames.userShownRt, true, null, segmentation, isReal, config);
        } else {
            event(EventNames.userShown, true, null, segmentation, isReal, config);
        }
    }

    /**
     * 延时触发上传消息，config 为空时使用默认场景
     *
     * @param timerInMillis 延时毫秒数
     */
    public static void trigUploadTimer(long timerInMillis, int flag, EventConfig config) {

        // Message.obtain reuses a pooled Message. what is the config's scene, or 1 for the default
        // timer. flag goes in arg1, and handleMessage treats 1 as "repeat".
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.arg1 = flag;
            if (config != null) {
                msg.what = config.getScene();
            } else {
                msg.what = 1;
            }

            uploadHandler.sendMessageDelayed(msg, timerInMillis);
        }
    }

    public static void trigUploadTimer(long timerInMillis, int flag) {
        trigUploadTimer(timerInMillis, flag, null);
    }

    /**
     * 更新上传参数
     */
    public static void updateConfig(long singleUploadSize, int reserveDays, int uploadIntervalTime, String
            allowNetworkType, long timer) {

        // These values are only persisted. The UploadSettings fields used at runtime are read from
        // preferences in init, so they change at the next init.
        SPHelperTemp.getInstance().setLong("singleuploadsize", singleUploadSize);
        SPHelperTemp.getInstance().setLong("uploadtimermillis", timer);
        SPHelperTemp.getInstance().setInt("uploadintervaltime", uploadIntervalTime);
        SPHelperTemp.getInstance().setString("allownetworktype", allowNetworkType);
        SPHelperTemp.getInstance().setInt("reservedays", reserveDays);
    }

    /**
     * @param topic         上报的topic
     * @param isBackground  是否是后台任务
     * @param eventId       事件id
     * @param segmentation  其他配置信息
     * @param realTime      是否实时上传
     * @param eventConfig   上传配置
     * @param forceFlush    是否立即写入
     */
    public static void event(String topic, boolean isBackground, String eventId,
                             Map<String, String> segmentation, boolean realTime, EventConfig eventConfig,
                             boolean forceFlush) {
        if (!initialized) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topic", topic);
            jsonObject.put("isNew", isBackground);
            jsonObject.put("eventId", eventId);
            jsonObject.put("segmentation", segmentation);
            jsonObject.put("realTime", realTime);
            jsonObject.put("config", eventConfig != null ? eventConfig.getParamData() : null);
            jsonObject.put("forceFlush", forceFlush);
        } catch (Exception e) {

        }
        // An empty eventId is rejected only for foreground events. Background events are named by
        // their topic instead.
        if (TextUtils.isEmpty(eventId) && !isBackground) {
            CrashHandler.throwCustomCrash(new IllegalArgumentException("eventId Could not be null"));
            return;
        }
        if (segmentation != null) {
            for (String key : segmentation.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    CrashHandler.throwCustomCrash(new IllegalArgumentException("event params key not be null"));
                    return;
                }
            }
        }
        // Realtime events skip the queues and go out as one upload task. Background ones are keyed
        // by topic, foreground ones by eventId, and the config is attached to the uploader.
        if (realTime) {
            RealTimeUploader uploader;
            if (!isBackground) {
                uploader = new RealTimeUploader(eventId, segmentation);
            } else {
                uploader = new RealTimeUploader(topic, segmentation, true);
            }
            uploader.setConfig(eventConfig);
            LOG.d("post realTime event... ");
            post(uploader);
        } else {
            // A "crash_mark" of "true" is removed from the caller's map, and the event is added to
            // the default queue on the calling thread instead of being posted. This way it is
            // recorded even if the upload thread will not run again.
            if (segmentation != null && segmentation.containsKey(CRASH_MARK) && segmentation.get(CRASH_MARK).equals("true")) {
                segmentation.remove(CRASH_MARK);
                EventInfo eventInfo = new EventInfo("eventInfo", eventId, segmentation);
                eventSender.add(eventInfo);
            } else {
                if (isBackground) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Background records get data type 2. forceFlush controls whether the
                            // queue writes at once. This is the only non-realtime path here that
                            // uses the forceFlush argument.
                            eventSender.addWithFlush(new EventRecord("", 2, topic, segmentation), forceFlush);
                        }
                    });
                } else {
                    postEvent("eventInfo", eventId, segmentation);
                }
            }
        }
    }

    /**
     * @param topic       上报的topic
     * @param eventId     事件id
     * @param eventConfig 上传配置
     */
    public static void event(String topic, String eventId, EventConfig eventConfig) {
        post(new Runnable() {
            @Override
            public void run() {
                // With no config the record gets data type 2 and goes to the default queue. With a
                // config, it follows the same scene registration as dispatchEvent, but uses add
                // without a forced flush.
                int type = eventConfig == null ? 2 : eventConfig.getDataType();
                EventRecord record = new EventRecord("", type, topic, eventId);
                if (eventConfig != null) {
                    if (!TextUtils.isEmpty(eventConfig.getLogPath())) {
                        FILE.createDir(eventConfig.getLogPath());
                    }

                    if (null == configMap) {
                        configMap = new ConcurrentHashMap<>();
                    }
                    if (null == queueMap) {
                        queueMap = new ConcurrentHashMap<>();
                    }

                    EventQueue eventQueue = queueMap.get(eventConfig.getScene());
                    if (eventQueue == null) {
                        eventQueue = new EventQueue(eventConfig);
                        addEventQueue(eventConfig, eventQueue);
                    }
                    configMap.put(eventConfig.getScene(), eventConfig);
                    eventQueue.add(record);
                    if (!uploadHandler.hasMessages(eventConfig.getScene())) {
                        trigUploadTimer(0, 1, eventConfig);
                    }
                } else {
                    eventSender.add(record);
                }
            }
        });
    }

    public static void event(String eventId) {
        // The literal null picks the ArrayMap overload, the most specific applicable one, which
        // leads to the seven-argument event with realTime=false.
        event(eventId, null, false);
    }

    public static void event(String eventId, boolean forceFlush) {
        event(eventId, null, forceFlush);
    }

    public static void event(String eventId, int value) {
        ArrayMap<String, String> segmentation = new ArrayMap<>();
        // The number is sent as a string under "key", e.g. 3 becomes {"key":"3"}.
        segmentation.put("key", String.valueOf(value));
        event(eventId, segmentation);
    }

    public static void event(String eventId, ArrayMap<String, String> segmentation) {
        event(eventId, segmentation, false);
    }

    public static void event(String eventId, ArrayMap<String, String> segmentation, boolean forceFlush) {
        // The forceFlush argument is passed as realTime, so true sends a RealTimeUploader instead
        // of queuing the event.
        event(null, false, eventId, segmentation, forceFlush, null);
    }

    @SuppressWarnings("unchecked")
    public static void event(String eventId, HashMap<String, String> segmentation) {
        // A HashMap cannot match the ArrayMap overload, so this calls the Map overload below,
        // where forceFlush=false queues the event through postEvent.
        event(eventId, segmentation, false);
    }

    public static void event(String eventId, Map<String, String> segmentation, boolean forceFlush) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            CrashHandler.throwCustomCrash(new IllegalArgumentException("eventId Could not be null"));
            return;
        }
        if (segmentation != null) {
            for (String key : segmentation.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    CrashHandler.throwCustomCrash(new IllegalArgumentException("event params key not be null"));
                    return;
                }
            }
        }
        // Here forceFlush means realtime upload, as in the overload above. It is not the queue's
        // flush flag.
        if (forceFlush) {
            RealTimeUploader uploader = new RealTimeUploader(eventId, segmentation);

            LOG.d("post realTime event... ");
            post(uploader);
        } else {
            if (segmentation != null && segmentation.containsKey(CRASH_MARK) && segmentation.get(CRASH_MARK).equals("true")) {
                segmentation.remove(CRASH_MARK);
                EventInfo eventInfo = new EventInfo("eventInfo", eventId, segmentation);
                eventSender.add(eventInfo);
            } else {
                postEvent("eventInfo", eventId, segmentation);
            }
        }
    }

    public static void event(String actionname, String eventId, String segmentation, boolean forceFlush) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            CrashHandler.throwCustomCrash(new IllegalArgumentException("eventId Could not be null"));
            return;
        }
        // A null payload is rejected, and an empty string is allowed.
        if (segmentation == null) {
            CrashHandler.throwCustomCrash(new IllegalArgumentException("param Could not be null"));
            return;
        }

        if (forceFlush) {
            RealTimeUploader uploader = new RealTimeUploader(eventId, segmentation);
            LOG.d("post realTime event... ");
            post(uploader);
        } else {
            // Only "event" and "page" are routed, to "eventInfo" and "pageInfo" topics. Any other
            // action name drops the event when forceFlush is false.
            if (TextUtils.equals("event", actionname)) {
                postInfoEvent("eventInfo", eventId, segmentation);
            } else if (TextUtils.equals("page", actionname)) {
                postInfoEvent("pageInfo", eventId, segmentation);
            }
        }
    }

    public static void event(String actionName, boolean isBackground, String actionId, Map<String, String>
            segmentation, boolean realTime, EventConfig eventConfig) {
        // Same as the seven-argument form, with forceFlush=false.
        event(actionName, isBackground, actionId, segmentation, realTime, eventConfig, false);
    }
}
