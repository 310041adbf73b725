/*
 * Drives a floating progress badge for a listening reward task. A main-thread Handler ticks on
 * whole-second boundaries, and each tick compares today's listen duration with the task's tiered
 * time configs to set the badge's progress, coin text and visibility. When the current tier is
 * reached locally, ticking pauses, completions are uploaded and the tier status is fetched again;
 * the refreshed configs then restart the cycle with an award animation. The floating view is
 * created in init and moved between activity decor views by the attach and detach paths, which
 * hold weak references to the current container and activity. Ticking starts only through
 * setReadTaskReadDuration, getTaskByOpenBookConfig or a completed pass.
 */
package com.torbedor.iReader.task.listen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.task.BookTaskConfig;
import com.torbedor.iReader.read.task.ChapterTaskConfig;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskListener;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.listener.IReadTaskProgress;
import com.torbedor.iReader.task.listener.OnFloatDraggableListener;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.task.read.OnProgressChangeListener;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.gold.GoldStatusFetcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ListenTaskProgressManager implements IReadTaskProgress, IReadTaskProgressManager {
    public static final String TAG = "ListenTaskProgressManager";
    public static final int STYLE_TYPE_COMMON = 1;
    public static final int STYLE_TYPE_NIGHT = 2;
    public static final int STYLE_TYPE_CARTOON = 3;
    public static final int STYLE_TYPE_LISTEN = 4;

    /**
     * The tick message: handleMessage runs a progress pass for it, and onProgressChange queues the
     * next one only while an unfinished tier remains.
     */
    public final static int MSG_TIMING = 1944001;
    /**
     * Tick period in milliseconds; startReadTask pairs it with a modulo by 1000 to align ticks to
     * whole seconds of uptime.
     */
    public final static int UPDATE_RESUME_DURATION = 1000;

    private String mSource;
    private String mBookId;
    private String mBookName;
    private String mPage;
    private String mPageType;
    private int mDayType;
    /**
     * Full scale of the progress bar; progress values are fractions of this, so 2500 draws a
     * quarter.
     */
    private int mMaxProgress = 10000;
    // 浮层容器
    private WeakReference<FrameLayout> mContainer;
    private WeakReference<ActivityBase> mContainerAct;
    // 存储每一小任务的状态 key - 小任务task_id value - 是否已完成
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    protected ReadDurationTracker mReadDuration;
    /**
     * Time in milliseconds of the last tier, in list order, counted as completed in the latest
     * pass; it is the start point of the gap given to actionPopTransfer.
     */
    private long mPreTaskTime = 0;
    protected ListenTaskFloatingView mFloatView;

    private WeakReference<BaseFragment> mBaseFragment;
    /**
     * Bound to the main looper, so ticks and the delayed upload and fetch all run on the UI
     * thread; a tick does not reschedule itself, onProgressChange does.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMING) {
                onProgressChange();
            }
        }
    };
    private Context mContext;
    private GoldStatusFetcher mFetcher = new GoldStatusFetcher();
    /**
     * Set while a status fetch is pending so that passes return early; each fetch callback and
     * handleFail clear it.
     */
    private boolean isGettingStatus;
    /**
     * First unfinished tier found by the latest progress pass; the next pass checks it for local
     * completion.
     */
    private ConfigItem mConfigItem;
    protected ReadGoldTask mReadGoldTask;
    /**
     * Only updateGoldNum acts, reloading the task config and restarting ticks; the other callbacks
     * are ignored.
     */
    private ReadTaskListener readTaskListener = new ReadTaskListener() {
        @Override
        public void showNewUserPopup(ConfigItem configItem) {

        }

        @Override
        public void updateNewUserGoldDialogConfig(ChapterTaskConfig chapterTaskConfig) {

        }

        @Override
        public void updateHalfWelfareUrl(String welfareUrl) {

        }

        @Override
        public void updateFloatConfig(BookTaskConfig bookTaskConfig) {

        }

        @Override
        public void updateTotalCoin(int totalCoin) {
        }

        @Override
        public void updateGoldNum(int goldNum) {
            getTaskByOpenBookConfig();
        }

        @Override
        public void showTaskPopup(ReadGoldTask readGoldTask) {

        }
    };

    /**
     * Without a task type the progress layout gets type 1; mSource stays null here, so exposeEvent
     * reports the listen page type.
     */
    public ListenTaskProgressManager(Context context) {
        mContext = context;
        init(context, 1);
    }

    public ListenTaskProgressManager(Context context, String source) {
        mContext = context;
        mSource = source;
        init(context, 1);
    }

    public ListenTaskProgressManager(Context context, String source, int taskType) {
        mContext = context;
        mSource = source;
        init(context, taskType);
    }

    public ConfigItem getCurTaskItem() {
        return mConfigItem;
    }

    public String getPage() {
        return mPage;
    }

    public String getPageType() {
        return mPageType;
    }

    /**
     * Request type passed to the status fetch; subclasses may return another.
     */
    protected int getRequestGoldType() {
        return 1007;
    }

    /**
     * Looks up the task config under ting_task and starts ticking only when a task is found; a
     * null result clears the current task, so the next pass hides the badge.
     */
    public void getTaskByOpenBookConfig() {
        mReadGoldTask = PluginRely.getTaskByOpenBookConfig("ting_task");
        if (mReadGoldTask != null) {
            startReadTask();
        }
    }

    public ReadTaskProgressLayout getTaskProgressView() {

        return mFloatView.getProgressLayout();
    }

    /**
     * Returns 0 until a tracker is set; the value is compared with tier times in milliseconds.
     */
    protected long getTodayListenTime() {
        if (mReadDuration == null) {
            return 0L;
        }
        return mReadDuration.getTodayListenAndTtsDuration();
    }

    /**
     * Tier times are configured in seconds, so 300 becomes 300000 ms; a null item counts as 0.
     */
    private long getTaskTime(ConfigItem configItem) {
        if (configItem == null) {
            return 0L;
        }
        return configItem.getTime() * 1000L;
    }

    /**
     * Any nonzero status counts as done without checking time; with status 0 a tier is done once
     * local listen time reaches it. The item must not be null.
     */
    private boolean isCompleted(ConfigItem configItem) {
        if (configItem.getStatus() != 0) {
            return true;
        } else {
            return getTodayListenTime() >= getTaskTime(configItem);
        }
    }

    /**
     * Moves the floating view into the given container. If the progress layout already sits
     * directly in it, only the weak references are refreshed. Otherwise the old references are
     * dropped, and a null container stops after storing empty references.
     */
    private void attach(FrameLayout container, ActivityBase act) {
        if (mFloatView == null) {
            return;
        }
        if (container != null) {
            // 如果已经加入到同一个容器里面，则直接返回
            if (container != null && container == getTaskProgressView().getParent()) {
                mContainer = new WeakReference<>(container);
                mContainerAct = new WeakReference<>(act);
                return;
            }
        }
        if (mContainer != null) {
            mContainer.clear();
        }
        if (mContainerAct != null) {
            mContainerAct.clear();
        }
        mContainer = new WeakReference<>(container);
        mContainerAct = new WeakReference<>(act);
        if (getContainer() == null) {
            return;
        }
        // Removing the view from a different parent first is needed because addView throws for a
        // child that already has a parent.
        if (mFloatView.getParent() != null && mFloatView.getParent() != getContainer()) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        // A view already attached to a window in this container is left in place, so repeating
        // attach does not add it twice.
        if (!ViewCompat.isAttachedToWindow(mFloatView)) {
            if (mFloatView.getParent() != null) {
                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            }
            LOG.E(TAG, "浮层view已经加入view mContainer  " + mContainer.get().getClass().getName());
            LOG.E(TAG, "浮层view已经加入view mContainer  " + mContainerAct.get().getClass().getName());
            LOG.E(TAG, "浮层view已经加入view 树中");
            getContainer().addView(mFloatView);
        }
    }

    /**
     * Removes the floating view only when its parent is the given container, and forgets the
     * stored container or activity only when they match the arguments, so detaching an old screen
     * keeps the current screen's references.
     */
    private void detach(FrameLayout container, Activity act) {
        if (mFloatView == null) {
            return;
        }
        if (container != null) {
            // 如果不在当前容器里面不管
            boolean self = (mFloatView.getParent() == container);
            if (self) {
                container.removeView(mFloatView);
            }
        }

        if (getContainer() != null) {
            if (getContainer() == container) {
                mContainer.clear();
                mContainer = null;
            }
        }
        if (getContainerAct() != null) {
            if (act == getContainerAct()) {
                mContainerAct.clear();
                mContainerAct = null;
            }
        }
    }

    /**
     * The page type sent is tts only when the source equals TTS exactly, otherwise listen.
     */
    protected void exposeEvent() {
        String pageTypeSty = "listen";
        if (!TextUtils.isEmpty(mSource) && mSource.equals("TTS")) {
            pageTypeSty = "tts";
        }
        SensorsDataHelper.trackGetPlayContent(mBookId, mBookName, pageTypeSty);
    }

    /**
     * Requests task configs with readTaskListener as the callback; its updateGoldNum is what
     * reloads the task here.
     */
    @Override
    public void fetcherTask(int type, int... task_id) {
        ReadTaskManager.getInstance().requestTasks(readTaskListener, false, "", type, task_id);
    }

    public void getGoldStatus() {
        getGoldStatus(false);
    }

    /**
     * Fetches tier statuses again for the current task; with no task it goes through handleFail
     * with code -6. Both callbacks clear isGettingStatus and the tips text and run a pass, which
     * restarts ticking. Only success stores the new configs and passes isOnAnim on, so the award
     * animation follows a successful fetch only.
     */
    public void getGoldStatus(final boolean isOnAnim) {
        log("获取任务状态");
        if (mReadGoldTask == null) {
            handleFail(-6, "任务为空");
            return;
        }
        mFetcher.fetchStatusByType(mReadGoldTask.getInCrId(), getRequestGoldType(), new GoldStatusFetcher.StatusCallback() {

            @Override
            public void onFail(int code, String msg) {
                log("handleFail code: " + code + ",msg: " + msg);
                isGettingStatus = false;
                getTaskProgressView().setTipsText("");
                onProgressChange();
            }

            @Override
            public void onSuccess(List<ConfigItem> configs) {
                if (mReadGoldTask != null) {
                    mReadGoldTask.setConfigs(configs);
                }
                isGettingStatus = false;
                getTaskProgressView().setTipsText("");
                // For task type 1006 the pop text is shown when the first config reports being
                // inside its multiple-status time.
                if (mReadGoldTask.getType() == 1006) {
                    if (configs.size() > 0 && configs.get(0) != null) {
                        if (configs.get(0).inMultipleStatusTime()) {
                            showPopText();
                        }
                    }
                }
                onProgressChange(isOnAnim);
            }
        });
    }

    /**
     * Recomputes the badge from today's duration and the tier list. A pass that returns before the
     * end does not queue another tick, so ticking then resumes only through startReadTask callers
     * or a fetch callback.
     */
    protected void onProgressChange(boolean isOnAnim) {
        if (mReadDuration == null) {
            return;
        }

        // With no task the badge is hidden.
        if (mReadGoldTask == null) {
            if(PluginRely.isDebuggable()){
                LOG.D(TAG,"时长变化，此时没有阅读任务，隐藏右上角view");
            }
            setTaskLayoutVisibility(View.GONE);
            return;
        }
        // While a fetch is pending the pass is skipped; the fetch callback runs the next one.
        if (isGettingStatus) {
            return;
        }

        if (getTaskProgressView() == null) {
            return;
        }
        long todayDuration = getTodayListenTime();
        if (PluginRely.isDebuggable()) {
            log("阅读计时任务get_today_read_duration ：" + todayDuration);
        }
        List<ConfigItem> configs = mReadGoldTask.getConfigs();
        if (Util.isEmpty(configs)) {
            return;
        }
        // Local completion of the tier found in the previous pass. isGettingStatus blocks further
        // passes and the tracker is notified. Completions upload after 200 ms and statuses are
        // fetched again with animation after 3000 ms, so the fetch follows the upload call. The
        // bar is drawn full in the meantime.
        if (mConfigItem != null && 0 == mConfigItem.getStatus() && hashMap.get(mConfigItem.getId()) != Boolean.TRUE && isCompleted(mConfigItem)) {
            if (PluginRely.isDebuggable()) {
                log("当前任务完成，请求任务状态 " + todayDuration);
            }
            isGettingStatus = true;
            hashMap.put(mConfigItem.getId(), Boolean.TRUE);
            mReadDuration.onVisibilityChanged();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MineRely.uploadTasks();
                }
            }, 200);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoldStatus(true);
                }
            }, 3000);
            setProgress(mMaxProgress);
            return;
        }
        int progress = 0;
        long currentConfigTime = 0;
        long nextConfigTime = 0;
        long nextTipsTime = 0;
        int currentCoin = 0;
        int indexCoin = 0;
        int awardAbleCoin = 0;
        ConfigItem currentConfigItem = null;
        ConfigItem awardAbleItem = null;
        ConfigItem canNotInMultiTimReaward = null;
        // Walks tiers in list order, skipping those with noAdTime above 0 or coin2Cash equal to 1.
        // Completed tiers add their coins to indexCoin and leave nextConfigTime at the last
        // completed tier's time. Status 2 tiers add to awardAbleCoin, and the first incomplete
        // tier becomes the current one, also kept in mConfigItem.
        for (int i = 0; i < configs.size(); i++) {
            ConfigItem configItem = configs.get(i);
            if (configItem.getNoAdTime() > 0 || configItem.getCoin2Cash() == 1) {
                continue;
            }
            if (isCompleted(configItem)) {
                indexCoin += configItem.getCoin();
                nextConfigTime = getTaskTime(configItem);//最近完成档位的时间
                mPreTaskTime = nextConfigTime;
            }
            if (configItem.getStatus() == 2) {
                awardAbleCoin += configItem.getCoin();
            }
            if (currentConfigItem == null && !isCompleted(configItem)) {
                currentConfigItem = configItem;
                mConfigItem = configItem;
                currentConfigTime = getTaskTime(currentConfigItem);//下一个档位的时间
                currentCoin = configItem.getCoin();
            }
            if (awardAbleItem == null && configItem.getStatus() == 2) {
                awardAbleItem = configItem;
            }
            // The first status-0 tier is kept only for the visibility check below.
            if (canNotInMultiTimReaward == null && configItem.getStatus() == 0) {
                canNotInMultiTimReaward = configItem;
            }
        }
        // With nothing in progress, nothing to claim and no status-0 tier left, the badge is
        // hidden.
        if (currentConfigItem == null && canNotInMultiTimReaward == null && awardAbleItem == null) {
            setTaskLayoutVisibility(View.GONE);
            return;
        }
        // 记录当前档位的间隔时间
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在做的档位任务时长：" + currentConfigTime + "--上一个完成档位时长：" + nextConfigTime);
        }
        // Both values are relative to the last completed tier. With the completed tier at 300000
        // ms, the current tier at 600000 ms and today at 430000 ms, needDuration is 300000 and
        // realDuration is 130000.
        long needDuration = currentConfigTime - nextConfigTime;//这里的配置时长是减去前面完成配置时长后的时长
        long realDuration = todayDuration - nextConfigTime;
        StringBuilder tipsText = new StringBuilder();
        long tips = 0;
        int position = 0;
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在执行任务所需时长: " + needDuration + "--当前在执行任务真正产生的阅读时长:" + realDuration);
        }
        if (needDuration > 0) {//需要阅读的时长大于0
            if (realDuration >= 0) {//真实已阅读时长
                // The tier gap is split into equal steps of stepTime seconds: stepTime 60 gives
                // tips 60000, and the example above gives nextTipsTime 5. A step time of 0 keeps a
                // single step.
                tips = mReadGoldTask.getStepTime() * 1000L;//核心逻辑：此时是根据 stepTime 去等份的
                if (tips > 0) {
                    nextTipsTime = needDuration / tips;//得到一级任务拆分为二级任务的个数
                } else {
                    nextTipsTime = 1; //只拆分为一个任务 即本身
                }
                // Progress runs within the current step. realDuration 130000 gives position 2 and
                // remain 10000, so progress is 10000*10000/60000 = 1666, and a 50-coin tier adds
                // 2*(50/5) = 20 to indexCoin. The per-step coin uses integer division, so 50 coins
                // over 3 steps counts 16 per step.
                if (nextTipsTime > 1) {
                    long remain = realDuration % tips;
                    position = (int) (realDuration / tips);//拆分任务时，定位当前到了第几个任务 position从0开始
                    if (currentCoin > 0) {//阅读任务配置的金币总数
                        indexCoin += position * (currentCoin / nextTipsTime);//累计完成任务的金币数
                    }
                    // Within the last second of a step the bar is drawn full, so with one-second
                    // ticks a finished step never stays just short of full.
                    if (remain + 1000L >= tips) {
                        progress = mMaxProgress;
                    } else {
                        int progressTemp = (int) (remain * mMaxProgress / tips);
                        progress = Math.min(progressTemp, mMaxProgress);
                    }
                } else {
                    // A single step uses the plain ratio of listened to needed time, capped at
                    // full.
                    long progressTemp = realDuration * mMaxProgress / needDuration;
                    progress = (int) Math.min(progressTemp, mMaxProgress);
                }
                // Label order: the earn-coins text while total listening is below one step, then
                // accumulated coins, then claimable coins when no tier is in progress. When tips
                // is 0 the first test would need a negative duration.
                if (todayDuration < tips) {
                    tipsText.append("赚金币");
                } else if (indexCoin > 0) {
                    tipsText.append(indexCoin);
                    tipsText.append("币");
                } else if (awardAbleCoin > 0 && currentConfigItem == null) {
                    tipsText.append("领");
                    tipsText.append(awardAbleCoin);
                    tipsText.append("币");
                }
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组：配置的拆分时长是-->" + tips + "---当前任务可以拆分为二级任务数量：" + nextTipsTime + "---进度：" + progress + "---\n 执行的是第 " + (position + 1) + " 个二级任务--累计奖励：" + indexCoin + "--当前一级任务中领取的奖励：" + (position * (currentCoin / nextTipsTime)) + "--可领取奖励：" + awardAbleCoin);
                }
            } else {
                // Local duration below the last completed tier's time shows a full bar. This
                // happens when a tier counts as done by its nonzero status alone.
                progress = mMaxProgress;
                tipsText.append("赚金币");
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组: 当前本地时长小于已完成的任务时长：" + todayDuration + "--上一个完成的任务时长：" + nextConfigTime);
                }
            }
        } else {
            // A gap of 0 or less shows a full bar. For example, when every counted tier is done,
            // currentConfigTime stays 0. The label then shows accumulated, claimable or current
            // coins, in that order.
            progress = mMaxProgress;
            if (PluginRely.isDebuggable()) {
                log("当前在执行任务所需时长为 " + needDuration + "\n" + mReadGoldTask.toString());
            }
            if (indexCoin > 0) {
                tipsText.append(indexCoin);
                tipsText.append("币");
            } else if (awardAbleCoin > 0) {
                tipsText.append("领");
                tipsText.append(awardAbleCoin);
                tipsText.append("币");
            } else {
                tipsText.append(currentCoin);
                tipsText.append("币");
            }
        }
        // Clamps at 0 from below; setProgress clamps at mMaxProgress from above.
        progress = Math.max(progress, 0);
        if (PluginRely.isDebuggable()) {
            log("当前进度 onProgressChange 任务开始时长:" + nextConfigTime + " ,当前阅读时长: " + todayDuration + " ,当前任务时长: " + currentConfigTime + " ,当前任务金币数: " + currentCoin + " ,进度: " + progress + " ,时长拆分间隔: " + mReadGoldTask.getStepTime() + " 秒 ,可以领取: " + awardAbleCoin);
        }
        if (isOnAnim) {
            getTaskProgressView().startAwardAnim(awardAbleCoin, nextConfigTime, indexCoin, tipsText.toString());
        }
        setProgress(progress);
        getTaskProgressView().setTipsText(tipsText.toString(), indexCoin, indexCoin == 0, currentConfigTime, currentCoin);
        final long taskTime = currentConfigTime;
        final int taskCoin = currentCoin;
        // While a tier is unfinished, ticking continues without queuing a second tick. With no
        // unfinished tier, ticking stops and the pop transfer runs after 5 seconds on the app
        // handler, using the values captured in taskTime and taskCoin.
        if (currentConfigItem != null/*列表里面未达成的第一个*/) {
            getTaskProgressView().actionPopTransfer(currentConfigTime - mPreTaskTime, currentCoin);
            if (!mHandler.hasMessages(MSG_TIMING)) {
                startReadTask();
            }

        } else {
            mHandler.removeMessages(MSG_TIMING);
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTaskProgressView().actionPopTransfer(taskTime - mPreTaskTime, taskCoin);
                }
            }, 5000);
        }

        toShowProgressLayout();
    }

    /**
     * Posted to the UI thread, then the same reset and recompute as a fetch failure, without
     * animation.
     */
    private void handleFail(final int code, final String msg) {
        log("handleFail code: " + code + ",msg: " + msg);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isGettingStatus = false;
                getTaskProgressView().setTipsText("");
                onProgressChange();
            }
        });
    }

    /**
     * True only when the task exists, has pop report info, and that info reports being in its
     * multiple time.
     */
    public boolean isInMultipleStatus() {
        return mReadGoldTask != null && mReadGoldTask.getPopReportInfo() != null && mReadGoldTask.getPopReportInfo().inMultipleTime();
    }

    /**
     * Pushes and pulls the gold config and uploads tasks before the network check, so these calls
     * run even offline; net type -1 only shows a toast. Otherwise it opens the welfare page with
     * page and pageType from setSensorsInfo as query parameters. When not called from the bottom,
     * it also records the corner click on the progress layout.
     */
    @Override
    public void jumpGoldH5(Activity context, boolean isBottom) {
        GoldHelper.getInstance().pushTask(null);
        GoldHelper.getInstance().pullCfgAndSave();
        TaskMgr.getInstance().uploadTasks();
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(APP.getResources().getString(R.string.net_error_tips_new));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        if (!isBottom) {
            getTaskProgressView().clickRightCorner();
        }
        bundle.putString("event_parameter_page", getPage());
        PageRouter.startPageInternal(true, context, URL.URL_WELFARE_DEFAULT + "?page=" + getPage() + "&pageType=" + getPageType(), bundle, 12296, true);
    }

    /**
     * Creates the floating view and wires it: its progress callback runs a pass, and its drag
     * state is mirrored into the progress layout. The final style call also runs a pass, which
     * returns at once because no tracker is set yet.
     */
    protected void init(Context context, int taskType) {
        mFloatView = new ListenTaskFloatingView(context);
        mFloatView.getProgressLayout().setTaskType(taskType);
        mFloatView.setOnProgressChangeListener2(new OnProgressChangeListener() {
            @Override
            public void onProgressChange() {
                ListenTaskProgressManager.this.onProgressChange();
            }
        });
        mFloatView.setOnFloatDraggableListener(new OnFloatDraggableListener() {
            @Override
            public void onDraggingStatus(boolean isDragging) {
                if (ListenTaskProgressManager.this.getTaskProgressView() != null) {
                    ListenTaskProgressManager.this.getTaskProgressView().setDragging(isDragging);
                }
            }
        });
        setDefaultStyleType(STYLE_TYPE_COMMON);
    }

    /**
     * Only fragments hosted by an ActivityBase are detached.
     */
    public void onDetach(BaseFragment fragment) {
        if (fragment != null && fragment.getActivity() instanceof ActivityBase) {
            ActivityBase act = (ActivityBase) fragment.getActivity();
            onDetachFromAct(act);
        }
    }

    public void onDetachFromAct(Activity act) {
        if (act instanceof ActivityBase) {
            detach(getActivityRoot(act), act);
        }
    }

    /**
     * Detaches from the fragment last passed to onResumeFromFragment; any exception, including one
     * from an unset reference, is logged and swallowed.
     */
    @Override
    public void onDetachFromFragment() {
        try {
            if (mBaseFragment.get() != null) {
                onDetach(mBaseFragment.get());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void onProgressChange() {
        onProgressChange(false);
    }

    /**
     * Detaches from the stored container; the activity reference is cleared only if it matches
     * act.
     */
    public void onRelease(Activity act) {
        if (getContainer() != null) {
            detach(getContainer(), act);
        }
    }

    /**
     * Stores the fragment weakly. A null fragment hides the badge; otherwise attaching is posted,
     * so it runs after the current message instead of inside the resume call.
     */
    @Override
    public void onResumeFromFragment(final BaseFragment fragment) {
        mBaseFragment = new WeakReference<>(fragment);
        if (getTaskProgressView() == null) {
            return;
        }
        if (fragment == null) {
            setTaskLayoutVisibility(View.GONE);
        } else {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    onAttachToAct(fragment.getActivity());
                }
            });
        }

    }

    /**
     * The cast requires act to be an ActivityBase or null.
     */
    public void onAttachToAct(Activity act) {
        attach(getActivityRoot(act), (ActivityBase) act);
    }

    /**
     * Drops only the pending tick; the delayed upload and fetch posts stay queued.
     */
    @Override
    public void pauseReadTask() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_TIMING);
    }

    /**
     * Removes every pending message and runnable on this handler, including the tick, upload and
     * fetch, then unregisters from the progress notifier. The 5-second pop transfer sits on the
     * app handler and is not removed here.
     */
    @Override
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ReadTaskProgressNotifier.getInstance().removeReadTaskProgressNotifier(this);
    }

    private void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * The saved value is the style updateTheme falls back to when night mode is off.
     */
    @Override
    public void setDefaultStyleType(int dayType) {
        mDayType = dayType;
        setStyleType(dayType);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        getTaskProgressView().setOnClickListener(onClickListener);
    }

    /**
     * Only the upper end is clamped; the layout update is skipped when there is no layout.
     */
    public void setProgress(int progress) {
        if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        if (PluginRely.isDebuggable()) {
            log("当前进度 setProgress： " + progress);
        }
        if (getTaskProgressView() != null) {
            getTaskProgressView().setProgress(progress);
        }
    }

    /**
     * Applies the style, then recomputes progress without animation.
     */
    private void setStyleType(int dayType) {
        if (getTaskProgressView() != null) {
            getTaskProgressView().setStyleType(dayType);
        }
        onProgressChange(false);
    }

    private void setTaskLayoutVisibility(int visible) {
        if (getTaskProgressView() != null) {
            getTaskProgressView().setVisibility(visible);
        }
    }

    /**
     * Starts ticking unless a tick is already queued; with a null tracker every pass returns at
     * once.
     */
    @Override
    public void setReadTaskReadDuration(ReadDurationTracker duration) {
        mReadDuration = duration;
        if (!mHandler.hasMessages(MSG_TIMING)) {
            startReadTask();
        }
    }

    /**
     * A null bundle keeps earlier values; page and page_type default to empty strings.
     */
    @Override
    public void setSensorsInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        mBookId = bundle.getString("book_id");
        mBookName = bundle.getString("book_name");
        mPage = bundle.getString("page", "");
        mPageType = bundle.getString("page_type", "");
    }

    public void showPopText() {
        getTaskProgressView().showPopText();
    }

    /**
     * Queues one tick at the next whole second of uptime, replacing any queued tick; nothing is
     * queued for a destroyed or finishing activity context. At uptime 12345 ms the tick is set for
     * 13000, and at exactly 13000 it is set for 14000, so the delay is 1 to 1000 ms.
     */
    @Override
    public void startReadTask() {
        if (mHandler == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isDestroyed()) {
                return;
            }
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        mHandler.removeMessages(MSG_TIMING);
        final long nowTime = SystemClock.uptimeMillis();
        final long nextUpdateTime = nowTime + (UPDATE_RESUME_DURATION - (nowTime % 1000));
        mHandler.sendEmptyMessageAtTime(MSG_TIMING, nextUpdateTime);
    }

    /**
     * The exposure events fire only when the badge changes to visible, not on every pass.
     */
    protected void toShowProgressLayout() {
        if (getTaskProgressView() != null && getTaskProgressView().getVisibility() != View.VISIBLE) {
            setTaskLayoutVisibility(View.VISIBLE);
            exposeEvent();
            getTaskProgressView().exposeRightCorner();
        }
    }

    /**
     * Acts only on the main thread; night mode overrides the saved default style.
     */
    public void updateTheme(String event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setStyleType(PluginRely.getEnableNight() ? STYLE_TYPE_NIGHT : mDayType);
        }
    }

    /**
     * Any failure, including a decor view that is not a FrameLayout, yields null.
     */
    private FrameLayout getActivityRoot(Activity act) {
        if (act == null) {
            return null;
        }
        try {
            return (FrameLayout) act.getWindow().getDecorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when nothing is stored or the container has been collected.
     */
    private FrameLayout getContainer() {
        if (mContainer == null) {
            return null;
        }
        return mContainer.get();
    }

    private ActivityBase getContainerAct() {
        if (mContainerAct == null) {
            return null;
        }
        return mContainerAct.get();
    }

    @Override
    public View getReadTaskProgressLayout() {
        return null;
    }

}
