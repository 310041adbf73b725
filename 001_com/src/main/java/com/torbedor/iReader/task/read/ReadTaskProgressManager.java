/*
 * Drives a corner reading-reward widget from today's reading time and a tiered gold task, and
 * shows a bar and coin text for the tier being read. A main-looper Handler ticks once per whole
 * second, and each tick calls onProgressChange. That method finds the tier in progress, splits it
 * into optional sub-steps, computes progress on a 0 to 10000 scale, and picks the tip text. When
 * the current tier's time is reached, it uploads tasks, refetches tier statuses through
 * GoldStatusFetcher, and blocks further ticks until the fetch finishes. No tick runs until a
 * ReadDurationTracker is set and a ReadGoldTask has been loaded.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.BookTaskConfig;
import com.torbedor.iReader.read.task.ReadTaskListener;
import com.torbedor.iReader.read.task.ChapterTaskConfig;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.listener.IReadTaskProgress;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.List;

import app.gold.ContinueReadCoinManager;
import app.gold.GoldStatusFetcher;

public class ReadTaskProgressManager implements IReadTaskProgressManager, IReadTaskProgress {
    /**
     * What code for the per-second timing message; onProgressChange runs only for this code.
     */
    public static final int MSG_TIMING = 1944001;
    /**
     * Tick period in milliseconds; startReadTask aligns each tick to a whole multiple of it on the
     * uptime clock.
     */
    public static final int UPDATE_RESUME_DURATION = 1000;
    private static final String TAG = "ReadTaskProgressManager";
    public static final int STYLE_TYPE_COMMON = 1;
    public static final int STYLE_TYPE_NIGHT = 2;
    public static final int STYLE_TYPE_CARTOON = 3;
    public static final int STYLE_TYPE_LISTEN = 4;
    /**
     * Full scale of the bar; a value of 10000 draws a full bar.
     */
    private int mMaxProgress = 10000;                            // 进度总计
    private ReadDurationTracker mReadDuration;
    private BaseReadTaskProgressLayout mReadTaskProgressLayout;
    /**
     * Config ids whose completion has already triggered an upload and status fetch, so each tier
     * triggers this at most once per manager.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    private ConfigItem mConfigItem;
    /**
     * End time in ms of the last completed tier found by the most recent scan; actionPopTransfer
     * subtracts it from the current tier's time.
     */
    private long mPreTaskTime = 0;
    private ReadGoldTask mReadGoldTask;
    private String mTaskType;
    private boolean hasShowGoldDoubleTips = false;
    private int mDayType;

    /**
     * Runs on the main looper, so progress recomputation and layout updates happen on the UI
     * thread; onProgressChange schedules the next tick itself while a tier is in progress.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMING) {
                onProgressChange();
            }
        }
    };
    private GoldStatusFetcher mFetcher = new GoldStatusFetcher();
    private boolean isGettingStatus;
    private String mSource;

    public ReadTaskProgressManager(Context context) {
        init(context);
    }

    public ReadTaskProgressManager(Context context, String source) {
        mSource = source;
        init(context);
    }

    /**
     * Tier time is configured in seconds and compared in ms, e.g. 300 becomes 300000; a null item
     * counts as needing no time.
     */
    private long getTaskTime(ConfigItem configItem) {
        return configItem == null ? 0 : configItem.getTime() * 1000L;
    }

    /**
     * Returns today's reading time in ms: text-only duration for "reading_task", otherwise the
     * session total minus the tracker's remainder; 0 until a tracker is set.
     */
    private long getTodayReadTime() {
        if (mReadDuration == null) {
            return 0;
        }
        // 阅读任务与其他任务类型的时长分开统计
        if ("reading_task".equals(mTaskType)) {
            return mReadDuration.getTodayTextDuration();
        }
        return mReadDuration.getSessionTodayDuration() - mReadDuration.getRemainderMillis();
    }

    /**
     * Posts to the UI thread to clear the in-flight flag, reset the tips and recompute, so ticking
     * can resume after a failed fetch.
     */
    private void handleFail(int code, String msg) {
        log("handleFail code: " + code + "," + "msg: " + msg);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isGettingStatus = false;
                mReadTaskProgressLayout.setTipsText("");
                onProgressChange();
            }
        });
    }

    /**
     * The layout must exist before setDefaultStyleType, because setStyleType recomputes progress;
     * that recompute returns early here since no tracker is set yet. In the one-argument
     * constructor mSource is still null, so maybeShowPop does nothing.
     */
    private void init(Context context) {
        mReadTaskProgressLayout = new ReadTaskProgressLayout(context);
        mReadTaskProgressLayout.setTaskType(0);
        mReadTaskProgressLayout.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChange() {
                ReadTaskProgressManager.this.onProgressChange();
            }
        });
        setDefaultStyleType(STYLE_TYPE_COMMON);
        maybeShowPop();
    }

    /**
     * A nonzero server status counts as done regardless of local time; otherwise the tier is done
     * once today's time reaches its time, e.g. 60 s needs at least 60000 ms.
     */
    private boolean isCompleted(ConfigItem item) {
        if (item.getStatus() != 0) {
            return true;
        }

        return !(getTodayReadTime() < getTaskTime(item));
    }

    private void log(String msg) {
        LOG.I(TAG, msg);

    }

    public ConfigItem getCurTaskItem() {
        return mConfigItem;
    }

    /**
     * Loads the "reading_task" config and starts ticking only when one exists; without it, ticks
     * hide the widget.
     */
    public void getTaskByOpenBookConfig() {
        mReadGoldTask = PluginRely.getTaskByOpenBookConfig("reading_task");
        if (mReadGoldTask != null) {
            startReadTask();
        }
    }

    @Override
    public void fetcherTask(int taskType, int... taskIds) {
        ReadTaskManager.getInstance().requestTasks(readTaskListener, false, "",
                taskType, taskIds);
    }

    public void showPop() {
        mReadTaskProgressLayout.showPop(ContinueReadCoinManager.getReadRemainCoin());
    }

    public boolean isInMultipleStatus() {
        return mReadGoldTask != null && mReadGoldTask.getPopReportInfo() != null && mReadGoldTask.getPopReportInfo().inMultipleTime();
    }

    /**
     * 从续读入口进入时展示弹窗
     */
    public void maybeShowPop() {
        if (!TextUtils.isEmpty(mSource) && "key_source_continue_read".equals(mSource)) {
            showPop();
        }
    }

    public void showPopText() {
        mReadTaskProgressLayout.showPopText();
    }

    public void getGoldStatus() {
        getGoldStatus(false);
    }

    /**
     * 设置时间变化时当前任务进度
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        if (PluginRely.isDebuggable()) {
            log("当前进度 setProgress： " + progress);
        }
        if (mReadTaskProgressLayout == null) {
            return;
        }
        mReadTaskProgressLayout.setProgress(progress);
    }

    /**
     * 主题模式发生切换
     */
    public void updateTheme(String style) {
        // Calls made off the main thread are ignored; night mode takes priority, otherwise the
        // style last passed to setDefaultStyleType is restored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            int styleType = PluginRely.getEnableNight() ? STYLE_TYPE_NIGHT : mDayType;
            setStyleType(styleType);
        }
    }

    @Override
    public View getReadTaskProgressLayout() {
        return mReadTaskProgressLayout;
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        mReadTaskProgressLayout.setOnClickListener(clickListener);
    }

    @Override
    public void hidePop() {
        mReadTaskProgressLayout.hidePop();
    }

    @Override
    public void startReadTask() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_TIMING);
        long timeCurr = SystemClock.uptimeMillis();
        // Rounds up to the next whole second of uptime, e.g. 12345 gives 13000, and exactly 13000
        // gives 14000, so ticks stay on second boundaries.
        long nextTime = timeCurr + (UPDATE_RESUME_DURATION - timeCurr % UPDATE_RESUME_DURATION);
        mHandler.sendEmptyMessageAtTime(MSG_TIMING, nextTime);
    }

    @Override
    public void pauseReadTask() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_TIMING);
    }

    @Override
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ReadTaskProgressNotifier.getInstance().removeReadTaskProgressNotifier(this);
    }

    @Override
    public void setReadTaskReadDuration(ReadDurationTracker readDuration) {
        this.mReadDuration = readDuration;
        // Avoids resetting a pending tick when the tracker is replaced.
        if (!mHandler.hasMessages(MSG_TIMING)) {
            startReadTask();
        }
    }

    @Override
    public void jumpGoldH5(Activity context, boolean clickReadTime) {
        // 跳转前先上报任务并拉取配置
        GoldHelper.getInstance().pushTask(null);
        // Tasks are pushed, the config is pulled and uploads are started before the network check,
        // so they run even when the page cannot open.
        GoldHelper.getInstance().pullCfgAndSave();
        TaskMgr.getInstance().uploadTasks();
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(APP.getResources().getString(R.string.net_error_tips_new));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        // Only clicks that are not on the read-time area go through the layout's clickRightCorner.
        if (!clickReadTime) {
            mReadTaskProgressLayout.clickRightCorner();
        }
        bundle.putString("event_parameter_page", "福利");
        PageRouter.startPageInternal(true, context, URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1006&" + MainTabConfig.getWelfareParam(),
                bundle, 12296, true);
    }

    public void onProgressChange() {
        onProgressChange(false);
    }

    /**
     * @param isNow 是否需要动画，判断任务完成，请求接口刷新任务需要动画，初始化时不需要动画
     */
    private void onProgressChange(boolean isNow) {

        // Each early return below skips rescheduling the tick; in the status-fetch path, the fetch
        // callback's recompute restarts it.
        if (mReadDuration == null) {
            return;
        }
        if (mReadGoldTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "时长变化，此时没有阅读任务，隐藏右上角view");
            }
            setTaskLayoutVisibility(View.GONE);
            return;
        }

        // Set while a tier completion's status fetch is pending, so ticks neither refetch nor
        // redraw stale tiers.
        if (isGettingStatus) { //防止重复请求
            return;
        }

        if (mReadTaskProgressLayout == null) {
            return;
        }
        long readDuration = getTodayReadTime();
        if (PluginRely.isDebuggable()) {
            log("阅读计时任务get_today_read_duration ："
                    + readDuration);
        }
        if (Util.isEmpty(mReadGoldTask.getConfigs())) {
            return;
        }
        // 如果当前任务完成，获取任务状态
        if (mConfigItem != null && hashMap.get(mConfigItem.getId()) != Boolean.TRUE && mConfigItem.getStatus() == 0 && isCompleted(mConfigItem)) {
            if (PluginRely.isDebuggable()) {
                log("当前任务完成，请求任务状态 " + readDuration);
            }
            isGettingStatus = true;
            hashMap.put(mConfigItem.getId(), true);

            // Lets the tracker update its state before the delayed upload.
            mReadDuration.onVisibilityChanged();

            // 延迟上报任务
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MineRely.uploadTasks();
                }
            }, 200);

            // 延迟请求任务状态
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getGoldStatus(true);
                }
            }, 3000);

            setProgress(mMaxProgress);
            return;
        }

        ConfigItem ingConfigItem = null;
        ConfigItem canReceiveItemOld = null;
        ConfigItem canReceiveItemNew = null;
        int awardCoins = 0;
        int canReceiveCoin = 0;
        long pretime = 0;
        long currtime = 0;
        int needCoin = 0;
        // Scans tiers in list order. Completed tiers add their coins, and the last one sets
        // pretime. The first unfinished tier becomes the current one, and status 2 tiers add to
        // the claimable coins.
        for (int i = 0; i < mReadGoldTask.getConfigs().size(); i++) {
            ConfigItem configItem = mReadGoldTask.getConfigs().get(i);
            // 过滤noAdTime大于0的任务和coin_2_cash任务
            if (configItem.getNoAdTime() > 0 || configItem.getCoin2Cash() == 1) {
                continue;
            }
            if (isCompleted(configItem)) {
                awardCoins += configItem.getCoin();
                pretime = getTaskTime(configItem);//上个任务的时间结束点
                mPreTaskTime = pretime;
            }
            if (configItem.getStatus() == 2) {//可以领取的金币数
                canReceiveCoin += configItem.getCoin();
            }

            if (ingConfigItem == null && !isCompleted(configItem)) {
                // mConfigItem changes only when an unfinished tier exists, so after all tiers
                // finish it still points at the previous one.
                mConfigItem = configItem;
                ingConfigItem = configItem;
                currtime = getTaskTime(configItem);
                needCoin = configItem.getCoin();
            }
            if (canReceiveItemOld == null && configItem.getStatus() == 2) {//已经完成了
                canReceiveItemOld = configItem;
            }
            if (canReceiveItemNew == null && configItem.getStatus() == 0) {//未开始
                canReceiveItemNew = configItem;
            }
        }

        // 没有进行中、可领取及未开始的任务时隐藏浮标
        if (ingConfigItem == null && canReceiveItemNew == null && canReceiveItemOld == null) {
            setTaskLayoutVisibility(View.GONE);
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在做的档位任务时长：" + currtime + "--上一个完成档位时长：" + pretime);

        }

        // E.g. tiers at 60 s and 300 s with 100 s read give pretime 60000, currtime 300000,
        // curtime 40000 and alltime 240000.
        long curtime = readDuration - pretime;// 真正产生的阅读时长
        long alltime = currtime - pretime;// 当前任务所需时长
        int progress;
        StringBuilder tips = new StringBuilder();
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在执行任务所需时长: " + alltime + "--当前在执行任务真正产生的阅读时长:" + curtime);
        }
        // alltime is at most 0 when no tier is in progress, because currtime stays 0 and alltime
        // becomes -pretime.
        if (alltime > 0) {
            if (curtime >= 0) {
                long pageTime = mReadGoldTask.getStepTime() * 1000L;// 拆分时长，可配置
                int strategyLength;
                if (pageTime > 0) {
                    // With a 60 s step, the 240000 ms tier above splits into 4 sub-steps; a step
                    // longer than the tier gives 0, which falls back to the single-bar path.
                    strategyLength = (int) (alltime / pageTime);
                } else {
                    strategyLength = 1;
                }
                int finishedStrategy;
                if (strategyLength > 1) {
                    // Continuing the example, curtime 40000 gives 0 finished steps and 40000 ms
                    // into a step, so the bar shows 6666. With curtime 130000 and needCoin 40, two
                    // steps are done, 10 coins each add 20, and the bar shows 1666.
                    long noRewardTime = curtime % pageTime;
                    finishedStrategy = (int) (curtime / pageTime);
                    if (needCoin > 0) {
                        // 一级任务金币数平分到二级任务
                        awardCoins += needCoin / strategyLength * finishedStrategy;
                    }
                    // In the last second of a step, the bar shows full instead of nearly full.
                    if (noRewardTime + 1000L >= pageTime) {
                        progress = mMaxProgress;
                    } else {
                        progress = Math.min((int) (noRewardTime * mMaxProgress / pageTime), mMaxProgress);
                    }
                } else {
                    // Without sub-steps, the bar spans the whole tier, e.g. 40000 of 240000 gives
                    // 1666.
                    progress = (int) Math.min(curtime * mMaxProgress / alltime, mMaxProgress);
                    finishedStrategy = 0;
                }
                // If the step time is 0, the "赚金币" branch is never taken, because readDuration is
                // never negative.
                if (readDuration < pageTime) {
                    tips.append("赚金币");
                } else if (awardCoins > 0) {
                    tips.append(awardCoins).append("币");
                } else if (canReceiveCoin > 0 && ingConfigItem == null) {
                    // 可领取的金币总数展示为【领XX币】
                    tips.append("领").append(canReceiveCoin).append("币");
                }
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组：配置的拆分时长是-->" + pageTime + "---当前任务可以拆分为二级任务数量：" + strategyLength + "---进度：" + progress + "---\n"
                            + " 执行的是第 " + (finishedStrategy + 1) + " 个二级任务--累计奖励：" + awardCoins
                            + "--当前一级任务中领取的奖励：" + finishedStrategy * (strategyLength > 0 ? needCoin / strategyLength : 0)
                            + "--可领取奖励：" + canReceiveCoin);
                }
            } else {
                // Reached when today's local time is below the end of a tier already counted as
                // completed, e.g. one marked done by the server.
                progress = mMaxProgress; // 直接展示领取
                tips.append("赚金币");
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组" + ": 当前本地时长小于已完成的任务时长：" + readDuration + "--上一个完成的任务时长：" + pretime);
                }
            }


        } else {
            progress = mMaxProgress;
            if (PluginRely.isDebuggable()) {
                log("当前在执行任务所需时长为 " + alltime + "\n" + mReadGoldTask.toString());
            }
            if (awardCoins > 0) { // 有已获得的金币则展示“xx币”
                tips.append(awardCoins).append("币");
            } else if (canReceiveCoin > 0) {// 有可领取的金币则展示“领XX币”
                tips.append("领").append(canReceiveCoin).append("币");
            } else { // 否则展示当前任务的金币数
                tips.append(needCoin).append("币");
            }
        }
        // Guards against negative values before they reach the layout.
        progress = Math.max(progress, 0);
        if (PluginRely.isDebuggable()) {
            log("当前进度" +
                    " onProgressChange 任务开始时长:" + pretime + " ,当前阅读时长: " + readDuration + " ,当前任务时长: " + currtime
                    + " ,当前任务金币数: " + needCoin + " ,进度: " + progress + " ,时长拆分间隔: " + mReadGoldTask.getStepTime()
                    + " 秒 ,可以领取: " + canReceiveCoin);
        }
        if (isNow) {
            // Only a refresh after a status fetch passes isNow, so ordinary ticks do not replay
            // the award animation.
            mReadTaskProgressLayout.startAwardAnim(canReceiveCoin, pretime, awardCoins, tips.toString());
        }
        setProgress(progress);
        mReadTaskProgressLayout.setTipsText(tips.toString(), awardCoins, awardCoins == 0, currtime, needCoin);
        // With no tier in progress, ticking stops, and the transfer popup runs 5 s later on the
        // app handler. It uses the captured tier time but reads mPreTaskTime when it runs.
        if (ingConfigItem == null) {
            mHandler.removeMessages(MSG_TIMING);
            final long finalCurrtime = currtime;
            final int finalNeedCoin = needCoin;
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mReadTaskProgressLayout.actionPopTransfer(finalCurrtime - mPreTaskTime, finalNeedCoin);
                }
            }, 5000);
        } else {
            mReadTaskProgressLayout.actionPopTransfer(currtime - mPreTaskTime, needCoin);
            // Keeps the one-second tick chain alive while a tier is in progress.
            if (!mHandler.hasMessages(MSG_TIMING)) {
                startReadTask();
            }
        }

        // The widget is exposed only when it changes to visible, not on every tick.
        if (mReadTaskProgressLayout != null && mReadTaskProgressLayout.getVisibility() != View.VISIBLE) {
            setTaskLayoutVisibility(View.VISIBLE);
            mReadTaskProgressLayout.exposeRightCorner();
        }
    }

    private void setTaskLayoutVisibility(int visibility) {
        if (mReadTaskProgressLayout != null) {
            mReadTaskProgressLayout.setVisibility(visibility);
        }
    }

    /**
     * Changing the style always recomputes, so the new style shows current values.
     */
    private void setStyleType(int styleType) {
        if (mReadTaskProgressLayout != null) {
            mReadTaskProgressLayout.setStyleType(styleType);
        }
        onProgressChange(false);
    }

    @Override
    public void setDefaultStyleType(int styleType) {
        // Remembered so updateTheme can return to this style when night mode ends.
        mDayType = styleType;
        setStyleType(styleType);
    }

    public void setTaskType(String taskType) {
        mTaskType = taskType;
    }

    public void getGoldStatus(final boolean isNow) {
        log("获取任务状态");
        if (mReadGoldTask == null) {
            // Without a task, it goes through the failure path so the in-flight flag is still
            // cleared.
            handleFail(-6, "任务为空");
            return;
        }
        mFetcher.fetchStatus(mReadGoldTask.getInCrId(), new GoldStatusFetcher.StatusCallback() {
            @Override
            public void onSuccess(List<ConfigItem> coins) {
                // The fetched tiers replace the local list, so the next scan sees the server
                // statuses, including status 2 for claimable tiers.
                mReadGoldTask.setConfigs(coins);
                isGettingStatus = false;
                mReadTaskProgressLayout.setTipsText("");
                // For type 1006 tasks, the popup text shows when the first tier is in its
                // multiple-reward time.
                if (mReadGoldTask.getType() == 1006 && coins.size() > 0 &&
                        coins.get(0) != null && coins.get(0).inMultipleStatusTime()) {
                    showPopText();
                }
                onProgressChange(isNow);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                log("handleFail code: " + errorCode + ",msg: " + msg);
                isGettingStatus = false;
                mReadTaskProgressLayout.setTipsText("");
                // A failed fetch recomputes without the award animation.
                onProgressChange();
            }
        });
    }

    @Override
    public void setSensorsInfo(Bundle bundle) {

    }

    @Override
    public void onDetachFromFragment() {

    }

    @Override
    public void onResumeFromFragment(BaseFragment fragment) {

    }

    /**
     * Of these callbacks, only updateGoldNum has effect: it reloads the reading task, which
     * restarts ticking when a task is found.
     */
    private ReadTaskListener readTaskListener = new ReadTaskListener() {
        @Override
        public void updateNewUserGoldDialogConfig(ChapterTaskConfig chapterTaskConfig) {

        }

        @Override
        public void updateHalfWelfareUrl(String url) {

        }

        @Override
        public void showTaskPopup(ReadGoldTask goldTask) {

        }

        @Override
        public void updateFloatConfig(BookTaskConfig bookTaskConfig) {

        }

        @Override
        public void updateTotalCoin(int coin) {

        }

        @Override
        public void updateGoldNum(int coin) {
            getTaskByOpenBookConfig();
        }

        @Override
        public void showNewUserPopup(ConfigItem configItem) {

        }

    };

}
