/*
 * Keeps an in-memory queue of timed gold tasks, one linked chain per time type, and syncs it with
 * the server, a local task database and cached settings. pullCfgAndSave fetches the configuration,
 * and handleConfigResponse turns it into chains, leaves out tasks the database marks completed,
 * and stores the raw JSON with a timestamp. On network failure, or once a day through
 * tryResetTaskQueue, resetTaskQueue replays that cached JSON if it is under 48 hours old. saveTask
 * records a finished task and moves the chain head forward, and pushTask uploads unpushed records
 * batch after batch. One shared instance comes from getInstance, and the pushing flag keeps
 * uploads from overlapping.
 */
package com.torbedor.iReader.task.gold.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import app.antifraud.AntiFraudManager;
import app.gold.db.GoldTaskDb;
import app.push.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldHelper implements IGoldSupport {

    /**
     * The same "1" and "2" codes that getTypeName labels for the debug report.
     */
    public static final String             GOLDTIMING_TYPE_NORMAL = "1";
    public static final String             GOLDTIMING_TYPE_VOICE  = "2";
    private static final String            TAG                    = "Timing_GoldHelper";
    /**缓存配置的有效期，48小时*/
    private static       int               resetIntervalMs        = 48 * 60 * 60 * 1000;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GoldHelper     instance;
    /**
     * Set before an upload starts; cleared when there is nothing to send, when the query fails, or
     * when the HTTP response or network error arrives.
     */
    private volatile     boolean           pushing;
    /**
     * Maps each timeType to the head of its task chain. It is a concurrent map because getCurTask
     * reads it without the lock that writers hold.
     */
    private Map<String,GoldTask>  taskCache;
    /**
     * 广告赠书配置信息
     */
    public static GiftWinConfig giftWinConfig;
    
    private GoldHelper() {
        taskCache = new ConcurrentHashMap<>();
    }

    /**
     * Sends a coin_debug event only for the channels that isReportEnabled accepts; any exception
     * is printed and swallowed.
     */
    private void reportDebug(String bookId, String action, String result, String mession){
        if (!isReportEnabled()){
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("book_id", bookId);
            object.put("action", action);
            object.put("result", result);
            object.put("mession", mession);
            SensorsDataHelper.trackWithPageCheck("coin_debug", object);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * type must be non-null; any value other than "1" or "2" gets the fallback label.
     */
    private String getTypeName(String type){
        if(type.equalsIgnoreCase("1")){
            return "阅读时长";
        }
        if(type.equalsIgnoreCase("2")){
            return "听书时长";
        }
        return "未知";
    }

    private boolean isReportEnabled(){
        // Tests Device.CHANNEL_ID against a fixed comma-joined channel list using String.contains.
        return  ("124001,124006,124008,124010,124275,124297,124009,124291,124293").contains(Device.CHANNEL_ID);
    }
    
    public static GoldHelper getInstance() {
        if (instance == null) {
            synchronized (GoldHelper.class) {
                if (instance == null) {
                    instance = new GoldHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化广告赠送配置
     */
    public static void parseGiftWinConfig(JSONObject jsonObject) {
        // 解析广告赠送配置
        if (jsonObject != null && jsonObject.has("giftWinConf")) {
            final JSONArray giftArr = jsonObject.optJSONArray("giftWinConf");
            // Only the first array entry is used.
            if (giftArr != null && giftArr.length() > 0) {
                JSONObject itemGift = giftArr.optJSONObject(0);
                //如果数据都不存在，就不用初始化该配置数据
                if (itemGift == null || TextUtils.isEmpty(itemGift.optString("id"))) {
                    return;
                }
                GiftWinConfig config = new GiftWinConfig(itemGift);
                //只解析 type = 1 类型的
                if (config.getType() == 1) {
                    giftWinConfig = config;
                }
            }
        }
    }

    /**
     * 获取一个有效的任务
     */
    @Override
    public GoldTask getCurTask(String type){
        return taskCache.get(type);
    }

    /**
     * 处理加载回来的数据，存储到内存和本地
     * */
    private synchronized void handleConfigResponse(String configJson, boolean saveCache){
        if (TextUtils.isEmpty(configJson)){
            if (saveCache){
                reportDebug(null, "请求任务","失败", null);
            }
            return;
        }
        try {
            JSONObject obj0 = new JSONObject(configJson);
            // The queue is cleared only for code 0; any other code keeps the existing chains.
            if (obj0.optInt("code") == 0) {
                taskCache.clear();
                if (saveCache){
                    SPHelper.getInstance().setString("key_gold_cfg", configJson);
                    // resetTaskQueue uses this timestamp to judge how old the cache is.
                    SPHelper.getInstance().setLong("key_gold_cfg_ts", Util.getServerTimeOrPhoneTime());
                    reportDebug(null, "请求任务","成功", null);
                }
            }else {
                if (saveCache){
                    reportDebug(null, "请求任务","失败", null);
                }
                return;
            }
            final JSONObject body = obj0.optJSONObject("body");
            if (body == null) {
                return;
            }
            parseGiftWinConfig(body);
            final JSONArray configs = body.optJSONArray("config");
            if (configs == null || configs.length() == 0) {
                return;
            }
            JSONObject item, curTask;
            GoldTask dbTask, task, taskChain = null;
            // Builds each item's chain in server order without its completed tasks: with tasks a,
            // b, c where b is completed, the chain is a→c.
            for (int j = 0, jlen = configs.length(); j < jlen; j++) {
                item = configs.optJSONObject(j);
                final String timeType = item.optString("timeType");
                final int type = item.optInt("type");
                String incrId = item.optString("incrId");
                // Items with no timeType or with an empty config array are skipped.
                if (TextUtils.isEmpty(timeType)){
                    continue;
                }
                JSONArray configArrs = item.optJSONArray("config");
                if (configArrs == null || configArrs.length() == 0) {
                    continue;
                }
                // Completed ids are looked up by user and by the item-level incrId, while each
                // task gets its own incrId from its entry.
                final List<String> completedTaskIds = GoldTaskDb.getInstance().getCompletedTaskIds(Account.getInstance().getUserName(), incrId);
                taskChain = null;
                for (int i = 0, len = configArrs.length(); i < len; i++) {
                    curTask = configArrs.optJSONObject(i);
                    if (completedTaskIds.contains(curTask.optString("id"))) {
                        continue;
                    }

                    task = new GoldTask();
                    task.setId(curTask.optString("id"));
                    task.setIncrId(curTask.optString("incrId"));
                    task.setCoin(curTask.optInt("coin"));
                    task.setTime(curTask.optInt("time"));
                    task.setType(type);
                    task.setTimeType(timeType);

                    // The first new task of an item becomes the head, or, if an earlier item had
                    // the same timeType, is added after that chain's tail; later tasks link to the
                    // one before.
                    if (taskChain == null) {
                        dbTask = taskCache.get(timeType);
                        if (dbTask == null) {
                            taskCache.put(timeType, task);
                        }else {
                            while (dbTask.getNext() != null){
                                dbTask = dbTask.getNext();
                            }
                            dbTask.setNext(task);
                        }
                    }else {
                        taskChain.setNext(task);
                    }
                    taskChain = task;
                }
            }
            // A parsed response returns here and skips the failure report; a JSONException falls
            // through to it.
            return;
        } catch (JSONException e) {
            //ignore error
        }
        if (saveCache){
            reportDebug(null, "请求任务","失败", null);
        }
    }
    
    //请求服务器任务列表
    @Override
    public void pullCfgAndSave() {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String paramURL = UrlBuilder.buildQuery(params, "usr");
        int type = 3;
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_CONFIG + paramURL) + "&type=" + type;
        url = PluginRely.appendURLParamAndBoxId(url);
        PluginRely.getUrlString(true, false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgId, Object result, Object... objParams) {
                // The msgId 5 path parses and saves the response; the msgId 0 path replays the
                // cached config instead. Other ids are ignored.
                switch (msgId) {
                    case 5:
                        handleConfigResponse(result.toString(), true);
                        break;
                    case 0:
                        //处理缓存数据
                        resetTaskQueue();
                        reportDebug(null, "请求任务","失败", null);
                        break;
                }
            }
        }, null);
    }

    @Override
    public void pushTask(final PushCallback callback) {
        // A call made during an upload returns without calling its callback.
        if (pushing){
            return;
        }
        pushing = true;
        final JSONArray array;
        final String userName = Account.getInstance().getUserName();
        try {
            // If the query fails, a custom crash is raised, the callback gets -1, and the flag is
            // cleared.
            array = GoldTaskDb.getInstance().getUnpushedTasksJson(userName);
        }catch (Exception e){
            PluginRely.throwCustomCrash("DJ_CRASH_pushTask", e);
            if (callback != null){
                callback.onFail(-1, "查询出错");
            }
            pushing = false;
            return;
        }

        // An empty result gets -1. The recursive pushTask(null) ends here, because its callback is
        // null.
        if (array == null || array.length() == 0){
            if (callback != null){
                callback.onFail(-1, "没有什么需要上报");
            }
            pushing = false;
            return;
        }
        String url = null;
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String boxId = AntiFraudManager.getBoxId();
        // smboxid is added only when a non-empty box id exists.
        if(!TextUtils.isEmpty(boxId)){
            params.put("smboxid", boxId);
        }
        String paramURL =  UrlBuilder.buildQuery(params, "usr");
        url = URL.URL_GOLD_PUSH + paramURL;
        url = PluginRely.appendURLParamAndBoxId(url);
        try{
            // The records go in the POST body as the form field data, holding the JSON array.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int msgId, Object result, Object... objParams) {
                    switch (msgId) {
                        case 5:
                            // Cleared before parsing, so the recursive pushTask below is not
                            // blocked.
                            pushing = false;
                            try {
                                JSONObject obj0 = new JSONObject(result.toString());
                                int code = obj0.optInt("code");
                                if(code == 0){
                                    // Each uploaded record's "_id" is collected so exactly this
                                    // batch is marked pushed; expired tasks for the user are then
                                    // deleted.
                                    String[] successIds = new String[array.length()];
                                    for (int i = 0; i < successIds.length; i++) {
                                        JSONObject taskObj = array.getJSONObject(i);
                                        String taskId = taskObj.optString("_id");
                                        successIds[i] = taskId;
                                    }
                                    GoldTaskDb.getInstance().markPushed(successIds);
                                    GoldTaskDb.getInstance().deleteExpiredTasks(userName); 
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    //继续上报剩余的任务
                                    pushTask(null);
                                    reportDebug(null, "上报任务","成功", null);
                                    return;
                                }else {
                                    // The server's code and msg are passed on to the callback.
                                    if (callback != null) {
                                        callback.onFail(code, obj0.optString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                if (callback != null) {
                                    callback.onFail(-3, "数据解析失败");
                                }
                            }
                            reportDebug(null, "上报任务","失败", null);
                            break;
                        case 0:
                            pushing = false;
                            if (callback != null) {
                                callback.onFail(-2, "网络错误");
                            }
                            reportDebug(null, "上报任务","失败", null);
                            break;
                    }
                }
            }, null, "data=" + array.toString());
        }catch (UnsupportedEncodingException e){
            if (callback != null){
                callback.onFail(-2, "网络错误");
            }
        }
    }
    
    @Override
    public void resetTaskQueue() {
        // A missing timestamp defaults to 0, so the interval is huge and the cache is skipped.
        // Saved 10 h ago gives 36,000,000 ms, which is under 172,800,000, so the cache is
        // replayed; after 50 h the current queue is kept.
        long localSaveTime = SPHelper.getInstance().getLong("key_gold_cfg_ts", 0);
        long currentTime = Util.getServerTimeOrPhoneTime();
        //reset time
        long interval = currentTime - localSaveTime;
        
        if (interval < resetIntervalMs) {
            // A null string makes handleConfigResponse return at once.
            String localStr = SPHelper.getInstance().getString("key_gold_cfg", null);
            //字符串为空时，不能读缓存数据
            handleConfigResponse(localStr, false);
        }
    }
    
    @Override
    public synchronized boolean saveTask(GoldTask task, int plugreadmins) {
        String userName = Account.getInstance().getUserName();
        final boolean taskCompletedToday = GoldTaskDb.getInstance().isTaskCompletedToday(userName, task);
        if (taskCompletedToday){
            //今天已经完成过了，直接丢弃
            return false;
        }
        boolean saved = GoldTaskDb.getInstance().insert(userName, task);
        if (saved) {
            if (task.getNext() == null){
                taskCache.remove(task.getTimeType());
            }else {
                taskCache.put(task.getNext().getTimeType(), task.getNext());
            }
            reportDebug(plugreadmins+"", "完成任务","成功", getTypeName(task.getTimeType()));
        }else {
            reportDebug(plugreadmins+"", "完成任务","失败", getTypeName(task.getTimeType()));
        }

        return saved;
    }
    
    
    /**
     * Runs at most once per calendar day by device time. The stamp is written before the replay,
     * so a replay that finds no usable cache still counts for the day.
     */
    public void tryResetTaskQueue() {
        //每天一次
        long latestResetTime = SPHelper.getInstance().getLong("key_latest_reset_task_queue", 0);
        if (!DATE.isSameDayOfMillis(latestResetTime, System.currentTimeMillis())) {
            SPHelper.getInstance().setLong("key_latest_reset_task_queue", System.currentTimeMillis());
            resetTaskQueue();
        }
    }

}
