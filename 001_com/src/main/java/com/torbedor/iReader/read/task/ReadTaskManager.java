/*
 * Keeps the reader's gold-coin tasks in one process-wide instance. Server answers are turned into
 * ReadGoldTask objects held by key and by type, plus chapter-end, paragraph-end and thirty-day
 * task data. Reader-side calls then ask which popup, bubble or chapter-end offer to show, gated by
 * day stamps and counters in the SPHelper and SPHelperTemp stores. Read time enters through
 * onReadTime, which adds to per-id totals and reports the new-book task once its minutes have
 * passed. Reward, report and push requests sign their parameters with BaseAccountHandler and send
 * results back through callbacks.
 */
package com.torbedor.iReader.read.task;

import app.gold.ContinueReadCoinManager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.widge.widget.WidgetUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

/**
 * 阅读任务管理类
 */
public class ReadTaskManager {


    public static final String TAG = "ReadTaskManager";

    /**
     * Holder-class singleton: the JVM creates INSTANCE when SingletonHolder is first touched,
     * which happens on the first getInstance call. Class initialization runs once, so concurrent
     * first calls still share one manager.
     */
    private static class SingletonHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }

    /**
     * Field initializers, including those of readTasksByKey, pendingKeys and paragraphCoinKeys
     * declared further down, run before this body. That is why init can clear and fill those
     * collections without null checks failing.
     */
    private ReadTaskManager() {
        init();
    }

    /**
     * Runs once per process through the constructor. clearTasks empties the key maps and resets
     * the "popup already returned" flag. loadCoinRecords restores today's rewarded paragraph keys
     * and stamps lastDate. The order matters because updateCoinRecord compares against lastDate.
     */
    private void init() {
        clearTasks();
        taskLoader = new ReadTaskFetcher();
        loadCoinRecords();
    }

    public static ReadTaskManager getInstance() {
        return ReadTaskManager.SingletonHolder.INSTANCE;
    }

    // 任务列表
    HashMap<String, ReadGoldTask> readTasksByKey = new HashMap<>();
    /**
     * Second index of the same ReadGoldTask objects: task type maps to a HashMap from task key to
     * task. TaskLoadCallback fills it through addTaskByType at the same time as readTasksByKey, so
     * getTaskByKey(int, String) can look a task up within one type.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> tasksByType = new SparseArray<>();


    private ReadTaskFetcher taskLoader; // 任务加载器

    /**
     * Per-type timestamps stored under the type's decimal string. For example, setTaskTime(1006,
     * t) writes key "1006", so getTaskTime(1006) and getTaskTimeByKey("1006") read the same entry.
     */
    private HashMap<String, Long> taskTimes = new HashMap<>();

    final void setTaskTime(Integer type, Long time) {
        taskTimes.put(String.valueOf(type), time);
    }

    public Long getTaskTime(Integer type) {
        return getTaskTimeByKey(String.valueOf(type));
    }

    /**
     * Falls back to 0 when nothing has been stored for the key, so callers that compare times
     * treat an unknown type as never set.
     */
    public Long getTaskTimeByKey(String key) {
        Long defaultValue = 0L;
        if (taskTimes.containsKey(key)) {
            defaultValue = taskTimes.get(key);
        }
        return defaultValue;
    }


    /**
     * Cached thirty-day task, replaced or cleared only by requestThirtyTask and
     * onThirtyTaskLoaded. rewarding is true while a receiveReward request is in flight and blocks
     * a second one.
     */
    private ThirtyTaskData thirtyTask;
    private ChapterEndTask chapterEndTask;
    private boolean rewarding;

    public ThirtyTaskData getThirtyTask() {
        if (thirtyTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        return thirtyTask;
    }

    /**
     * Returns the chapter-end task last set by parseChapterEnd. The force flag is written onto
     * that shared object on every call, so the latest caller's value is the one any holder of the
     * object sees.
     */
    public ChapterEndTask getChapterEndTask(boolean force) {
        if (chapterEndTask != null) {
            chapterEndTask.setForce(force);
        }
        return chapterEndTask;
    }

    /**
     * Builds a fresh ChapterEndTask from the server object and swaps it in only after parsing
     * completes. A null object or any exception during parsing leaves chapterEndTask as null
     * rather than keeping the old value.
     */
    public void parseChapterEnd(JSONObject obj) {
        try {
            if (obj != null) {
                LOG.APM_D("coin_chapter_end", "服务端返回数据：" + obj);
                ChapterEndTask chapterEndTask = new ChapterEndTask();
                chapterEndTask.id = obj.optString("id");
                chapterEndTask.style = obj.optInt("style");
                chapterEndTask.taskId = obj.optString("task_id");
                chapterEndTask.watchVideoTitle = obj.optString("watch_video_title");
                chapterEndTask.noWatchVideoTitle = obj.optString("no_watch_video_title");
                chapterEndTask.wheelIntervalTime = obj.optLong("chapter_wheel_interval_time");
                chapterEndTask.doneStatus = obj.optInt("done_status");
                JSONArray detailList = obj.optJSONArray("detail_list");
                if (detailList != null && detailList.length() > 0) {
                    // Only the first two detail_list entries are read. This fixed count matches
                    // the chain of at most two wheels, current and next, built below;
                    // optJSONObject returns null past the array's end.
                    for (int i = 0; i < 2; i++) {
                        JSONObject chapterEndWheelObject = detailList.optJSONObject(i);
                        if (chapterEndWheelObject != null) {
                            ChapterEndTask.ChapterEndWheel wheel = new ChapterEndTask.ChapterEndWheel();
                            wheel.wheelNum = chapterEndWheelObject.optInt("wheel");
                            wheel.rewardTime = chapterEndWheelObject.optLong("reward_time");
                            JSONArray subList = chapterEndWheelObject.optJSONArray("sub_list");
                            // A wheel is filled only when sub_list holds at least four entries,
                            // and exactly the first four are read. Any extra red packets beyond
                            // index 3 are ignored.
                            if (subList != null && subList.length() >= 4) {
                                ArrayList<ChapterEndTask.ChapterEndRedPacket> subList1 = new ArrayList<>();
                                for (int k = 0; k < 4; k++) {
                                    JSONObject chapterEndRedPacketObject = subList.optJSONObject(k);
                                    if (chapterEndRedPacketObject != null) {
                                        ChapterEndTask.ChapterEndRedPacket redPacket = new ChapterEndTask.ChapterEndRedPacket();
                                        redPacket.subId = chapterEndRedPacketObject.optString("sub_id");
                                        redPacket.needWatch = chapterEndRedPacketObject.optInt("need_watch");
                                        redPacket.goldNum = chapterEndRedPacketObject.optInt("gold_num");
                                        redPacket.rewardStatus = chapterEndRedPacketObject.optInt("reward_status");
                                        redPacket.rewardTime = chapterEndRedPacketObject.optLong("reward_time");
                                        redPacket.sort = chapterEndRedPacketObject.optInt("sort");
                                        subList1.add(redPacket);
                                    }
                                }
                                // Orders the packets by ChapterEndRedPacket's own comparison, so
                                // the wheel's list order follows that ordering rather than the
                                // server's array order.
                                Collections.sort(subList1);
                                wheel.subList = subList1;
                            }
                            // Entries that were not JSON objects are skipped above, so four raw
                            // entries can still yield three packets. For example, a sub_list of
                            // four items with one string among them gives three packets, and the
                            // wheel is dropped.
                            if (wheel.subList != null && wheel.subList.size() >= 4) {
                                // The first valid wheel becomes the current wheel and the second
                                // becomes its nextWheel. If the first detail entry is invalid, the
                                // second one becomes the current wheel instead.
                                if (chapterEndTask.wheel == null) {
                                    chapterEndTask.wheel = wheel;
                                } else {
                                    chapterEndTask.wheel.nextWheel = wheel;
                                }
                            } else {
                                LOG.APM_D("coin_chapter_end","返回的章尾任务，当前轮不足四个红包，无效数据");
                            }
                        }
                    }
                }
                LOG.APM_D("coin_chapter_end", "解析成功：" + chapterEndTask.toString());
                this.chapterEndTask = chapterEndTask;
                return;
            }
        } catch (Exception e) {
        }
        // Reached when obj is null or when anything inside the try threw. Either way the
        // chapter-end offer is withdrawn.
        this.chapterEndTask = null;
    }

    /**
     * Result handler for UserThirtyTaskFetcher. On success it caches the data, sets the persistent
     * "has_finish" flag when the task is done or days exceeds 1, and only then runs the caller's
     * callback. On failure it drops any cached task and does not run the callback.
     */
    private void onThirtyTaskLoaded(Runnable callback, boolean success, ThirtyTaskData data) {
        if (success && data != null) {
            thirtyTask = data;
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", data.toString());
            }

            if (thirtyTask.isFinished()) {
                PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
            } else {
                // Once days is 2 or more the finish flag is set as well. requestThirtyTask checks
                // that flag first, so from then on no further thirty-day requests are made,
                // whether or not the task is actually finished.
                if (thirtyTask.days > 1) {
                    PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
                }
            }

            if(callback != null){
                callback.run();
            }
        } else {
            if (thirtyTask != null) {
                thirtyTask = null;
            }
        }

    }

    private UserThirtyTaskFetcher pageRequester;

    /**
     * Sends no request when the network is down or the finish flag is stored, and the callback is
     * not run in those cases. The fetcher is created lazily and reused across calls.
     */
    public void requestThirtyTask(final boolean reload,Runnable callback) {
        if (NetUtil2.isNetworkUnavailable()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            return;
        }

        boolean hasFinish = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        if (hasFinish) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "本地已经标记30日任务不需要再次请求了，不发起请求");
            }
            return;
        }

        if (pageRequester == null) {
            pageRequester = new UserThirtyTaskFetcher();
        }
        // With reload, the cached task is dropped before the request. Until the answer arrives,
        // every thirty-day getter returns null.
        if (reload) {
            if (thirtyTask != null) {
                thirtyTask = null;
            }
        }

        final String scenes = "read_page";
        // The scene is always "read_page". The lambda routes the fetcher's result into
        // onThirtyTaskLoaded together with the caller's callback.
        pageRequester.fetch(scenes, (success, data) -> onThirtyTaskLoaded(callback, success, data));
    }

    /**
     * Offers the thirty-day popup only if a task is cached, it is not finished, and the "has_show"
     * flag has never been stored as true. That flag is read here but is not set anywhere in this
     * class.
     */
    public ThirtyTaskData getThirtyTaskForPopup() {
        if (thirtyTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }

        if (thirtyTask.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示投放关书弹窗");
            }
            return null;
        }

        boolean hasShow = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false);
        if (hasShow) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
            }
            return null;
        }

        return thirtyTask;
    }

    /**
     * Returns the thirty-day task for the chapter end only when it is unfinished, today's read
     * time reaches the configured minutes, and the stored exposure count is below
     * chapterEndShowLimit.
     */
    public ThirtyTaskData getChapterEndThirtyTask(long totalReadTime) {
        if (thirtyTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        if (thirtyTask.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        // Minutes from the config are turned into milliseconds. For example, chapterEndDayReadTime
        // 5 gives 300000, so totalReadTime 200000 returns null and 300000 passes this check.
        int configTime = thirtyTask.chapterEndDayReadTime * 60000;
        if (configTime > totalReadTime) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "不满足阅读时长条件，不展示章尾：当前时长是" + totalReadTime + "--配置时长：" + configTime);
            }
            return null;
        }

        // The exposure count lives in SPHelper and only grows through
        // increaseChapterEndExposeCount. Nothing in this class resets it, so the limit applies
        // across days.
        int exposeCount = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + exposeCount + "---配置次数：" + thirtyTask.chapterEndShowLimit);
        }
        if (exposeCount >= thirtyTask.chapterEndShowLimit) {
            return null;
        }
        return thirtyTask;
    }

    public void increaseChapterEndExposeCount() {
        int count = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", count + 1);
    }

    /**
     * Claims a batch reward for the given sub ids. A call made while another is in flight returns
     * silently, without calling back. Each empty argument instead fails at once through
     * callback.onFailure on the calling thread.
     */
    public void receiveReward(String id, String subids, String type, String task_version, final RewardCallback callback) {
        if (rewarding) {
            LOG.D(TAG, "奖励领取中...");
            return;
        }
        if (TextUtils.isEmpty(id)) {
            LOG.D(TAG, "参数异常,id:null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (TextUtils.isEmpty(subids)) {
            LOG.D(TAG, "参数异常,sub_ids:null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (TextUtils.isEmpty(type)) {
            LOG.D(TAG, "参数异常,task_type:null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (TextUtils.isEmpty(task_version)) {
            LOG.D(TAG, "参数异常,task_version:null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("usr", PluginRely.getUserName());
        hashMap.put("id", id);
        hashMap.put("sub_ids", subids);
        hashMap.put("task_type", type);
        hashMap.put("task_version", task_version);
        try {
            String rewardUrl = PluginRely.appendURLParam(URL.URL_TASK_BATCH_RECEIVE);
            // The request is signed with the URL and the parameter map before the query string is
            // built from that map. Anything added to the map after this point would not be covered
            // by the signature.
            BaseAccountHandler.signWithUrl(rewardUrl, hashMap);
            String queryString = UrlBuilder.buildQuery(hashMap, "usr");
            String reqUrl = rewardUrl + "&" + queryString;
            LOG.D(TAG, "领取：" + reqUrl);
            // Set just before the request and cleared in both the error branch and the response
            // branch. This flag is what makes a second receiveReward call return early.
            rewarding = true;
            PluginRely.getUrlString(false, reqUrl, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int msgType, Object resultObj, Object... objArray) {
                    // Message type 0 is handled as an HTTP error, as the log text says. The
                    // failure callback is moved onto the UI thread.
                    if (msgType == 0) {
                        rewarding = false;
                        LOG.D(TAG, "HTTP_EVENT_ON_ERROR：" + resultObj);
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        });

                    } else if (msgType == 5) {
                        // Message type 5 carries the response text. The flag is cleared here, and
                        // parsing and the callback both run on the UI thread.
                        rewarding = false;
                        String resultData = String.valueOf(resultObj);
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LOG.D(TAG, "resultData：" + resultData);
                                    JSONObject object = new JSONObject(resultData);
                                    // A missing code reads as -1, so only an explicit code 0 with
                                    // a body object ends in onReward. Everything else, including
                                    // malformed JSON, ends in onFailure.
                                    int code = object.optInt("code", -1);
                                    if (code == 0) {
                                        JSONObject resultObject = object.optJSONObject("body");
                                        if (resultObject != null) {
                                            int rewardType = resultObject.optInt("reward_type", 0);
                                            // The reward amount defaults to 0 when absent.
                                            // reward_type is read but does not affect which
                                            // callback runs.
                                            int amount = resultObject.optInt("reward_amount", 0);
                                            if (callback != null) {
                                                callback.onReward(amount);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFailure();
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.e(e);
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }
                        });
                    }
                }
            }, null);
        } catch (Exception e) {
            // Covers failures while building or signing the URL. Only the error is logged here,
            // and the callback is not invoked.
            LOG.e(e);
        }
    }

    /**
     * Result of receiveReward. For network results exactly one of these runs, on the UI thread;
     * argument errors call onFailure directly on the caller's thread.
     */
    public interface RewardCallback {

        void onReward(int amount);

        void onFailure();
    }

    /**
     * saveAnimTime stores a single "date_type" string. This returns true only when both the stored
     * type and the stored year-month-day equal today's values. Saving for a different type
     * overwrites the record, so only one type can count as shown on a given day.
     */
    public boolean isAnimShownToday(final int taskType) {
        final String value = SPHelper.getInstance().getString("sp_key_latest_anim_time", "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // A value that does not split into exactly two parts on "_" counts as not shown, which
        // also covers an empty or unexpected stored value.
        final String[] split = value.split("_");
        if (split == null || split.length != 2) {
            return false;
        }
        try {
            final String animSavedDate = split[0];
            final String savedType = split[1];
            final String d = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
            if (!TextUtils.isEmpty(savedType) && String.valueOf(taskType).equals(savedType) && !TextUtils.isEmpty(animSavedDate)) {
                return animSavedDate.equals(d);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public void saveAnimTime(final int taskType) {
        final String d = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        SPHelper.getInstance().setString("sp_key_latest_anim_time", d + "_" + taskType);
    }


    /**
     * Looks the task up inside the per-type map that addTaskByType fills. An unknown type or key
     * yields null.
     */
    public ReadGoldTask getTaskByKey(int type, String key) {
        final HashMap<String, ReadGoldTask> tasks = this.tasksByType.get(type);
        if (tasks == null) return null;
        return tasks.get(key);
    }

    public ReadGoldTask getTaskByKey(String key){
        return readTasksByKey.get(key);
    }

    /**
     * Creates the inner map for a type on first use. A second task with the same key and type
     * replaces the first.
     */
    public void addTaskByType(int type, ReadGoldTask task) {
        if (task == null) {
            return;
        }
        HashMap<String, ReadGoldTask> tasks = this.tasksByType.get(type);
        if (tasks == null) {
            tasks = new HashMap<>();
            this.tasksByType.put(type, tasks);
        }
        tasks.put(task.getKey(), task);
    }

    /**
     * Keys come from parseTask, so several server entries of one kind collide. For example, two
     * type 1006 entries both map to "reading_task", and the later one wins.
     */
    public void addTask(ReadGoldTask task) {
        if (readTasksByKey != null && task != null) {
            readTasksByKey.put(task.getKey(), task);
        }
    }

    /**
     * Empties the by-key map and the in-flight report list. It also resets
     * "key_return_all_read_task" so that getPopupData and getAddBookshelfPopupData may each return
     * a popup again after the next load.
     */
    private void clearTasks() {
        if (readTasksByKey != null) {
            readTasksByKey.clear();
        }
        if (pendingKeys != null) {
            pendingKeys.clear();
        }
        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }


    /**
     * Default-locale date string taken when loadCoinRecords ran. updateCoinRecord compares today's
     * date with it to notice a day change.
     */
    private String lastDate;

    /**
     * Per-key daily counter. When the stored timestamp is not today (a missing timestamp reads as
     * 0), the count is reset to 0 in the store and 0 is returned, so each new day starts fresh.
     */
    public int getAddToListCount(String key) {
        if (!isSameDay(SPHelper.getInstance().getLong("key_add_to_tasklist_timestamp_" + key, 0))) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + key, 0);
            return 0;
        }
        return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + key, 0);
    }

    /**
     * Reads through getAddToListCount first, so the first push on a new day stores 1 rather than
     * yesterday's count plus one. The timestamp is then moved to now.
     */
    public void increaseAddToListCount(String key) {
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + key, getAddToListCount(key) + 1);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + key, Util.getServerTimeOrPhoneTime());
    }

    private boolean isSameDay(long timeStamp) {
        return DATE.isSameDayOfMillis(timeStamp, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Builds a paragraph key such as "12-3-7" for book 12, chapter 3, paragraph 7. Any empty part
     * yields null, which callers treat as an error.
     */
    private String buildKey(String bookId, String chapterId, String paragraphId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        if (TextUtils.isEmpty(chapterId)) {
            return null;
        }
        if (TextUtils.isEmpty(paragraphId)) {
            return null;
        }
        return bookId + "-" + chapterId + "-" + paragraphId;
    }


    //------------------------------START 段尾 START-------------------------------------

    private ParagraphCoinTask paragraphTask;
    /**
     * Keys of paragraphs whose coins were taken today, in the buildKey form. The list is restored
     * from storage by loadCoinRecords and persisted through updateCoinRecord.
     */
    private ArrayList<String> paragraphCoinKeys = new ArrayList<>();

    /**
     * A null object clears the paragraph task. Otherwise every field is read with opt defaults and
     * the new task replaces the old one in one assignment.
     */
    public void parseParagraphTask(JSONObject object) {
        if (object == null) {
            paragraphTask = null;
            return;
        }
        try {
            ParagraphCoinTask coinTask = new ParagraphCoinTask();
            coinTask.id = object.optString("id");
            coinTask.firstShowChapter = object.optInt("first_show_chapter");
            coinTask.firstShowParagraph = object.optInt("first_show_paragraph");
            coinTask.spaceParagraph = object.optInt("space_paragraph");
            coinTask.taskId = object.optString("task_id");
            coinTask.goldNum = object.optInt("gold_num");
            // Only the integer 1 counts as true; a missing field reads as 0 and gives false.
            coinTask.isDayMaxNum = object.optInt("is_day_max_num") == 1;
            paragraphTask = coinTask;
        } catch (Exception e) {
            paragraphTask = null;
        }
    }

    public ParagraphCoinTask getParagraphTask() {
        return paragraphTask;
    }

    /**
     * 是否依旧显示段尾
     *
     * @param paragraphId 段落ID
     */
    public ParagraphCoinTask getParagraphTaskFor(int chapterId, int paragraphId) {

        // Checks run in order: a positive paragraph id, a valid task, a start chapter at or before
        // the current chapter, a start paragraph at or before the current paragraph, and then the
        // spacing rule. The first failing check returns null.
        if (paragraphId <= 0) {
            LOG.APM_D("coin_paragraph_data", "当前段落ID小于0，段尾不显示");
            return null;
        }
        if (paragraphTask == null || !paragraphTask.isValid()) {
            return null;
        }
        LOG.APM_I("coin_paragraph_data", "获取段落尾气泡：章节--" + chapterId + "--->段落ID：" + paragraphId);
        // 初始章节ID <= 当前章节ID
        if (paragraphTask.firstShowChapter > chapterId) {
            LOG.APM_D("coin_paragraph_data", "配置起始章节ID，大于当前章节ID。段尾不显示");
            return null;
        }

        // 初始段落ID <= 当前段落ID
        if (paragraphTask.firstShowParagraph > paragraphId) {
            LOG.APM_D("coin_paragraph_data", "配置起始段落ID，大于当前段落ID。段尾不显示");
            return null;
        }

        // (当前段落-起始段落)对(间隔段落数+1)取余，看是否余0
        if (paragraphTask.spaceParagraph > 0) {
            // With firstShowParagraph 3 and spaceParagraph 2 the step is 3, so paragraphs 3, 6 and
            // 9 pass. Paragraph 5 gives (5-3)%3 = 2 and shows nothing. A spacing of 0 or less
            // skips this test, so every paragraph from the start paragraph on passes.
            if ((paragraphId - paragraphTask.firstShowParagraph) % (paragraphTask.spaceParagraph + 1) != 0) {
                LOG.APM_D("coin_paragraph_data", "不满足段落间隔。段尾不显示");
                return null;
            }
        }

        return paragraphTask;
    }

    /**
     * Answers false when any id part is empty, so a bubble with an incomplete position is treated
     * as not yet rewarded.
     */
    public boolean isParagraphRewarded(String bookId, String chapterId, String paragraphId) {
        String key = buildKey(bookId, chapterId, paragraphId);
        if (TextUtils.isEmpty(key)) {
            LOG.APM_W("coin_paragraph_status", "获取是否已经领取异常，默认没有领取");
            return false;
        }
        boolean result = !Util.isEmpty(paragraphCoinKeys) && paragraphCoinKeys.contains(key);
        LOG.APM_D("coin_paragraph_status", key + "是否已经领取: " + result);
        return result;
    }

    /**
     * Adds the key once and persists only when it was new, so recording the same paragraph twice
     * writes nothing the second time.
     */
    public void recordParagraphRewarded(String bookId, String chapterId, String paragraphId) {
        String key = buildKey(bookId, chapterId, paragraphId);
        if (TextUtils.isEmpty(key)) {
            LOG.APM_D("coin_paragraph_status", "记录书籍章节段落，已经领取异常");
            return;
        }
        if (paragraphCoinKeys == null) {
            paragraphCoinKeys = new ArrayList<>();
        }
        if (!paragraphCoinKeys.contains(key)) {
            paragraphCoinKeys.add(key);
            updateCoinRecord(key);
        }
    }

    /**
     * Restores today's rewarded keys from the comma-joined value that updateCoinRecord writes
     * through AdUtil's day-event store. An empty value or a parse error leaves the list empty. In
     * every case lastDate is stamped with today's date.
     */
    public void loadCoinRecords() {
        String value = AdUtil.getTodayEvent("sp_key_paragraph_coin_draw_posiiton");
        LOG.APM_I("coin_paragraph_status", "从sp读取之前记录的领取位置：" + (TextUtils.isEmpty(value) ? "null" : value));
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] split = value.split(",");
                if (!Util.isEmpty(split)) {
                    paragraphCoinKeys.clear();
                    paragraphCoinKeys.addAll(Arrays.asList(split));
                }
            } catch (Exception e) {
                paragraphCoinKeys.clear();
            }
        } else {
            paragraphCoinKeys.clear();
        }
        // The date is formatted with the default locale. Both sides of the comparison in
        // updateCoinRecord use the same format, so they stay comparable.
        lastDate = DateFormat.getDateInstance().format(new Date());
    }

    /**
     * Persists the rewarded keys after a new one was added. After a day change it writes only the
     * new key; otherwise it writes the most recent keys. lastDate is not updated here, so after a
     * day change every later write takes the single-key path until loadCoinRecords runs again.
     */
    private void updateCoinRecord(String key) {
        if (!DateFormat.getDateInstance().format(new Date()).equals(lastDate)) {
            LOG.APM_W("coin_paragraph_status", "跨天了，记录：" + (TextUtils.isEmpty(key) ? "" : key) + "， 已经领取过");
            AdUtil.setTodayEvent("sp_key_paragraph_coin_draw_posiiton", TextUtils.isEmpty(key) ? "" : key);
        } else {
            // Keeps at most the newest 100 keys. With 150 keys, startIndex is 50 and the loop
            // walks from index 149 down to 50, so the stored string lists keys newest first.
            int startIndex = Math.max(paragraphCoinKeys.size() - 100, 0);

            StringBuilder builder = new StringBuilder();
            for (int i = paragraphCoinKeys.size() - 1; i >= startIndex; i--) {
                String text = paragraphCoinKeys.get(i);
                // Skips empty entries and any key whose text already occurs in the string built so
                // far, which keeps repeated keys out of the stored value.
                if (!TextUtils.isEmpty(text) && !builder.toString().contains(text)) {
                    builder.append(text).append(",");
                }
            }
            // Drops the trailing comma left by the last append.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            LOG.APM_W("coin_paragraph_status", "更新已领取记录：" + builder.toString());

            AdUtil.setTodayEvent("sp_key_paragraph_coin_draw_posiiton", builder.toString());
        }
    }

    //------------------------------ END 段尾 END-------------------------------------


    private boolean isParagraphRewardedKey(String key) {
        // Returns true only while a report for this key is in flight, meaning it is in pendingKeys
        // between markPending(true) and markPending(false). Callers use this to avoid sending a
        // second report for the same task.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (pendingKeys != null) {
            return pendingKeys.contains(key);
        }
        return false;
    }

    /**
     * The day stamp is stored in SPHelperTemp under the task key itself. It counts as shown only
     * when that stamp falls on the current day by server or phone time.
     */
    private boolean isShownToday(String key) {
        if (!TextUtils.isEmpty(key)) {
            long timestamp = SPHelperTemp.getInstance().getLong(key, 0L);
            return isSameDay(timestamp);
        }
        return false;
    }

    /**
     * Writes the current server-or-phone time under the key. isShownToday then suppresses that
     * popup until the day changes.
     */
    public void markShownToday(String key) {
        if (!TextUtils.isEmpty(key)) {
            SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
        }
    }

    /**
     * Internal result hook for reportTaskFinish. onFinish runs only after a code 0 response;
     * onFailure runs on an HTTP error, a non-zero code or unparsable JSON.
     */
    private interface TaskStatusCallback {
        void onFinish();

        void onFailure();
    }

    /**
     * Fire-and-forget variant: same report, no callback.
     */
    public void reportTask(String key, int type, String id, int amount, int shouldRemove, String popType, int page) {
        reportTaskFinish(key, type, id, amount, shouldRemove, popType, page, null);
    }

    /**
     * Reports a finished task to the gold endpoint. The key is marked pending before the request
     * and unmarked on either outcome. A repeated call during that window returns early, which
     * prevents a double report.
     */
    private void reportTaskFinish(final String key, final int type, final String id, final int amount, final int shouldRemove, final String popType, final int page, final TaskStatusCallback callback) {
        if (isParagraphRewardedKey(key)) {
            return;
        }
        markPending(true, key);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("usr", Account.getInstance().getUserName());
        hashMap.put("task_type", String.valueOf(type));
        try {
            hashMap.put("id", id);
            // Only a positive amount is sent, so amount 0 reports the task without a reward_amount
            // parameter.
            if (amount > 0) {
                hashMap.put("reward_amount", String.valueOf(amount));
            }
            final String baseReportUrl = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
            BaseAccountHandler.signWithUrl(baseReportUrl, hashMap);
            final String encodedQueryString = UrlBuilder.buildQuery(hashMap, "usr");
            String reportUrl = baseReportUrl + "&" + encodedQueryString;
            reportUrl = PluginRely.appendURLParam(reportUrl);
            PluginRely.getUrlString(false, reportUrl, new PluginRely.IPluginHttpListener() {

                @Override
                public void onHttpEvent(int msgType, Object resultObj, Object... objArray) {
                    if (msgType == 0) {
                        // The pending mark is removed on both error and response, so a failed
                        // report can be retried by a later call.
                        markPending(false, key);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    } else if (msgType == 5) {
                        markPending(false, key);
                        String resultStr = String.valueOf(resultObj);
                        try {
                            JSONObject object = new JSONObject(resultStr);
                            int code = object.optInt("code", -1);
                            if (code == 0) {
                                // On code 0 the task leaves readTasksByKey, so popup lookups such
                                // as getPopupData stop offering it. This happens before the
                                // callback's onFinish runs.
                                removeTask(key);
                                onRewardSuccess(key, amount, shouldRemove);
                                if (callback != null) {
                                    callback.onFinish();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }
            }, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Pushes a recommended book for a task. Only a code 0 answer bumps the daily add-to-list
     * counter under the given key, and failures are ignored.
     */
    public void pushRecommendBook(final String key, String taskId, int type, String bookId) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("taskId", taskId);
        hashMap.put("bookId", bookId);
        hashMap.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(hashMap);
        // "type" is put into the map after signParams has run, so it is sent in the query but was
        // not part of the map at signing time.
        hashMap.put("type", String.valueOf(type));
        String pushUrl = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + UrlBuilder.buildQuery(hashMap, "usr")));
        PluginRely.getUrlString(false, pushUrl, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object resultObj, Object... objArray) {
                if (msgType == 5) {
                    String resultStr = String.valueOf(resultObj);
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        if (object.optInt("code", -1) == 0) {
                            ReadTaskManager.getInstance().increaseAddToListCount(key);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }, null);
    }

    /**
     * Ignores empty keys. Removing a key that is not present leaves the map unchanged.
     */
    private void removeTask(String previousKey) {
        if (!TextUtils.isEmpty(previousKey)) {
            if (readTasksByKey != null) {
                readTasksByKey.remove(previousKey);
            }
        }
    }

    private void onRewardSuccess(String key, int amount, int position) {

    }

    /**
     * Adding does not check for duplicates. ArrayList.remove(Object) removes only the first match,
     * so each markPending(true) needs its own markPending(false).
     */
    private void markPending(boolean add, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (pendingKeys != null) {
            if (add) {
                pendingKeys.add(key);
            } else {
                pendingKeys.remove(key);
            }
        }
    }

    /**
     * The widget guide is allowed only if widgets are supported and none is added, it has not been
     * shown today, the "exit_dialog" interval has passed, a tactic exists with guide status 1, and
     * today's read depth reaches the configured value.
     */
    private boolean canShowWidgetGuide() {
        if (!WidgetUtil.isSupportWidget()) {
            return false;
        }
        if (WidgetUtil.curHasAddWidget()) {
            return false;
        }

        final boolean alreadyShow = AdUtil.getTodayCount("SP_KEY_WIDGET_EXIT_READ_TODAY_SHOW_COUNT") > 0;
        if (alreadyShow) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "不显示组件引导拦截弹窗，今日已显示过了");
            }
            return false;
        }

        if (!WidgetUtil.isOverNextShowTime("exit_dialog")) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "不显示组件引导拦截弹窗，不满足展示时间间隔，下次展示时间:" + DATE.getDateYMDHMS(WidgetUtil.getNextShowTime("exit_dialog")));
            }
            return false;
        }
        ComponentGuideTactic config = WidgetUtil.getTactic();

        if (config == null) {
            return false;
        }
        if (config.getGuideStatus() != 1) {
            return false;
        }
        // 今天深度阅读 >= 深度阅读
        final int todayReadDepth = MineRely.getTodayReadDepth();
        // The configured guide time is multiplied by 60 before the comparison. For example,
        // getGuideDeepTime 5 needs a todayReadDepth of at least 300.
        return todayReadDepth >= config.getGuideDeepTime() * 60;
    }


    // 正在上报中的任务
    private ArrayList<String> pendingKeys = new ArrayList<>();
    /**
     * The list order is the priority order that getPopupData walks: add-to-bookshelf first, then
     * the exit dialog, then the reading task. The double-brace block fills an anonymous ArrayList
     * subclass at construction.
     */
    private ArrayList<String> priorityTaskKeys = new ArrayList<String>() {
        {
            add("add_bookshelf_task");
            add("show_exit_read_dialog_date");
            add("reading_task");
        }
    };

    /**
     * Offers the new-book task only if it has a current book and fewer than two pushes were
     * counted today under originReason. pushRecommendBook raises that count on each successful
     * push.
     */
    public ReadGoldTask getNewBookTaskIfAvailable(String originReason) {
        ReadGoldTask readGoldTask = getTaskByKey("new_book_read_task");
        if (readGoldTask != null && readGoldTask.getCurrentBook() != null) {
            int addCount = getAddToListCount(originReason);
            if (addCount < 2) {
                return readGoldTask;
            }
        }
        return null;
    }


    /**
     * Same test as the first half of getNewBookTaskIfAvailable, without the daily push limit.
     */
    private boolean hasNewBookTask() {
        final ReadGoldTask newBookTask = getTaskByKey("new_book_read_task");
        return newBookTask != null && newBookTask.getCurrentBook() != null;
    }

    /**
     * The page argument is passed as the id under which addBookReadTime keeps its totals. readTime
     * drives the new-book completion check, which runs only when the by-key map exists.
     */
    public void onReadTime(long time, int page, long readTime) {
        Util.inQuickClick();
        addBookReadTime(page, time);
        if (readTasksByKey != null) {
            reportNewBookTaskIfDone(readTime, page);
        }
    }

    /**
     * Adds the growth of the book's reading session (sessionTime is what the session has read
     * today, ms) to the book's total. A smaller value than last time, or a new day, starts a new
     * session.
     */
    private void addBookReadTime(int bookId, long sessionTime) {
        if (bookId <= 0 || sessionTime <= 0) {
            return;
        }
        // Today's date and the last seen session time are stored together as "date|time". An entry
        // from another day, or one without a separator, leaves lastTime at 0, so the whole
        // sessionTime counts as new.
        String today = DATE.getDateYMD(Util.getServerTimeOrPhoneTime());
        String lastKey = "book_read_session_" + bookId;
        String last = SPHelper.getInstance().getString(lastKey, "");
        long lastTime = 0;
        int sep = last.indexOf('|');
        if (sep > 0 && today.equals(last.substring(0, sep))) {
            try {
                lastTime = Long.parseLong(last.substring(sep + 1));
            } catch (NumberFormatException e) {
                lastTime = 0;
            }
        }
        // Only the growth is added. With a stored 120000 and a new 180000, 60000 is added. A
        // smaller value such as 50000 means a new session, so all 50000 is added.
        long added = sessionTime >= lastTime ? sessionTime - lastTime : sessionTime;
        String totalKey = "book_read_total_" + bookId;
        SPHelper.getInstance().setLong(totalKey, SPHelper.getInstance().getLong(totalKey, 0) + added);
        SPHelper.getInstance().setString(lastKey, today + "|" + sessionTime);
    }

    /** How long the book has been read in all (ms), as onReadTime has counted it. */
    public long getBookReadTotalTime(Integer bookId) {
        if (bookId == null || bookId <= 0) {
            return 0;
        }
        return SPHelper.getInstance().getLong("book_read_total_" + bookId, 0);
    }

    /**
     * Reports the new-book task once its current book is in progress and readTime exceeds the
     * book's needed minutes. A report already in flight for the task's key stops it from being
     * sent again.
     */
    private void reportNewBookTaskIfDone(long readTime, final int page) {
        final ReadGoldTask newBookTask = readTasksByKey.get("new_book_read_task");
        if (newBookTask != null) {
            if (isParagraphRewardedKey(newBookTask.getKey())) {
                return;
            }
            NewBookInfo currentBook = newBookTask.getCurrentBook();
            // needTime is in minutes. For example, needTime 10 needs more than 600000 ms of
            // readTime. MineRely.uploadTasks runs at once, and the report itself waits 3 seconds.
            if (currentBook != null && currentBook.isInProgress() && currentBook.getNeedTime() * 60000 < readTime) {
                MineRely.uploadTasks();
                // 延迟上报新书阅读任务完成
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // reportTaskFinish marks the key pending only when it actually sends.
                        // Several onReadTime calls inside the 3-second delay can each post a
                        // runnable, but the later ones return early while the first report is in
                        // flight.
                        reportTaskFinish(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(), newBookTask.getOneBookCoin(),
                                newBookTask.getOneBookTime(), "0", page, new TaskStatusCallback() {
                            @Override
                            public void onFinish() {
                                // On success the infobar's new-book text is removed, and the same
                                // message id that updateNewBookTaskUi sends is posted so the bar
                                // is redrawn.
                                JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                APP.sendEmptyMessage(210007);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }, 3000L);
            }
        }
    }

    /**
     * For an in-progress book, the infobar shows the task's time and coin numbers, and the popup
     * is asked for unless markShownToday has stamped the task key today. For a completed book, the
     * finish is reported after 3 seconds.
     */
    public void updateNewBookTaskUi(ReadTaskListener listener, final int page) {
        final ReadGoldTask newBookTask = readTasksByKey.get("new_book_read_task");
        if (newBookTask != null && newBookTask.getCurrentBook() != null) {
            if (newBookTask.getCurrentBook().isInProgress()) {
                // The string resource receives oneBookTime and then oneBookCoin, in that order, as
                // its format arguments.
                JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK,
                        String.format(APP.getString(R.string.read_task_bottom_info),
                                newBookTask.getOneBookTime(), newBookTask.getOneBookCoin()));
                APP.sendEmptyMessage(210007);
                if (!isShownToday(newBookTask.getKey())) {
                    listener.showTaskPopup(newBookTask);
                }
            } else if (newBookTask.getCurrentBook().isCompleted()) {
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportTask(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(), newBookTask.getOneBookCoin(),
                                newBookTask.getOneBookTime(), "0", page);
                    }
                }, 3000L);
            }
        }
    }

    /**
     * Requests the three types that parseTask maps to "reading_task", "ting_task" and
     * "add_bookshelf_task".
     */
    public void requestDefaultTasks(ReadTaskListener listener, boolean forceRefresh, String scene, int page) {
        requestTasks(listener, forceRefresh, scene, page, 1006, 1007, 14);
    }

    /**
     * Starts RedEnvelopesDataManager initialisation on the task executor and clears the key maps.
     * It then asks the loader for the given types; TaskLoadCallback fills the maps again when the
     * answer arrives.
     */
    public void requestTasks(ReadTaskListener listener, boolean forceRefresh, String scene, int page, int... types) {
        TaskExecutor.execute(() -> RedEnvelopesDataManager.getInstance().init());
        clearTasks();
        taskLoader.fetchReadTasks(new TaskLoadCallback(this, listener, page, forceRefresh), scene, page, types);
    }

    /**
     * Copies the shared fields of the reading-style tasks and turns each reward_list entry into a
     * ConfigItem, keeping the server's order. The reading_task branch of getPopupData depends on
     * that order when it picks the first unfinished tier.
     */
    private void fillTaskConfig(JSONObject object, ReadGoldTask task, int type) {
        task.setInCrId(object.optString("id"));
        task.setShowName(object.optString("main_title"));
        task.setContent(object.optString("sub_title"));
        task.setTaskVersion(object.optString("task_version"));
        task.setStatus(object.optInt("status"));
        task.setType(type);
        task.setForceWaitTime(object.optInt("forceWaitTime"));
        PopReportInfo reportInfo = PopReportInfo.parseGoldTaskConfig(object);
        // The gold-double settings are attached only while PopReportInfo reports the current time
        // inside its multiple window; otherwise the task carries none.
        if (reportInfo != null && reportInfo.inMultipleTime()) {
            LOG.I("动调弹窗", "当前有翻倍 任务 fetcherTask 调用 ");
            LOG.I("动调弹窗", "当前有翻倍 开始时间  ：  " + reportInfo.getMultipleStartTime());
            LOG.I("动调弹窗", "当前有翻倍 结束时间 ：  " + reportInfo.getMultipleEndTime());
            LOG.I("动调弹窗", "当前有翻倍 翻倍因子 ：  " + reportInfo.getMultipleStatus());
            task.setGoldDoubleConfig(reportInfo);
        }
        JSONArray rewardList = object.optJSONArray("reward_list");
        if (rewardList != null) {
            for (int i = 0; i < rewardList.length(); i++) {
                ConfigItem item = new ConfigItem();
                JSONObject rewardObject = rewardList.optJSONObject(i);
                item.setId(rewardObject.optString("sub_id"));
                item.setTime(rewardObject.optInt("read_time"));
                item.setCoin(rewardObject.optInt("reward_amount"));
                int doneStatus = rewardObject.optInt("done_status");
                int rewardStatus = rewardObject.optInt("reward_status");
                // Status mapping: reward_status 2 gives 1. done_status 2 together with
                // reward_status 1 gives 2. Any other pair gives 0. For example, done 2 with reward
                // 0 yields 0.
                int status = 1;
                if (rewardStatus != 2) {
                    status = doneStatus == 2 && rewardStatus == 1 ? 2 : 0;
                }
                item.setStatus(status);
                item.setType(rewardObject.optInt("reward_type"));
                item.setVoiceUrl(rewardObject.optString("voice_url"));
                item.setDoneTime(rewardObject.optLong("done_time"));
                task.addConfigs(item);
            }
        }
    }

    /**
     * Maps a server entry to a ReadGoldTask by task_type: 1006, 1007 and 4000 become reading,
     * listening and "ixdatra" tasks; 14 becomes add-to-bookshelf; 36 the chapter-end recommend
     * task; 40 the new-book task; 44 the read-depth task. Any other type returns null, which
     * TaskLoadCallback skips.
     */
    final ReadGoldTask parseTask(JSONObject object) {
        int taskType = object.optInt("task_type");
        ReadGoldTask task;
        if (taskType == 1006 || taskType == 1007 || taskType == 4000) {
            task = new ReadGoldTask();
            if (taskType == 1007) {
                task.setKey("ting_task");
            } else if (taskType == 4000) {
                task.setKey("ixdatra_task");
            } else {
                task.setKey("reading_task");
            }
            task.setShowInsertPage(object.optBoolean("showInsertPage"));
            fillTaskConfig(object, task, taskType);
        } else if (taskType == 14) {
            task = new ReadGoldTask();
            task.setKey("add_bookshelf_task");
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            int doneStatus = object.optInt("done_status");
            int rewardStatus = object.optInt("reward_status");
            // Same status mapping as in fillTaskConfig, applied to the task itself because this
            // type has no reward_list.
            task.setStatus(rewardStatus != 2 ? (doneStatus == 2 && rewardStatus == 1 ? 2 : 0) : 1);
            task.setCoin(object.optInt("reward_amount"));
            task.setPrestigeNum(object.optInt("prestigeNum"));
            task.setType(taskType);
        } else if (taskType == 36) {
            task = new ReadGoldTask();
            task.setKey("chapter_end_recommend_book_task");
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            task.setStatus(object.optInt("status"));
            task.setCoin(object.optInt("reward_amount"));
            task.setShowNotClickNum(object.optInt("showNotClickNum"));
            task.setCount(object.optInt("count"));
            task.setType(taskType);
            try {
                // Both nested objects arrive as JSON strings and are parsed with fastjson. A parse
                // failure is printed and leaves that field unset while the task is still returned.
                task.setExtension(JSON.parseObject(object.optString("extension"), ReadGoldTaskExtension.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                task.setTaskStatus(JSON.parseObject(object.optString("taskStatus"), ReadGoldTaskStatus.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskType == 40) {
            task = new ReadGoldTask();
            task.setKey("new_book_read_task");
            task.setType(taskType);
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            task.setOneBookTime(object.optInt("oneBookTime"));
            task.setOneBookCoin(object.optInt("oneBookCoin"));
            // A missing currentBook leaves the task without a book. Every new-book check in this
            // class then treats the task as unavailable.
            JSONObject currentBookObject = object.optJSONObject("currentBook");
            if (currentBookObject != null) {
                NewBookInfo currentBook = new NewBookInfo();
                currentBook.setFlag(currentBookObject.optInt("flag"));
                currentBook.setNeedTime(currentBookObject.optInt("needTime"));
                currentBook.setDoStatus(currentBookObject.optInt("doStatus"));
                task.setCurrentBook(currentBook);
            }
        } else if (taskType == 44) {
            task = new ReadGoldTask();
            task.setKey("read_depth_task");
            task.setOnlyBook(true);
            fillTaskConfig(object, task, taskType);
        } else {
            task = null;
        }
        return task;
    }

    /**
     * Returns the add-to-bookshelf popup at most once per task load, since a returned popup sets
     * "key_return_all_read_task". It also requires that no popup was stamped today for that key,
     * that the task exists, and that the task was created today.
     */
    public ExitReadPopupData getAddBookshelfPopupData(long readTimeMs, boolean posiviteDisabled) {
        boolean dataRetured = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        ExitReadPopupData popupData = null;
        if (dataRetured) {
            return null;
        }
        if (isShownToday("add_bookshelf_task")) {
            return null;
        }
        if (priorityTaskKeys != null && readTasksByKey != null) {
            ReadGoldTask task = getTaskByKey("add_bookshelf_task");
            if (task != null) {
                if (!isSameDay(task.getCreateTimeStamp())) {
                    return null;
                }
                // When the positive button is disabled no popup is built, and the once-per-load
                // flag stays unset.
                if (!posiviteDisabled) {
                    String content;
                    // The text depends on which rewards are positive. With coin 20 and prestige 5
                    // it names both; with prestige 5 and coin 0 only prestige; otherwise only the
                    // coin count, which may read 0.
                    if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                        content = "加入书架可获得" + task.getCoin() + "金币" + task.getPrestigeNum() + "声望";
                    } else if (task.getPrestigeNum() > 0) {
                        content = "加入书架可获得" + task.getPrestigeNum() + "声望";
                    } else {
                        content = "加入书架可获得" + task.getCoin() + "金币";
                    }
                    popupData = new ExitReadPopupData.ExitReadPopupBuilder("add_bookshelf_task", task)
                            .setTitle("新人福利")
                            .setContent(content)
                            .setRightText(APP.getString(R.string.add_to_bookshelf))
                            .build();
                }
            }
        }
        if (popupData != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return popupData;
    }

    /**
     * Walks priorityTaskKeys in order and returns the first popup that can be built, setting the
     * once-per-load flag. Keys stamped shown today, and tasks missing or not created today, are
     * skipped.
     */
    public ExitReadPopupData getPopupData(long readTimeMs, long readGoldTimeMs, boolean posiviteDisabled, boolean noAd) {
        boolean dataRetured = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (dataRetured) {
            return null;
        }
        if (priorityTaskKeys == null || readTasksByKey == null) {
            return null;
        }
        for (String key : priorityTaskKeys) {
            if (isShownToday(key)) {
                continue;
            }
            ReadGoldTask task = readTasksByKey.get(key);
            if (task == null || !isSameDay(task.getCreateTimeStamp())) {
                continue;
            }
            ExitReadPopupData popupData = null;
            switch (key) {
                case "add_bookshelf_task":
                    if (posiviteDisabled) {
                        break;
                    } else {
                        String content;
                        if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                            content = "加入书架可获得" + task.getCoin() + "金币" + task.getPrestigeNum() + "声望";
                        } else if (task.getPrestigeNum() > 0) {
                            content = "加入书架可获得" + task.getPrestigeNum() + "声望";
                        } else {
                            content = "加入书架可获得" + task.getCoin() + "金币";
                        }
                        popupData = new ExitReadPopupData.ExitReadPopupBuilder(key, task)
                                .setTitle("新人福利")
                                .setContent(content)
                                .setRightText(APP.getString(R.string.add_to_bookshelf))
                                .build();
                    }
                    break;
                case "show_exit_read_dialog_date":
                    // The exit dialog is offered only when the session's read time is at most 30
                    // minutes, that is 1800000 ms.
                    if (readTimeMs <= 1000 * 60 * 30) {
                        popupData = new ExitReadPopupData.ExitReadPopupBuilder(key, task)
                                .build();
                    }
                    break;
                case "reading_task":
                    // No reading-task popup when ads are turned off for this call or AdUtil
                    // reports the seven-day ad ban.
                    if (noAd || AdUtil.needForbiddenAdInSevenDays()) {
                        break;
                    }
                    List<ConfigItem> configs = task.getConfigs();
                    if (configs == null) {
                        break;
                    }
                    // Only the first tier whose target is not yet reached is considered. If it is
                    // more than 10 minutes away, the loop still stops, so no later tier is
                    // offered.
                    for (ConfigItem config : configs) {
                        // Tier time is in seconds and read time in milliseconds. For example, a
                        // 1800 s tier with 1500000 ms read leaves 300000 ms, which is 5 minutes
                        // and gets a popup. 30000 ms left divides to 0 and is raised to 1 minute.
                        long remainingTime = config.getTime() * 1000L - readGoldTimeMs;
                        if (remainingTime > 0) {
                            int remainingMinutes = (int) (remainingTime / (1000 * 60));
                            if (remainingMinutes <= 0) {
                                remainingMinutes = 1;
                            }
                            final int close_default_minutes = 10;
                            if (remainingMinutes <= close_default_minutes) {
                                final int coin = config.getCoin();
                                popupData = new ExitReadPopupData.ExitReadPopupBuilder(key, task)
                                        .setContent("再阅读" + remainingMinutes + "分钟，可获得" + coin + "金币")
                                        .setTitle("确认退出吗？")
                                        .build();
                            }
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (popupData != null) {
                SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
                return popupData;
            }
        }
        return null;
    }


    /**
     * Receives the answer of {@link #requestTasks}: every entry of the body's task list is parsed
     * with {@link #parseTask} and stored, then the gold number is pushed to the listener on the
     * main thread.
     */
    static class TaskLoadCallback implements ReadTaskCallback {
        final ReadTaskManager manager;
        final ReadTaskListener listener;
        /**
         * position is the page given to requestTasks and is later handed to updateNewBookTaskUi.
         */
        final int position;
        final boolean forceRefresh;

        TaskLoadCallback(ReadTaskManager manager, ReadTaskListener listener, int position, boolean forceRefresh) {
            this.manager = manager;
            this.listener = listener;
            this.position = position;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void onSuccess(JSONObject body) {
            // A null body returns before anything is stored or posted, so the listener gets no
            // gold update.
            if (body == null) {
                return;
            }
            // Accepts either "taskList" or "tasks" as the array name, preferring "taskList".
            JSONArray list = body.optJSONArray("taskList");
            if (list == null) {
                list = body.optJSONArray("tasks");
            }
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ReadGoldTask task = manager.parseTask(item);
                    if (task != null) {
                        // Each parsed task goes into both the by-key map and the by-type map, so
                        // both lookups see it.
                        manager.addTask(task);
                        manager.addTaskByType(task.getType(), task);
                    }
                }
            }
            // A missing chapterEndTask or paragraphTask object leaves the previously parsed value
            // in place rather than clearing it.
            JSONObject chapterEnd = body.optJSONObject("chapterEndTask");
            if (chapterEnd != null) {
                manager.parseChapterEnd(chapterEnd);
            }
            JSONObject paragraph = body.optJSONObject("paragraphTask");
            if (paragraph != null) {
                manager.parseParagraphTask(paragraph);
            }
            // goldNum wins; otherwise "gold" is used, and 0 when both are absent.
            int goldNum = body.optInt("goldNum", body.optInt("gold"));
            APP.getCurrHandler().post(new GoldUpdateRunnable(this, goldNum));
        }

        /**
         * On failure nothing is restored, so the maps stay as cleared by requestTasks until the
         * next successful load.
         */
        @Override
        public void onFail() {
        }

        /**
         * Delivers the gold number on the handler returned by APP.getCurrHandler. It refreshes
         * ContinueReadCoinManager's configs before telling the listener.
         */
        static class GoldUpdateRunnable implements Runnable {
            final int goldNum;
            final TaskLoadCallback callback;

            GoldUpdateRunnable(TaskLoadCallback callback, int goldNum) {
                this.callback = callback;
                this.goldNum = goldNum;
            }

            @Override
            public void run() {
                ContinueReadCoinManager.refreshConfigs();
                if (callback.listener != null) {
                    callback.listener.updateGoldNum(goldNum);
                    // The new-book infobar and popup are refreshed only for loads requested with
                    // forceRefresh.
                    if (callback.forceRefresh && callback.manager.readTasksByKey != null) {
                        callback.manager.updateNewBookTaskUi(callback.listener, callback.position);
                    }
                }
            }
        }
    }
}
