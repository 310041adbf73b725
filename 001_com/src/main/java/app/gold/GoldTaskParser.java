/*
 * Turns the gold-task configuration reply into a map from task type to task object and caches a
 * reply that passes its checks. parseConfigResponse checks the reply envelope, saves the raw text
 * and a timestamp in SPHelper, then hands the config array to parseTaskList. parseTaskList builds
 * one task per entry through parseTask and, for the types GoldTaskType.needConfigInfoTask selects,
 * adds nested Config items through parseTaskConfigs. A rejected reply yields null rather than an
 * empty map. Parsing type 30 or 31 also updates a completion timestamp held by RedEnvelopesTask.
 */
package app.gold;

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
     * Returns null for an empty string, invalid JSON, a non-zero code, a missing body, a switch
     * that is 0 or absent, or a missing or empty config array.
     */
    public static Map<Integer, GoldTasknd> parseConfigResponse(String response) {

        if (TextUtils.isEmpty(response)) {
            return null;
        }

        int errCode = -1;
        try {
            JSONObject json = new JSONObject(response);

            // 响应遵循返回结构: {code:0, msg:"success", body:{}}
            errCode = json.optInt("code");

            if (0 == errCode) {
                JSONObject bodyObj = json.optJSONObject("body");

                if (null == bodyObj) {
                    return null;
                }

                // 开关关闭时不处理
                int switchVar = bodyObj.optInt("switch");
                // An absent switch reads as 0 through optInt, so such a reply is rejected just
                // like an explicit 0.
                if (switchVar == 0) {
                    return null;
                }

                JSONArray configArray = bodyObj.optJSONArray("config");
                if (null == configArray || configArray.length() == 0) {
                    return null;
                }

                // 确保服务器返回有效格式数据才进行硬盘缓存
                SPHelper.getInstance().setString("key_gold_cfg2", response);
                SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());

                Map<Integer, GoldTasknd> tasks = parseTaskList(configArray);

                return tasks;
            }
        } catch (JSONException e) {
            LOG.e(e);
        }

        return null;
    }

    private static Map<Integer, GoldTasknd> parseTaskList(JSONArray taskArray) {
        // Keyed by task type, so a later entry with the same type replaces an earlier one.
        Map<Integer, GoldTasknd> tasks = new HashMap<>();

        int totalCount = taskArray.length();
        for (int i = 0; i < totalCount; i++) {
            JSONObject taskObject = taskArray.optJSONObject(i);

            //type表示任务类型
            int taskType = taskObject.optInt("type");

            GoldTasknd task = parseTask(taskType, taskObject);

            // 有些任务需要解析同级别的配置信息
            if (GoldTaskType.needConfigInfoTask(taskType)) {
                JSONArray configArray = taskObject.optJSONArray("config");
                // When such a task has no config array, the loop ends here and returns the map as
                // it stands, so this task and every later entry are left out.
                if (null == configArray || taskArray.length() == 0) {
                    return tasks;
                }

                parseTaskConfigs(task, configArray);
            }

            tasks.put(taskType, task);
        }

        return tasks;
    }

    /**
     * 解析格式增加了config的任务项
     * 解析出的同种类型的各项配置信息嵌套在当前任务项之下
     * @param task
     * @param configArray
     */
    private static void parseTaskConfigs(GoldTasknd task, JSONArray configArray) {
        // Each item becomes one Config in array order; any missing numeric field reads as 0
        // through optInt.
        int length = configArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = configArray.optJSONObject(i);

            int incrId = item.optInt("incrId");
            int coin = item.optInt("coin");
            int ratio = item.optInt("ratio");
            int type = item.optInt("type");
            int group = item.optInt("group");
            Config config = new Config();
            config.setCoinNum(coin);
            config.setRatio(ratio);
            config.setId(incrId);
            config.setType(type);
            config.setGroup(group);

            task.addConfig(config);
        }
    }

    private static GoldTasknd parseTask(int taskType, JSONObject taskObject) {
        GoldTasknd task = null;

        // The subclass is chosen by type and filled with its own fields; types 28 and 29 share
        // GoldReadEndBubbleTask, but only 29 reads bubble and status.
        if (17 == taskType) {
            task = new GoldChapTask();
            ((GoldChapTask)task).setLeastTime(taskObject.optInt("leastTime"));

        } else if (16 == taskType) {
            task = new GoldClickTask();
            ((GoldClickTask)task).setTime(taskObject.optInt("time"));

        } else if (999 == taskType) {
            task = new GoldPopTask();
            ((GoldPopTask)task).setChapTaskCount(taskObject.optInt("chapterCount"));

        } else if (29 == taskType) {
            task = new GoldReadEndBubbleTask();
            String showName = taskObject.optString("showName", "");
            String content = taskObject.optString("content", "");
            Extension extension = Extension.parseJSON(taskObject.optJSONObject("extension"));
            Bubble bubble = Bubble.parseJSON(taskObject.optJSONObject("bubble"));
            SStatus status = SStatus.parseJSON(taskObject.optJSONObject("status"));
            ((GoldReadEndBubbleTask)task).setShowName(showName);
            ((GoldReadEndBubbleTask)task).setContent(content);
            ((GoldReadEndBubbleTask)task).setExtension(extension);
            ((GoldReadEndBubbleTask)task).setBubble(bubble);
            ((GoldReadEndBubbleTask)task).setStatus(status);

        } else if (30 == taskType
                || 31 == taskType){

            task = new RedEnvelopesTask();
            String showName = taskObject.optString("showName", "");
            String content = taskObject.optString("content", "");
            Extension extension = Extension.parseJSON(taskObject.optJSONObject("extension"));
            SStatus status = SStatus.parseJSON(taskObject.optJSONObject("status"));
            ((RedEnvelopesTask)task).setShowName(showName);
            ((RedEnvelopesTask)task).setContent(content);
            ((RedEnvelopesTask)task).setExtension(extension);
            ((RedEnvelopesTask)task).setStatus(status);
            if (status != null) {
                // Parsing a type 30 or 31 task that has a status object also records its draw time
                // through RedEnvelopesTask's static update, a side effect outside the returned
                // map.
                RedEnvelopesTask.updateCompleteTaskTimeStamp(taskType, status.getDrawTime());
            }
        } else if (28 == taskType) {

            task = new GoldReadEndBubbleTask();
            String showName = taskObject.optString("showName", "");
            String content = taskObject.optString("content", "");
            Extension extension = Extension.parseJSON(taskObject.optJSONObject("extension"));
            ((GoldReadEndBubbleTask)task).setShowName(showName);
            ((GoldReadEndBubbleTask)task).setContent(content);
            ((GoldReadEndBubbleTask)task).setExtension(extension);

        }

        // A type without its own branch still yields a plain GoldTasknd, so every parsed entry
        // gets a map value.
        if (task == null) {
            task = new GoldTasknd();
        }

        // These common fields are set on every task after the subclass branch; remainingCount
        // falls back to 0 and cliShowNum to -1 when absent, and incrId, stored as the group id,
        // falls back to 0 like count.
        int incrId = taskObject.optInt("incrId");
        int count = taskObject.optInt("count");
        int remainingCount = taskObject.optInt("remainingCount", 0);
        int cliShowNum = taskObject.optInt("cliShowNum", -1);
        String expId = taskObject.optString("expId", "");
        String groupKey = taskObject.optString("groupKey", "");

        task.setGroupId(incrId);
        task.setType(taskType);
        task.setTotalCount(count);
        task.setRemainCount(remainingCount);
        task.setCliShowNum(cliShowNum);

        return task;
    }

}
