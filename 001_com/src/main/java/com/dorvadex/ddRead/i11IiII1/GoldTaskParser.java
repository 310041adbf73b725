/*
 * Turns a gold-task configuration JSON string into a map from task type to task object.
 * parseTaskMap checks the response envelope, saves the raw string with a server-or-phone timestamp
 * through SPHelper, and passes the config array to parseTasks. parseTasks builds each entry with
 * createTask and, for types that GoldTaskType.needConfigInfoTask accepts, attaches Config entries
 * via addConfigs. The class keeps no state, but parsing type 30 or 31 records a draw time through
 * RedEnvelopesTask as a side effect.
 */
package com.dorvadex.ddRead.i11IiII1;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.Bubble;
import com.torbedor.iReader.task.gold2.bean.Config;
import com.torbedor.iReader.task.gold2.bean.Extension;
import com.torbedor.iReader.task.gold2.bean.GoldChapTask;
import com.torbedor.iReader.task.gold2.bean.GoldClickTask;
import com.torbedor.iReader.task.gold2.bean.GoldPopTask;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.SStatus;
import com.torbedor.iReader.task.gold2.constant.GoldTaskType;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoldTaskParser {

    /**
     * Picks the task subclass from the numeric type and fills its type-specific fields, then sets
     * the fields shared by every task. A type with no branch, for example 5, yields a plain
     * GoldTasknd that carries only the shared fields.
     */
    private static GoldTasknd createTask(int type, JSONObject taskObj) {
        GoldTasknd task = null;
        // Missing numeric keys read as 0 through optInt, so a type-17 entry without leastTime gets
        // a least time of 0.
        if (17 == type) {
            GoldChapTask chapTask = new GoldChapTask();
            task = chapTask;
            chapTask.setLeastTime(taskObj.optInt("leastTime"));
        } else if (16 == type) {
            GoldClickTask clickTask = new GoldClickTask();
            task = clickTask;
            clickTask.setTime(taskObj.optInt("time"));
        } else if (999 == type) {
            GoldPopTask popTask = new GoldPopTask();
            task = popTask;
            int chapterCount = taskObj.optInt("chapterCount");
            popTask.setChapTaskCount(chapterCount);
        } else if (29 == type) {

            // Type 29 reads the extension, bubble and status objects; type 28 below builds the
            // same class from the extension alone and sets no bubble or status.
            GoldReadEndBubbleTask endBubbleTask = new GoldReadEndBubbleTask();
            task = endBubbleTask;
            String showName = taskObj.optString("showName", "");
            String content = taskObj.optString("content", "");
            JSONObject extensionObj = taskObj.optJSONObject("extension");
            JSONObject bubbleObj = taskObj.optJSONObject("bubble");
            JSONObject statusObj = taskObj.optJSONObject("status");
            Extension extension = Extension.parseJSON(extensionObj);
            Bubble bubble = Bubble.parseJSON(bubbleObj);
            SStatus status = SStatus.parseJSON(statusObj);
            endBubbleTask.setShowName(showName);
            endBubbleTask.setContent(content);
            endBubbleTask.setExtension(extension);
            endBubbleTask.setBubble(bubble);
            endBubbleTask.setStatus(status);
        } else if (30 == type || 31 == type) {
            // Types 30 and 31 share RedEnvelopesTask; the type stored later by setType, and passed
            // to the timestamp update, is what tells them apart.
            RedEnvelopesTask redEnvelopesTask = new RedEnvelopesTask();
            task = redEnvelopesTask;
            String showName = taskObj.optString("showName", "");
            String content = taskObj.optString("content", "");
            JSONObject extensionObj = taskObj.optJSONObject("extension");
            JSONObject statusObj = taskObj.optJSONObject("status");
            Extension extension = Extension.parseJSON(extensionObj);
            SStatus status = SStatus.parseJSON(statusObj);
            redEnvelopesTask.setShowName(showName);
            redEnvelopesTask.setContent(content);
            redEnvelopesTask.setExtension(extension);
            redEnvelopesTask.setStatus(status);

            // Parsing has a side effect here: when a status is present, its draw time is recorded
            // per type through a static RedEnvelopesTask method, so parsing the same config again
            // repeats that update.
            if (status != null) {
                RedEnvelopesTask.updateCompleteTaskTimeStamp(type, status.getDrawTime());
            }

        } else if (28 == type) {
            GoldReadEndBubbleTask endBubbleTask = new GoldReadEndBubbleTask();
            task = endBubbleTask;
            String showName = taskObj.optString("showName", "");
            String content = taskObj.optString("content", "");
            JSONObject extensionObj = taskObj.optJSONObject("extension");
            Extension extension = Extension.parseJSON(extensionObj);
            endBubbleTask.setShowName(showName);
            endBubbleTask.setContent(content);
            endBubbleTask.setExtension(extension);
        }
        // Makes sure a task exists, so the shared fields below can be set without checks.
        if (task == null) {
            task = new GoldTasknd();
        }


        int incrId = taskObj.optInt("incrId");
        int count = taskObj.optInt("count");
        // When the keys are absent, remainingCount falls back to 0 and cliShowNum to -1, so a
        // missing cliShowNum can be told apart from an explicit 0.
        int remainingCount = taskObj.optInt("remainingCount", 0);
        int cliShowNum = taskObj.optInt("cliShowNum", -1);
        String expId = taskObj.optString("expId", "");
        String groupKey = taskObj.optString("groupKey", "");
        // incrId becomes the group id and count becomes the total count. For example,
        // {"type":16,"incrId":5,"count":3,"time":30} gives a GoldClickTask with time 30, group id
        // 5, total count 3, remain count 0 and cliShowNum -1.
        task.setGroupId(incrId);
        task.setType(type);
        task.setTotalCount(count);
        task.setRemainCount(remainingCount);
        task.setCliShowNum(cliShowNum);
        return task;
    }

    /**
     * 解析金币任务配置列表信息
     */
    public static Map<Integer, GoldTasknd> parseTaskMap(String cfgStr) {
        // Returns null for an empty string, a non-zero code, a missing body, a switch of 0, an
        // absent or empty config array, or malformed JSON. A missing code reads as 0 and is
        // accepted.
        if (TextUtils.isEmpty(cfgStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(cfgStr);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                JSONObject bodyObj = jsonObject.optJSONObject("body");
                if (bodyObj == null) {
                    return null;
                }
                int switchValue = bodyObj.optInt("switch");
                if (switchValue == 0) {
                    return null;
                }
                JSONArray taskArray = bodyObj.optJSONArray("config");
                if (taskArray == null || taskArray.length() == 0) {
                    return null;
                }
                // The raw response and its timestamp are saved only after the envelope checks pass
                // and before any task is built, so the stored value is the full string, not the
                // parsed map.
                SPHelper.getInstance().setString("key_gold_cfg2", cfgStr);
                SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());
                return parseTasks(taskArray);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return null;
    }

    /**
     * Appends one Config per array element, copying incrId as the config id along with coin,
     * ratio, type and group; absent keys become 0.
     */
    private static void addConfigs(GoldTasknd goldTask, JSONArray configArray) {
        int len = configArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject configObj = configArray.optJSONObject(i);
            int incrId = configObj.optInt("incrId");
            int coin = configObj.optInt("coin");
            int ratio = configObj.optInt("ratio");
            int type = configObj.optInt("type");
            int group = configObj.optInt("group");
            Config config = new Config();
            config.setCoinNum(coin);
            config.setRatio(ratio);
            config.setId(incrId);
            config.setType(type);
            config.setGroup(group);
            goldTask.addConfig(config);
        }
    }

    /**
     * Builds the map in array order; when two entries share a type, put makes the later one
     * replace the earlier.
     */
    private static Map<Integer, GoldTasknd> parseTasks(JSONArray taskArray) {
        Map<Integer, GoldTasknd> resultTasks = new HashMap<>();
        int length = taskArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject taskObj = taskArray.optJSONObject(i);
            int taskType = taskObj.optInt("type");
            GoldTasknd task = GoldTaskParser.createTask(taskType, taskObj);
            if (GoldTaskType.needConfigInfoTask(taskType)) {
                // When a type that needs config has no config array, parsing stops and the map
                // built so far is returned, dropping this entry and every later one.
                JSONArray configArray = taskObj.optJSONArray("config");
                if (configArray == null || taskArray.length() == 0) {
                    return resultTasks;
                }
                addConfigs(task, configArray);
            }
            resultTasks.put(taskType, task);
        }
        return resultTasks;
    }

}
