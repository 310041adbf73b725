/*
 * Keeps one shared GoldTaskRepository behind a singleton and passes it requests to fetch, clear or
 * expire gold tasks, to look up a task by id, and to report awards for finished tasks.
 * reportAwards marks every award type not yet given as given on the TaskAward, then picks one of
 * them to upload, preferring a coin award. After a successful upload it recalculates the task's
 * remaining count and may update the stored coin. After a failed upload it marks the picked award
 * as failed. The caller's listener, if one is given, is told the outcome on each path, including
 * early rejections.
 */
package gold.task;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.GoldPopTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskAward;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeableOverlay;
import com.torbedor.iReader.tools.Util;

import java.util.Arrays;

import app.gold.GoldTaskRepository;

/**
 * 金币数据管理类
 */
public class GoldTaskManager {

    private static final String TAG = "Gold2";

    /**
     * Created eagerly; its constructor builds the single repository that every method here uses.
     */
    private static final GoldTaskManager instance = new GoldTaskManager();
    private GoldTaskRepository uploader;

    private GoldTaskManager() {
        uploader = new GoldTaskRepository();
    }

    public static GoldTaskManager getInstance() {
        return instance;
    }

    /**
     * 更新过期任务
     */
    public void refreshTasks() {
        uploader.clearExpiredTasks();
    }

    /**
     * 重置任务
     */
    public void resetTasks() {
        uploader.clearTasks();
    }

    /**
     * 向后台上传想要获取的任务列表
     */
    public void uploadDefaultTasks() {
        // The default ids go to fetchTasks as one comma-separated string with no callback.
        uploadTasks("17,16,999,19,20,28,29,30,31");
    }

    public void uploadTasks(String taskIds) {
        uploader.fetchTasks(taskIds, null);
    }

    public void uploadTasksWithCallback(String taskIds, CallBack callback) {
        uploader.fetchTasks(taskIds, callback);
    }

    /**
     * 获取指定id的任务，ThemeableOverlay 开启时返回 null
     */
    public GoldTasknd getTask(int taskId) {
        // Returns null whenever ThemeableOverlay.isEnabled() is true, whatever the repository
        // holds; getTaskNoCheckNet skips this check.
        return ThemeableOverlay.isEnabled() ? null : uploader.getValidTask(taskId);
    }

    /**
     * 无差别获取指定id的任务
     */
    public GoldTasknd getTaskNoCheckNet(int taskId) {
        return uploader.getValidTask(taskId);
    }

    /**
     * 任务完成，发放奖励
     * 会自动判断任务和奖励是否有效
     */
    public void reportAwards(TaskAward taskAward, final ITaskUploadListener callback,
                             String... awardTypes) {
        // A null or invalid award, or an empty type list, fails with code -1 before any type is
        // marked as given.
        if (taskAward == null || !taskAward.isValid() || Util.isEmpty(awardTypes)) {
            LOG.I(TAG, "任务完成，无奖励发放："
                    + ",taskAward_isValid:" + (taskAward == null ? "null" : taskAward.isValid())
                    + ",awardType:" + Arrays.toString(awardTypes));
            if (callback != null) {
                callback.onFail(-1, "无效任务");
            }
            return;
        }
        LOG.I(TAG, "任务完成，发放奖励上报：,awardType:" + Arrays.toString(awardTypes) + ",taskAward:" + taskAward.toString());
        // 选出一个未发放的奖励类型上报，优先金币奖励
        String invalid = "";
        // Every type not yet given is marked given, though only one is uploaded. The first such
        // type is picked, and the first coin type replaces it if it is not a coin type. Example:
        // non-coin A, coin B, coin C all ungiven gives A, then B; C does not replace B.
        for (String type : awardTypes) {
            if (!taskAward.isGive(type)) {
                taskAward.onGiveAward(type);
                if (TextUtils.isEmpty(invalid)) {
                    invalid = type;
                }
                if (!TaskAward.isCoinAward(invalid) && TaskAward.isCoinAward(type)) {
                    invalid = type;
                }
            }
        }
        // Reached when every listed type was already given.
        if (TextUtils.isEmpty(invalid)) {
            if (callback != null) {
                callback.onFail(-1, "没有需要上报的奖励");
            }
            return;
        }
        // Sent to uploadTask as 1 for a no-ad-time award, otherwise 0.
        boolean isNoAd = TaskAward.isNoAdTimeAward(invalid);

        final String awardKey = invalid;
        final Integer coin = taskAward.getConfigCoin(invalid);
        final GoldTasknd gold = taskAward.getGoldTasknd();
        if (gold != null) {
            //向后台上报奖励
            uploader.uploadTask(gold, coin, isNoAd ? 1 : 0, new ITaskUploadListener() {
                @Override
                public void onUploadFinish(TaskResponseBean response) {
                    // 30、31 类任务按服务端返回的已完成次数计算剩余次数
                    if (gold.getType() != 30 && gold.getType() != 31) {
                        // Other types lose one use per report, floored at 0, so 0 stays 0.
                        gold.setRemainCount(Math.max(0, gold.getRemainCount() - 1));
                    } else {
                        // Types 30 and 31 take the server's completed count from the total: total
                        // 5, completed 2 gives 3. A larger server count floors to 0.
                        gold.setRemainCount(Math.max(0, gold.getTotalCount() - response.hasCompletedCounts));
                    }
                    gold.getType();
                    // Type 36 skips the repository update and leaves the configured coin in place.
                    if (gold.getType() != 36) {
                        uploader.update(Account.getInstance().getUserName(), gold, coin);
                        gold.resetConfigCoin();
                    }
                    LOG.I(TAG, "上报完成的任务为:" + gold.toString());
                    GoldPopTask goldPopTask;
                    // A type 17 report adds one to the completed count of task 999, but only when
                    // getTask returns it, which needs the overlay off.
                    if (gold.getType() == 17) {
                        goldPopTask = (GoldPopTask) getTask(999);
                        if (goldPopTask != null) {
                            goldPopTask.setCompleteTaskCount(goldPopTask.getCompleteTaskCount() + 1);
                        }
                    } else if (gold.getType() == 999) {
                        goldPopTask = (GoldPopTask) getTask(999);
                    }
                    if (callback != null) {
                        callback.onUploadFinish(response);
                    }
                }

                @Override
                public void onFail(int errorCode, String message) {
                    // The toast and failure log appear only in debuggable builds.
                    if (PluginRely.isDebuggable()) {
                        APP.showToast("上报失败：code" + errorCode + " , message:" + message);
                        LOG.I(TAG, "上报失败的任务为:" + gold.toString() + "code" + errorCode + " , message:" + message);
                    }
                    // Only the picked award is set to failed; other types marked in the loop keep
                    // their given status.
                    taskAward.setGiveStatus(awardKey, TaskAward.GIVE_STATUS_FAIL);
                    if (callback != null) {
                        callback.onFail(errorCode, message);
                    }
                }
            });
        } else {
            // By this point the award types are already marked as given.
            if (callback != null) {
                callback.onFail(-1, "task 为空");
            }
            LOG.I(TAG, "task==null");
        }
    }

    /**
     * 上报奖励，不回调结果
     */
    public void reportAwardsSilently(TaskAward taskAward, String... awardType) {
        // The null listener means no outcome, success or failure, reaches the caller.
        reportAwards(taskAward, null, awardType);
    }
}
