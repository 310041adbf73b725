/*
 * Runs the bookshelf entry that rewards watching a video. It keeps today's reward count, a
 * "continue view" count and a cooldown start time in static fields, restores them from
 * SPHelperTemp in init() and writes them back after each change. checkStatus() derives one of
 * three statuses from these counters and the server tactic, then redraws the grid and list shelf
 * views. A click passes through clickVideo() and showVideo() to AdProxy. The dismiss reply then
 * triggers AdRewardFetcher, and a successful reward calls addCount() and checkStatus() again.
 * init() must run before the counters are read, which is why both view getters call it first.
 */
package com.torbedor.iReader.ad.help;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.ui.RewardTipHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.view.ListShelfVideoView;
import com.torbedor.iReader.bookshelf.ui.view.ShelfVideoView;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ad.video.VideoAdHelper;

import app.cache.key.DailyVersionKey;
import app.cache.key.UserDailyVersionKey;

import java.util.List;

/**
 * @desc 视频书架
 */
public class VideoBookShelfMgr {


    /**
     * Key for the server-reported task status, stored as a UserDailyVersionKey string; read in
     * init() and written only when a reward reply carries status 2 or 3.
     */
    public static final String SP_KEY_VIDEO_BOOK_SHEL_TASK_STATUS   = "sp_key_video_book_shel_task_status";

    //今日红包是否领完，
    public static final String SP_KEY_VIDEO_BOOK_SHEL_TOTAL  = "video_book_shel_total";
    /**
     * Key for the same-day "continue view" counter, stored as a DailyVersionKey string.
     */
    public static final String SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT  = "video_book_shel_continue_count";
    /**
     * Key for the millisecond time at which the continue-view target was reached; 0 means no
     * cooldown has started.
     */
    public static final String SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT_TIME  = "video_book_shel_continue_count_time";

    /**
     * checkStatus() picks these in priority order TOMORROW, then INTERVAL, then TODAY, and
     * refreshUI() passes the same numbers to the views as setType().
     */
    public static final int STATUS_TODAY    = 0;//当天可领取
    public static final int STATUS_TOMORROW = 1;//当天已领完，明天再领
    public static final int STATUS_INTERVAL = 2;//达到连续观看次数，处于冷却间隔



    /**
     * Its version field is used as today's reward count and compared with the tactic's count.
     */
    private static DailyVersionKey                       curShowTotal;//当天领取红包的次数
    /**
     * Its version field counts rewarded views since the last cooldown reset, compared with the
     * tactic's continueViewCount.
     */
    private static DailyVersionKey                       curContinueViewCount;//达到连续观看次数，并不是领取红包的次数
    /**
     * Start of the cooldown in server or phone time milliseconds; checkInterval() skips the
     * countdown while it is 0 or less.
     */
    private static long                                  meetContinueViewCountTime;//达到连续观看次数，并不是领取红包的次数时间
    /**
     * Stays null unless a same-user, same-day value was persisted or a reward reply set it;
     * versions 2 and 3 force STATUS_TOMORROW.
     */
    private static UserDailyVersionKey                   taskStatus;//达到服务端上限

    /**
     * Parsed lazily by getTactic(); while the tactic string is empty it stays null, so later calls
     * retry the lookup.
     */
    private static VideoBookShelfTactic mVideoBookShelfTactic;
    /**
     * Guards init() so the account callback is registered and the persisted values are loaded once
     * per process.
     */
    private static boolean isInit = false;
    private static boolean isReportEntrance = false;//防止重复上报
    private static final String TAG = "VideoBookShelfMgr";
    /**
     * One fetcher shared by every reward request made from showVideo().
     */
    private static final AdRewardFetcher fetcher = new AdRewardFetcher();
    /**
     * Holds -1 until the first checkStatus(); -1 falls into the default branches, so it is drawn
     * as type 0, clicks open the video and the entrance is reportable.
     */
    private static int status = -1;
    /**
     * Ensures that only one CountDownTimer runs; cleared in onFinish().
     */
    private static boolean countDownTiming = false;
    /**
     * Remaining cooldown text, set on each tick and emptied when the timer ends; null before the
     * first tick.
     */
    private static String countdownString;
    /**
     * Set while a reward request is in flight, so a second dismiss does not send a duplicate
     * request.
     */
    private static boolean isFetchingAdReward = false;
    /**
     * One cached grid view and one cached list view are reused across calls, and status changes
     * redraw both.
     */
    private static ShelfVideoView curShelfVideoView;
    private static ListShelfVideoView listShelfVideoView;


    /**
     * 账户切换的
     */
    private static IAccountChangeCallback    iAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldAccountId, String newAccountId) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldAccountId, String newAccountId) {
            // After an account switch, re-evaluate the status on the app handler 500 ms later, or
            // at once when no handler exists.
            Handler handler = IreaderApplication.getInstance().getHandler();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkStatus();
                    }
                },500);
            } else {
                checkStatus();
            }
            return false;
        }
    };


    /**
     * Loads each persisted counter only if it belongs to today (and, for the task status, to the
     * current user); otherwise it starts from 0. For example, a total saved yesterday with version
     * 3 becomes new DailyVersionKey(0). A mismatched task status simply leaves taskStatus
     * unchanged.
     */
    public static void init() {
        if (isInit) {
            return;
        }
        isInit = true;
        MineRely.addGlobalAccountChangeCallback(iAccountChangeCallback);
        String taskStatusJson = SPHelperTemp.getInstance().getString(SP_KEY_VIDEO_BOOK_SHEL_TASK_STATUS, "");
        String totalJson = SPHelperTemp.getInstance().getString(SP_KEY_VIDEO_BOOK_SHEL_TOTAL, "");
        String continueCountJson = SPHelperTemp.getInstance().getString(SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT, "");
        long continueTime = SPHelperTemp.getInstance().getLong(SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT_TIME, 0);
        log("init:" + ",total:" + totalJson + ",continueCount:" + continueCountJson + ",continueTime:"+continueTime);
        UserDailyVersionKey taskStatusTemp = UserDailyVersionKey.parse(taskStatusJson);
        DailyVersionKey totalTemp = DailyVersionKey.parse(totalJson);
        DailyVersionKey continueCountTemp = DailyVersionKey.parse(continueCountJson);
        // Day comparisons here and in addCount() use server time when available, so a wrong phone
        // clock affects them less.
        long currTime = PluginRely.getServerTimeOrPhoneTime();
        if (taskStatusTemp != null
                && taskStatusTemp.isSameUserAndDay(PluginRely.getUserName(), currTime)) {
            taskStatus = taskStatusTemp;
        }
        if (totalTemp != null && totalTemp.isSameDay(currTime)) {
            curShowTotal = totalTemp;
        } else {
            curShowTotal = new DailyVersionKey(0);
        }
        if (continueCountTemp != null
                && continueCountTemp.isSameDay(currTime)) {
            curContinueViewCount = continueCountTemp;
            // The cooldown time is restored only together with a same-day counter, so a cooldown
            // from an earlier day does not carry over.
            meetContinueViewCountTime = continueTime;
        } else {
            curContinueViewCount = new DailyVersionKey(0);
            meetContinueViewCountTime = 0;
        }
    }


    /**
     * Reads the VIDEO_BOOKSHELF tactic through AdProxy once and caches the parsed object; callers
     * must handle a null result.
     */
    public static VideoBookShelfTactic getTactic() {
        if (mVideoBookShelfTactic == null) {
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            String tacTicJsonString = AdUtil.getAdTactic(adProxy, "VIDEO_BOOKSHELF");
            log("tacTicJsonString:" + tacTicJsonString);
            if (!TextUtils.isEmpty(tacTicJsonString)) {
                // fastjson fills the fields through their @JSONField names; fields absent from the
                // JSON keep their defaults.
                mVideoBookShelfTactic = JSON.parseObject(tacTicJsonString, VideoBookShelfTactic.class);
            }
        }

        return mVideoBookShelfTactic;
    }

    public static String getCountdownString() {
        return countdownString;
    }

    /**
     * Detaches a reused view from its old parent so it can be added to a new container. The
     * entrance is reported only when the view is first created. reportEntrance() runs before
     * checkStatus(), so it sees the status from the previous check, or -1. The flag is inverted:
     * enableClick=true sets setVideoEnabled(false), and clickListener then only logs instead of
     * calling clickVideo().
     */
    public static ShelfVideoView getShelfVideo(Context context, boolean enableClick) {
        init();
        if (curShelfVideoView == null) {
            curShelfVideoView = new ShelfVideoView(context);
            reportEntrance();
        } else {
            Util.removeParent(curShelfVideoView);
        }
        curShelfVideoView.resetImageSize();
        curShelfVideoView.setVideoEnabled(!enableClick);
        checkStatus();
        return curShelfVideoView;
    }


    /**
     * Same flow as getShelfVideo() for the list layout, except that the view's enabled flag is
     * left as it is.
     */
    public static ListShelfVideoView getListShelfVideo(Context context) {
        init();
        if (listShelfVideoView == null) {
            listShelfVideoView = new ListShelfVideoView(context);
            reportEntrance();
        } else {
            Util.removeParent(listShelfVideoView);
        }
        listShelfVideoView.resetImageSize();
        checkStatus();
        return listShelfVideoView;
    }


    /**
     * Hidden when no tactic is available; otherwise the tactic's show field decides.
     */
    public static boolean isShowVideoBookShel() {
        VideoBookShelfTactic tactic = getTactic();
        if (tactic == null) {
            log("不显示：无策略");
            return false;
        }
        boolean isShow = tactic.isShow();
        log("" + isShow);
        return isShow;
    }


    /**
     * Checks, in order, the server limit (task status 2 or 3), the global reward-video limit from
     * AdUtil, and then the local count against tactic.getCount(). For example, with count 5, a
     * curShowTotal version of 5 returns true. A count of 0 returns true as soon as a counter
     * exists, because 0 >= 0.
     */
    private static boolean isMeetShowTotal() {

        if(taskStatus != null && (taskStatus.getVersion() == 2 || taskStatus.getVersion() == 3)){
            log("达到上限：服务端返回达到上限");
            return true;
        }
        if(AdUtil.isArriveVideoTotalCount()){
            log("达到总次数：达到激励视频总次数");
            return true;
        }

        VideoBookShelfTactic tactic = getTactic();
        if (tactic == null) {
            log("未到总次数：无策略");
            return false;
        }
        if (curShowTotal == null) {
            log("未到总次数：当前位置次数是null");
            return false;
        }

        boolean  isMeet =  curShowTotal.getVersion() >= tactic.getCount();
        log((isMeet ? "" : "") + "，当前次数：" + curShowTotal.getVersion() + "" + tactic.getCount());
        return isMeet;


    }

    //达到看N次了
    private static boolean isMeetContinueViewCount() {

        VideoBookShelfTactic tactic = getTactic();
        if (tactic == null) {
            log("未到连续观看次数：无策略");
            return false;
        }
        if (curContinueViewCount == null) {
            log("未到连续观看次数：未达连续观看次数null");
            return false;
        }
        long currTime = PluginRely.getServerTimeOrPhoneTime();
        if (!curContinueViewCount.isSameDay(currTime)) {
            log("未到连续观看次数：时间不符合，当前时间："+ DailyVersionKey.formatDay(currTime)+""+curShowTotal.getDay());
            return false;
        }

        boolean  isMeet =  curContinueViewCount.getVersion() >= tactic.getContinueViewCount();
        log((isMeet ? "到达连续观看次数:" : "未到连续观看次数:") + "，当前次数："+ curContinueViewCount.getVersion()+""+tactic.getContinueViewCount());
        return isMeet;


    }

    private static void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * Cover number for STATUS_TODAY: the largest single reward in the tactic, as computed by
     * maxNum().
     */
    public static String getToadyCoverNumString() {
        VideoBookShelfTactic tactic = getTactic();
        return tactic == null ? "0" : String.valueOf(tactic.maxNum());
    }

    /**
     * Cover number for STATUS_TOMORROW: count times maxNum, so count 5 and maxNum 100 give "500".
     */
    public static String getTomorrowCoverNumString() {
        VideoBookShelfTactic tactic = getTactic();
        return tactic == null ? "0" : String.valueOf(tactic.getCount() * tactic.maxNum());
    }

    /**
     * Tactic id sent with each reward request; empty when no tactic is loaded.
     */
    private static String getTacticId() {
        VideoBookShelfTactic tactic = getTactic();
        return tactic == null ? "" : tactic.getId();
    }


    /**
     * Adds one to both counters. A null counter starts at 1, and a counter from an earlier day
     * restarts at 1. Whenever the continue count is at or above its target, the cooldown start is
     * set to now. For example, with target 3, a counter moving from 2 to 3 records the time. Both
     * counters are then persisted and the status is re-evaluated.
     */
    private static void addCount() {
        long currTime = PluginRely.getServerTimeOrPhoneTime();
        if (curShowTotal == null) {
            curShowTotal = DailyVersionKey.create(1);
        } else {
            //同一天则累加
            if (curShowTotal.isSameDay(currTime)) {
                int vrsion = curShowTotal.getVersion();
                curShowTotal.setVersion(vrsion + 1);
            } else {
                //不是同一天，重新置1
                curShowTotal = new DailyVersionKey(1);
            }
        }

        if (curContinueViewCount == null) {
            curContinueViewCount = DailyVersionKey.create(1);
        } else {
            //同一天则累加
            if (curContinueViewCount.isSameDay(currTime)) {
                int vrsion = curContinueViewCount.getVersion();
                curContinueViewCount.setVersion(vrsion + 1);

            } else {
                //不是同一天，重新置1
                curContinueViewCount = DailyVersionKey.create(1);
            }
        }

        // Runs after both increments, so the new count is the one compared against the target.
        if (isMeetContinueViewCount()) {//如果刚好达到了，记录下时间
            meetContinueViewCountTime = PluginRely.getServerTimeOrPhoneTime();
            SPHelperTemp.getInstance().setLong(SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT_TIME, meetContinueViewCountTime);
        }

        SPHelperTemp.getInstance().setString(SP_KEY_VIDEO_BOOK_SHEL_TOTAL, curShowTotal.toString());
        SPHelperTemp.getInstance().setString(SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT, curContinueViewCount.toString());
        checkStatus();


    }


    /**
     * Recomputes the status from the counters and redraws both views. For STATUS_INTERVAL,
     * checkInterval() may clear the counter and call back here; the second pass then yields TODAY
     * or TOMORROW. The only exception is a target of 0: then the cleared time of 0 makes
     * checkInterval() return, which ends the recursion.
     */
    public static void checkStatus() {
        int newStatus;
        if (isMeetShowTotal()) {
            newStatus = STATUS_TOMORROW;
            log("状态：明天领取");

        } else   if (isMeetContinueViewCount()) {
            newStatus = STATUS_INTERVAL;
            log("状态：当天领取，满足间隔");

        }else {
            newStatus = STATUS_TODAY;
            log("状态：当天领取");

        }

        status = newStatus;
        if (status == STATUS_INTERVAL) {
            checkInterval();
        }
        refreshUI(curShelfVideoView);
        refreshUI(listShelfVideoView);
    }

    //满足连续观看次数，然后判断是否满足间隔，如果不满足就倒计时
    private static void checkInterval() {
        VideoBookShelfTactic tactic = getTactic();
        if (tactic == null) {
            log("不冷却:无策略");
            return;
        }
        // Without a recorded start time, the status stays INTERVAL with no timer running.
        if (meetContinueViewCountTime <= 0) {
            log("不冷却，时间:"+meetContinueViewCountTime);
            return;
        }
        int interval = tactic.getInterval();
        long currTime = PluginRely.getServerTimeOrPhoneTime();
        long endIntervalTime = meetContinueViewCountTime + interval * 1000;
        long needIntervalTime = endIntervalTime - currTime;

        log("冷却信息" + ",当前时间:"+ StorageUtil.formatTime(currTime) +",冷却结束时间:"+ StorageUtil.formatTime(endIntervalTime)+",开始计时时间:"+StorageUtil.formatTime(meetContinueViewCountTime)+",配置间隔时间:"+interval+"");

        if (needIntervalTime > 0) { //还没满足时间,那就倒计时
            startCountDown(needIntervalTime);

        } else if(needIntervalTime < 0){//超时了，进行重置
            clearContinueViewCount();
            checkStatus();
        }
    }


    /**
     * Resets the continue-view counter and cooldown start, and persists both, so a restart does
     * not resume the old cooldown.
     */
    private static void clearContinueViewCount(){
        curContinueViewCount = DailyVersionKey.create(0);
        meetContinueViewCountTime = 0L;

        SPHelperTemp.getInstance().setString(SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT, curContinueViewCount.toString());
        SPHelperTemp.getInstance().setLong(SP_KEY_VIDEO_BOOK_SHEL_CONTINUE_COUNT_TIME, meetContinueViewCountTime);

    }



    /**
     * Starts at most one one-second timer. A call made while one is running is ignored, even if it
     * carries a different remaining time. On finish, it clears the counter and rechecks the
     * status, which lifts STATUS_INTERVAL.
     */
    private static void startCountDown(long time) {
        if (countDownTiming) { //已经开启定时了
            return;
        }
        if (time <= 0) { //时间不足直接返回
            return;
        }

        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining milliseconds up to whole seconds; for example, 4500 ms
                // becomes 5 s.
                countdownString = convertSecToTime((int) Math.ceil(millisUntilFinished / 1000f));
                refreshUI(curShelfVideoView);
                refreshUI(listShelfVideoView);

            }

            public void onFinish() {
                countDownTiming = false;
                countdownString = "";
                clearContinueViewCount();
                checkStatus();
            }
        };


        // The flag is set before start(), so a status check triggered during start cannot create a
        // second timer.
        countDownTiming = true;
        countDownTimer.start();

    }

    /**
     * 把秒转换成时分秒
     */
    public static String convertSecToTime(long second) {
        long hours = second / 3600 % 24;
        long minute = second / 60 % 60;

        second = second % 60;

        return String.format("", hours, minute, second);
    }


    /**
     * Requires network access and an AdProxy. It asks the proxy to show the reward video with this
     * placement's bundle keys. The anonymous Callback keeps the reward result and event info
     * between the reward reply and the dismiss reply.
     */
    private static void showVideo() {
        if (!NetUtil.isNetworkAvailable()) {
            PluginRely.showToast("当前网络异常");
            return;
        }
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            PluginRely.showToast("");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "show_video");
        bundle.putString("reward_video_position", "VIDEOFREE");
        bundle.putString("param_video_tactic_pos", "VIDEO_BOOKSHELF");
        bundle.putString("param_source", "VIDEO_BOOKSHELF");
        adProxy.transact(bundle, new Callback() {
            private String eventInfo;
            private boolean isRewarded = false;

            // Runs after the player closes. No request starts if one is already pending. A reward
            // is requested only if the reward reply marked the view as complete; otherwise a
            // failure toast is shown. The ecpm comes from the dismiss reply and is sent as a
            // string.
            private void handleDismiss(String eventInfo, Bundle reply) {
                if (VideoBookShelfMgr.isFetchingAdReward) {
                    return;
                }
                float ecpm = reply.getFloat("param_video_reward_ecpm");
                if (isRewarded) {
                    // Set before the request; both onFail and onSuc clear it.
                    isFetchingAdReward = true;
                    fetcher.requestReward(getTacticId(), "VIDEO_BOOKSHELF",
                            String.valueOf(ecpm), "", new AdRewardFetcher.RewardCallback() {
                        @Override
                        public void onFail(final int code, final String msg) {
                            VideoBookShelfMgr.isFetchingAdReward = false;
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkStatus();
                                    PluginRely.showToast(msg);
                                }
                            });
                        }

                        @Override
                        public void onSuc(final int code, final int rewardVal, final int status) {
                            VideoBookShelfMgr.isFetchingAdReward = false;
                            ADEvent.reportEventInfo("video_reward_suc", eventInfo, rewardVal);
                            if (status == 2 || status == 3) {//更新成服务端的状态
                                taskStatus = UserDailyVersionKey.create(status);
                                SPHelperTemp.getInstance().setString(SP_KEY_VIDEO_BOOK_SHEL_TASK_STATUS, taskStatus.toString());
                            }

                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rewardVal > 0) {
                                        handleRewardSuc(rewardVal);
                                    } else {
                                        if (status == 3) {
                                            PluginRely.showToast("今日红包已经领完\n请明日再来");
                                        }
                                        checkStatus();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    PluginRely.showToast("视频未观看完成，奖励领取失败");
                }
            }

            // Needs a live bookshelf activity. If that activity is gone, it returns before
            // addCount(), so the reward is not counted locally. Otherwise, after counting, it
            // shows either a global dialog ad or a reward tip, depending on AdUtil's judgment.
            private void handleRewardSuc(int rewardVal) {
                final ActivityBase activity = ActivityBookShelf.getInstanceRef().get();
                if (activity == null) {
                    return;
                }
                addCount();
                AdUtil.isCanShowGlobalDialogAd(activity, new AdUtil.GlobalDialogAdJudgeListener() {
                    @Override
                    public void judgeCanShow(boolean canShow, IAdView iAdView) {
                        if (canShow) {
                            AdUtil.showGlobalAdDialogAd(iAdView, activity, rewardVal, "", null);
                        } else {
                            RewardTipHelper.showRewardTip(activity, rewardVal + "");
                        }
                    }
                });
            }

            @Override
            public void onReply(final Bundle reply, Object... extra) {
                if (VideoAdHelper.isRewardCallback(reply)) {
                    // The result defaults to false when the key is absent, which leads to the
                    // failure toast on dismiss.
                    isRewarded = reply.getBoolean("reward_video_result", false);
                    eventInfo = reply.getString("param_event_info");
                    log("isRewarded:" + isRewarded + ",eventInfo:" + eventInfo);

                } else if (VideoAdHelper
                        .isCallbackType(reply, "param_video_callback_dismiss")) {
                    log("dismiss:");
                    PluginRely.loginIfNeed(PluginRely.getCurrActivity(), new Runnable() {
                        @Override
                        public void run() {
                            handleDismiss(eventInfo, reply);
                        }
                    });
                }
            }
        });


    }


    /**
     * Clears the once-only flag so the entrance can be reported again.
     */
    public static void resetAndReportEntrance() {
        isReportEntrance = false;
        reportEntrance();
    }

    /**
     * Reports at most once until reset, and only when a view exists. While in cooldown or at the
     * limit, the flag stays false, so a later call can still report.
     */
    public static void reportEntrance() {
        if (isReportEntrance) {
            return;
        }

        if (curShelfVideoView == null && listShelfVideoView == null) {
            return;
        }
        if (status != STATUS_INTERVAL && status != STATUS_TOMORROW) {//冷却中或到达上限不进行上报
            isReportEntrance = true;
            ADEvent.adEvent2VideoEntrance("VIDEO_BOOKSHELF");
        }

    }

    public static String getCoverTitle() {
        if (status == STATUS_TOMORROW) {
            return "";
        } else if (status == STATUS_INTERVAL) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * Text of the tactic's msg field, shown as the view's activity text; empty when no tactic is
     * loaded.
     */
    public static String getChap() {
        VideoBookShelfTactic tactic = getTactic();
        return tactic == null ? "" : tactic.getMsg();
    }

    /**
     * Falls back to a fixed title when no tactic is loaded.
     */
    public static String getBookName() {
        VideoBookShelfTactic tactic = getTactic();
        return tactic == null ? "看视频领红包" : tactic.getTitle();
    }

    public static int getStatus() {
        return status;
    }

    /**
     * Resizes the cover image of the grid view only.
     */
    public static void resetCoverImageViewHW() {
        if (curShelfVideoView != null) {
            curShelfVideoView.resetImageSize();
        }
    }


    /**
     * Maps the status to a view type and cover number: TOMORROW shows tomorrow's total, INTERVAL
     * shows the countdown text, and any other value shows today's maximum. It also reattaches the
     * shared click listener on each refresh.
     */
    private static void refreshUI(ShelfVideoView shelfVideo) {
        if (shelfVideo == null) {
            return;
        }
        if (getStatus() == VideoBookShelfMgr.STATUS_TOMORROW) {
            shelfVideo.setType(1);
            shelfVideo.setCoverNum(getTomorrowCoverNumString());
        } else if(getStatus() == STATUS_INTERVAL){
            shelfVideo.setType(2);
            shelfVideo.setCoverNum(getCountdownString());
        }else{
            shelfVideo.setType(0);
            shelfVideo.setCoverNum(getToadyCoverNumString());
        }
        shelfVideo.setCoverTitle(VideoBookShelfMgr.getCoverTitle());
        shelfVideo.setBookName(VideoBookShelfMgr.getBookName());
        shelfVideo.setActivityText(VideoBookShelfMgr.getChap());
        shelfVideo.setOnClickListener(clickListener);
    }

    /**
     * List-view twin of the grid refresh above; changes to one should be mirrored in the other.
     */
    private static void refreshUI(ListShelfVideoView shelfVideo) {
        if (shelfVideo == null) {
            return;
        }
        if (getStatus() == VideoBookShelfMgr.STATUS_TOMORROW) {
            shelfVideo.setType(1);
            shelfVideo.setCoverNum(getTomorrowCoverNumString());
        } else if(getStatus() == STATUS_INTERVAL){
            shelfVideo.setType(2);
            shelfVideo.setCoverNum(getCountdownString());
        }else{
            shelfVideo.setType(0);
            shelfVideo.setCoverNum(getToadyCoverNumString());
        }
        shelfVideo.setCoverTitle(VideoBookShelfMgr.getCoverTitle());
        shelfVideo.setBookName(VideoBookShelfMgr.getBookName());
        shelfVideo.setActivityText(VideoBookShelfMgr.getChap());
        shelfVideo.setOnClickListener(clickListener);
    }



    /**
     * Views of other types keep enableClick true and go straight to clickVideo(). The click is
     * passed to the analytics tracker in both branches.
     */
    private static final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            boolean enableClick = true;
            if (v instanceof ShelfVideoView) {
                enableClick = ((ShelfVideoView) v).isVideoEnabled();
            } else if (v instanceof ListShelfVideoView) {
                enableClick = ((ListShelfVideoView) v).isVideoEnabled();
            }
            if (enableClick) {
                clickVideo();
            } else {
                log("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    /**
     * Toasts, instead of playing the video, while at the daily limit or in cooldown; TODAY and the
     * initial -1 open the video.
     */
    public static void clickVideo() {
        if (status == STATUS_TOMORROW) {
            PluginRely.showToast("今日红包已经领完\n请明日再来");
        } else if (status == STATUS_INTERVAL){
            PluginRely.showToast("倒计时结束后\n可继续看视频领红包");
        } else {
            showVideo();
        }
    }


    public static class VideoBookShelfTactic{
        @JSONField(name = "count")
        private int count;//领取红包的次数
        @JSONField(name = "continueViewCount")
        private int continueViewCount;//连续观看次数
        @JSONField(name = "msg")
        private String msg;//章节号
        @JSONField(name = "title")
        private String title;//标题
        @JSONField(name = "id")
        private String id;//策略id
        @JSONField(name = "interval")
        private int interval;//冷却时间间隔(秒)
        /**
         * Only the value 1 makes the entry visible; see isShow().
         */
        @JSONField(name = "show")
        private int show;//是否展示
        public static final int REWARD_MODE_REGULAR  = 0;//常态领取红包
        public static final int REWARD_MODE_RATIO    = 1;//比例领取红包
        /**
         * Absent in the JSON means regular mode, because the initializer value is kept.
         */
        @JSONField(name = "rewardMode")
        private int rewardMode = REWARD_MODE_REGULAR;//领取方式
        @JSONField(name = "videoRewardStrategy")
        private List<VideoRewardStrategy> videoRewardStrategy;//关联视频关联策略

        /**
         * One reward rule for a video placement; the shelf uses only its coin list and
         * rewardMaxNum, through maxNum().
         */
        public static class VideoRewardStrategy {
            @JSONField(name = "goldRatioData")
            private List<GoldRatioData> goldRatioData;//关联金币信息
            @JSONField(name = "rewardMaxNum")
            private int rewardMaxNum;//当天每个广告位领取金币最大数量
            @JSONField(name = "rewardMinNum")
            private int rewardMinNum;//当天每个广告位领取金币最小数量
            @JSONField(name = "videoEndTimes")
            private long videoEndTimes;//视频结束时
            @JSONField(name = "videoExchangeRate")
            private float videoExchangeRate;//关联视频金币
            @JSONField(name = "videoStartTimes")
            private long videoStartTimes;//视频开始时间

            public List<GoldRatioData> getGoldRatioData() {
                return goldRatioData;
            }

            public int getRewardMaxNum() {
                return rewardMaxNum;
            }

            public int getRewardMinNum() {
                return rewardMinNum;
            }

            public long getVideoEndTimes() {
                return videoEndTimes;
            }

            public float getVideoExchangeRate() {
                return videoExchangeRate;
            }

            public long getVideoStartTimes() {
                return videoStartTimes;
            }

            public void setGoldRatioData(List<GoldRatioData> goldRatioData) {
                this.goldRatioData = goldRatioData;
            }

            public void setRewardMaxNum(int rewardMaxNum) {
                this.rewardMaxNum = rewardMaxNum;
            }

            public void setRewardMinNum(int rewardMinNum) {
                this.rewardMinNum = rewardMinNum;
            }

            public void setVideoEndTimes(long videoEndTimes) {
                this.videoEndTimes = videoEndTimes;
            }

            public void setVideoExchangeRate(float videoExchangeRate) {
                this.videoExchangeRate = videoExchangeRate;
            }

            public void setVideoStartTimes(long videoStartTimes) {
                this.videoStartTimes = videoStartTimes;
            }
        }

        /**
         * Coin amount paired with a ratio; getRegularMaxNum() reads only the coin.
         */
        public static class GoldRatioData {

            @JSONField(name = "coin")
            private int coin;
            @JSONField(name = "ratio")
            private int ratio;

            public int getCoin() {
                return coin;
            }

            public int getRatio() {
                return ratio;
            }

            public void setCoin(int coin) {
                this.coin = coin;
            }

            public void setRatio(int ratio) {
                this.ratio = ratio;
            }
        }

        /**
         * Regular mode takes the largest coin value; any other mode takes the largest
         * rewardMaxNum.
         */
        public int maxNum(){
            if(isRegularRewardMode()){
                return getRegularMaxNum();
            }
            return  getRatioMaxNum();
        }
        /**
         * Scans every coin in every strategy and skips null entries and empty lists. For example,
         * coin lists [50, 120] and [80] give 120. Starting from 0, a missing list or coins that
         * are all negative give 0.
         */
        public int getRegularMaxNum() {
            int maxNum = 0;
            if (!Util.isEmpty(videoRewardStrategy)) {
                for (int i = 0; i < videoRewardStrategy.size(); i++) {
                    VideoBookShelfTactic.VideoRewardStrategy item = videoRewardStrategy.get(i);
                    if (item == null) {
                        continue;
                    }
                    List<VideoBookShelfTactic.GoldRatioData> goldRatio = item.getGoldRatioData();
                    if (Util.isEmpty(goldRatio)) {
                        continue;
                    }
                    for (int j = 0; j < goldRatio.size(); j++) {
                        VideoBookShelfTactic.GoldRatioData data = goldRatio.get(j);
                        if (data == null) {
                            continue;
                        }
                        int coin = data.getCoin();
                        if (coin > maxNum) {
                            maxNum = coin;
                        }

                    }

                }
            }
            return  maxNum;

        }


        /**
         * Takes the largest rewardMaxNum across strategies, skipping null items. For example,
         * values 30 and 200 give 200; no strategies gives 0.
         */
        public int getRatioMaxNum(){
            int maxNum = 0;
            if (!Util.isEmpty(videoRewardStrategy)) {
                for (int i = 0; i < videoRewardStrategy.size(); i++) {
                    VideoBookShelfTactic.VideoRewardStrategy item = videoRewardStrategy.get(i);
                    if (item == null) {
                        continue;
                    }
                    int rewardMaxNum = item.getRewardMaxNum();
                    if (rewardMaxNum > maxNum) {
                        maxNum = rewardMaxNum;
                    }

                }
            }

            return maxNum;
        }

        public List<VideoRewardStrategy> getVideoRewardStrategy() {
            return videoRewardStrategy;
        }

        public int getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

        public boolean isShow() {
            return show == 1;
        }

        public int getShow() {
            return show;
        }

        public String getId() {
            return id;
        }

        public int getInterval() {
            return interval;
        }

        public String getMsg() {
            return msg;
        }
        /**
         * Only mode 0 counts as regular, so any other value uses the ratio maximum.
         */
        public boolean isRegularRewardMode(){
            return rewardMode == REWARD_MODE_REGULAR;
        }
        public int getContinueViewCount() {
            return continueViewCount;
        }

        public int getRewardMode() {
            return rewardMode;
        }

        public void setContinueViewCount(int continueViewCount) {
            this.continueViewCount = continueViewCount;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setRewardMode(int rewardMode) {
            this.rewardMode = rewardMode;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideoRewardStrategy(List<VideoRewardStrategy> videoRewardStrategy) {
            this.videoRewardStrategy = videoRewardStrategy;
        }
    }


}
