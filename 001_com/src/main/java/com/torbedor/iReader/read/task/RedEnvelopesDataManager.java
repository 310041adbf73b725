/*
 * Holds the red-envelope tasks for book-detail and chapter-end screens, along with their per-day
 * exposure limits. parseConfig builds or clears the two configured tasks, and init loads the
 * VIDEO_ALIPAY_RED_PACKET tactic before asking AlipayPacketReporter for its status. findTask picks
 * a configured task first, then the tactic-based reward, then the default task from PluginRely.
 * Exposure counts are kept per day through AdUtil under keys built from the user name and task
 * type, and a user-level key marks that some task reached its limit today. Report and show times
 * are stored in SPHelperTemp.
 */
package com.torbedor.iReader.read.task;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ReadRedEnvelopeTask;
import com.torbedor.iReader.task.gold2.bean.AlipayRedPacketTactic;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import ad.ChapterRedEnvelopeView;

/**
 * @Description 红包数据管理器
 */
public class RedEnvelopesDataManager {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, or 30 minutes; isAliReportRecent compares the time since the
     * last report against it.
     */
    public static final int SHOW_INTERVAL_MS = 30 * 60 * 1000;
    private String logTag = "RedEnvelopes_Data";

    /**
     * Set by parseConfig when detailFlag is 1 and null otherwise; findTask returns it for type 30.
     */
    private ReadRedEnvelopeTask detailTask;
    /**
     * Set by parseConfig when endFlag is 1 and null otherwise; findTask returns it for type 31.
     */
    private ReadRedEnvelopeTask endTask;
    /**
     * Stays null until loadAlipayTactic finds a non-empty tactic; while null, findTask skips the
     * tactic-based reward.
     */
    private AlipayRedPacketTactic alipayRedPacketTactic;

    private long getLastReportVideoTime() {
        // The key carries the user name, so each account keeps its own time; 0 means no report has
        // been stored.
        return SPHelperTemp.getInstance().getLong(Account.getInstance().getUserName() + "_sp_key_ali_last_report_video_time", 0);
    }

    /**
     * A null task always counts as 0, so it never reaches a limit through this method.
     */
    public static int getTodayExposeCount(GoldTasknd task) {
        if (task == null) {
            return 0;
        }
        return AdUtil.getTodayCount(getExposeCountKey(task));
    }

    /**
     * Keys include the user name and task type, so a user "u1" and type T give
     * "key_chap_end_red_envelopes_expose_count_u1_T" and each type is counted apart; a null task
     * uses the bare prefix.
     */
    private static String getExposeCountKey(GoldTasknd task) {
        String key;
        if (task == null) {
            key = "key_chap_end_red_envelopes_expose_count";
        } else {
            key = "key_chap_end_red_envelopes_expose_count"
                    + "_" + Account.getInstance().getUserName()
                    + "_" + task.getType();
        }
        return key;
    }

    public static RedEnvelopesDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A user-level key with no type suffix, used as a 0/1 flag by setUserExposedToday and
     * hasExposedToday.
     */
    private static String getUserExposeCountKey() {
        return "key_chap_end_red_envelopes_expose_count"
                + "_" + Account.getInstance().getUserName();
    }

    private static boolean hasExposedToday() {
        String key = getUserExposeCountKey();
        return AdUtil.getTodayCount(key) > 0;
    }

    /**
     * Returns true once a limit is reached, either through the user-level flag or through this
     * task's count. With cliShowNum 2 and two exposures today it returns true. It returns false
     * for a null task or a negative limit.
     */
    public static boolean canShowRedEnvelope(GoldTasknd task) {
        // 曝光上限控制：每天多个类型的红包，只要有一个达到了最大曝光数，则全天不再显示
        if (hasExposedToday()) {
            return true;
        }
        if (task == null) {
            return false;
        }
        final int maxCount = task.getCliShowNum();
        // A negative cliShowNum means no limit, and parseConfig uses -1 when the key is missing.
        if (maxCount < 0) {
            return false;
        }
        return getTodayExposeCount(task) >= maxCount;
    }

    private void loadAlipayTactic() {
        try {
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            // When the tactic is empty the field keeps its previous value rather than being
            // cleared.
            String tacticJson = AdUtil.getAdTactic(adProxy, "VIDEO_ALIPAY_RED_PACKET");
            if (!TextUtils.isEmpty(tacticJson)) {
                //缓存数据
                alipayRedPacketTactic = new AlipayRedPacketTactic();
                alipayRedPacketTactic.setType(-103);
                alipayRedPacketTactic.parseTactic(new JSONObject(tacticJson));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its message only in debuggable builds and reports which condition blocks the
     * tactic-based reward.
     */
    private void logState() {
        if (PluginRely.isDebuggable()) {
            RedEnvelopeState status = AlipayPacketReporter.getInstance().status;
            StringBuilder builder = new StringBuilder();
            builder.append("RedEnvelopesDataManager:");
            builder.append("支付宝小额提现");
            if (alipayRedPacketTactic == null) {
                builder.append("，策略为空,不展示小额提现红包，继续判断金币红包");
            } else if (status == null) {
                builder.append("，未获取到红包状态,不展示小额提现红包，继续判断金币红包");
            } else {
                long currentTime = PluginRely.getServerTimeOrPhoneTime();
                long lastClaimTime = status.getLastReceiveTime();
                long lastShowTime = getLastShowVideoTime();
                builder.append("，配置观看次数：");
                builder.append(alipayRedPacketTactic.count);
                builder.append("，已观看次数：GZGZ_VIDEO");
                builder.append("，配置领取次数：");
                builder.append(alipayRedPacketTactic.num);
                builder.append("，已领取次数次数：");
                builder.append(status.getReceivedCount());
                builder.append("，当前时间：");
                builder.append(currentTime);
                builder.append("，上次领取时间：");
                builder.append(lastClaimTime);
                builder.append("，领取间隔时长：");
                builder.append(currentTime - lastClaimTime);
                builder.append("，上次展示时间：");
                builder.append(lastShowTime);
                builder.append("，展示间隔时间：");
                builder.append(currentTime - lastShowTime);
            }
            LOG.D(logTag, builder.toString());
        }
    }

    /**
     * 重置红包，让红包恢复初始状态，不显示过
     */
    public static void resetExposure(GoldTasknd task) {
        // Clears both this task's count and the user-level flag, so after a reset
        // canShowRedEnvelope reports no limit reached.
        setTodayExposeCount(task, 0);
        setUserExposedToday(false);
        ChapterRedEnvelopeView.lastChapterNumber = -100;
    }

    public static void recordExposure(GoldTasknd task) {
        // Reads before writing: with cliShowNum 3 and two earlier exposures, this stores 3, and 3
        // >= 3 sets the user flag. A null task reads 0, so it always writes 1 to the bare key.
        final int count = getTodayExposeCount(task);
        setTodayExposeCount(task, count + 1);
        if (task == null) {
            return;
        }
        final int maxCount = task.getCliShowNum();
        // The flag is set to 1 only when the count reaches a non-negative limit, and to 0
        // otherwise, so each exposure rewrites it.
        setUserExposedToday(maxCount >= 0 && count + 1 >= maxCount);
    }

    private static void setTodayExposeCount(GoldTasknd task, int count) {
        AdUtil.setTodayCount(getExposeCountKey(task), count);
    }

    private static void setUserExposedToday(boolean exposed) {
        String key = getUserExposeCountKey();
        int count = exposed ? 1 : 0;
        AdUtil.setTodayCount(key, count);
    }

    /**
     * True only when a report time is stored and less than SHOW_INTERVAL_MS has passed; a stored 0
     * gives false.
     */
    public boolean isAliReportRecent() {
        long lastTime = getLastReportVideoTime();
        if (lastTime <= 0) {
            return false;
        }
        long currentTime = PluginRely.getServerTimeOrPhoneTime();
        return (currentTime - lastTime) < SHOW_INTERVAL_MS;
    }

    /**
     * Either task that exists is marked completed and has its exposure reset. Only the detail task
     * also records a completion timestamp for its type.
     */
    public void markCompleted() {
        if (endTask != null) {
            endTask.isCompleted = true;
            resetExposure(endTask);
        }

        if (detailTask != null) {
            detailTask.isCompleted = true;
            RedEnvelopesTask.updateCompleteTaskTimeStamp(detailTask.getType(), Util.getServerTimeOrPhoneTime());
            resetExposure(detailTask);
        }
    }

    public long getLastShowVideoTime() {
        // Unlike the report time, this key carries no user name, so all accounts share it.
        return SPHelperTemp.getInstance().getLong("sp_key_ali_last_show_video_time", 0);
    }

    public GoldTasknd getTask(int type) {
        // Always logs its decisions, unlike callers that use findTask with isNeedLog false.
        return findTask(type, true);
    }

    /**
     * For type 31 or 30 with a configured, switched-on task, the answer is that task when valid
     * and null when not; there is no fallback. In all other cases, the tactic-based reward is
     * tried first, then the default task.
     */
    public GoldTasknd findTask(int type, boolean isNeedLog) {
        // 章末
        if (type == 31) {
            if (endTask != null && endTask.isSwitchOn()) {
                if (endTask.isValid()) {
                    return this.endTask;
                }
                return null;
            }
        } else if (type == 30) {
            //书籍详情
            if (detailTask != null && detailTask.isSwitchOn()) {
                if (detailTask.isValid()) {
                    return this.detailTask;
                }
                return null;
            }
        }

        logState();
        RedEnvelopeState status = AlipayPacketReporter.getInstance().status;
        boolean showReward = true;
        // The tactic-based reward is only considered on API level 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            //1. 策略支持
            //2. 剩余可领次数大于0
            if (alipayRedPacketTactic != null &&
                    status != null && status.getReceivedCount() < alipayRedPacketTactic.num) {
                if (VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(),
                        "VIDEO_ALIPAY_RED_PACKET", 100)) {
                    //3. 策略开关开启
                    if (!alipayRedPacketTactic.isShow()) {
                        showReward = false;
                        if (PluginRely.isDebuggable() && isNeedLog) {
                            LOG.D(logTag, "RedEnvelopesDataManager:策略开关配置不展示" + " show = " + alipayRedPacketTactic.show);
                        }
                    }
                    //4. 领取时间和展示时间的间隔满足要求
                    if (showReward) {
                        long currentTime = PluginRely.getServerTimeOrPhoneTime();
                        // interval is multiplied by 60,000, so an interval of 10 requires 600,000
                        // ms since the last claim; a claim 5 minutes ago blocks the reward.
                        if ((currentTime - status.getLastReceiveTime()) < alipayRedPacketTactic.interval * 60 * 1000) {
                            showReward = false;
                            if (PluginRely.isDebuggable() && isNeedLog) {
                                LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现间隔时长不满足 不显示红包");
                            }
                        }
                    }
                    if (showReward) {
                        if (PluginRely.isDebuggable() && isNeedLog) {
                            LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现满足条件，显示红包");
                        }
                        //满足条件，展示支付宝现金提现
                        return AlipayRedPacketTactic.copyData(alipayRedPacketTactic);
                    }
                }
            } else {
                if (PluginRely.isDebuggable() && isNeedLog) {
                    LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现:策略或者可领取次数不满足，继续判断金币红包");
                }
            }
        } else {
            if (PluginRely.isDebuggable() && isNeedLog) {
                LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现:4系统不支持改功能，继续判断金币红包");
            }
        }
        // The default task also has to pass the VIDEO_RED_PKG video check; if it fails, no task is
        // returned.
        if (!VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_RED_PKG", 100)) {
            return null;
        }
        return PluginRely.getTask(type);
    }

    public void init() {
        // The tactic must load first, because the status query needs its id.
        loadAlipayTactic();
        reportAlipayRedPacket();
    }

    public void parseConfig(JSONObject optJSONObject) {
        // The argument must be non-null. Both tasks read the same url and cliShowNum keys, and a
        // flag other than 1 clears the task.
        if (optJSONObject.optInt("detailFlag") == 1) {
            detailTask = new ReadRedEnvelopeTask();
            detailTask.setType(-101);
            detailTask.setShowName(optJSONObject.optString("detailMsg"));
            detailTask.setContent("现金红包");
            detailTask.setShowInterval(optJSONObject.optInt("detailInterval"));
            detailTask.setJumpUrl(optJSONObject.optString("url"));
            detailTask.setCliShowNum(optJSONObject.optInt("cliShowNum", -1));
        } else {
            detailTask = null;
        }

        if (optJSONObject.optInt("endFlag") == 1) {
            //章末
            endTask = new ReadRedEnvelopeTask();
            endTask.setType(-102);

            endTask.setShowName(optJSONObject.optString("endMsg"));
            endTask.setContent("现金红包");
            endTask.setShowInterval(optJSONObject.optInt("endInterval"));
            endTask.setJumpUrl(optJSONObject.optString("url"));
            endTask.setCliShowNum(optJSONObject.optInt("cliShowNum", -1));
        } else {
            endTask = null;
        }
    }

    public void reportAlipayRedPacket() {
        // Without a loaded tactic that has an id, no status is queried and the reporter's status
        // stays as it was.
        if (alipayRedPacketTactic == null || TextUtils.isEmpty(alipayRedPacketTactic.id)) {
            return;
        }
        AlipayPacketReporter.getInstance().queryStatus(alipayRedPacketTactic.id
                , "VIDEO_ALIPAY_RED_PACKET", null);
    }

    public void clearTasks() {
        // Afterwards, findTask for types 30 and 31 goes straight to the tactic and default-task
        // checks.
        endTask = null;
        detailTask = null;
    }

    public void setLastReportVideoTime(long time) {
        SPHelperTemp.getInstance().setLong(Account.getInstance().getUserName() + "_sp_key_ali_last_report_video_time", time);
    }

    public void markVideoShown() {
        // Stores the current server or phone time, which logState later reads as the last show
        // time.
        SPHelperTemp.getInstance().setLong("sp_key_ali_last_show_video_time",
                PluginRely.getServerTimeOrPhoneTime());
    }

    /**
     * The instance is created when getInstance first touches this holder class, using the JVM's
     * class-initialization guarantee.
     */
    private static class SingletonHolder {
        private static final RedEnvelopesDataManager INSTANCE = new RedEnvelopesDataManager();
    }
}
