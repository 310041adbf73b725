/*
 * Posts a once-a-day recall notification to users who have read little today.
 * startNotificationTimer checks that the static pushConfig is set and that no countdown is
 * running; scheduleShow then either waits out a first delay or runs delayedCheckTask directly.
 * That task refreshes the saved reading time and posts showTask for the configured minute,
 * measured from a stored daily start. showNotification applies a chain of checks before posting
 * and records the day so later calls skip. Persisted values live in SPHelper under keys that
 * combine the user ID and today's date.
 */
package app.ads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.thirdplatform.push.PushChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.VoicePlayer;

import org.json.JSONObject;

/**
 * 召回push
 */
@SuppressWarnings("deprecation")
public class ReadRecallNotifier {

    public static final String TAG = "ReadNotificationManager";

    // 通知 ID
    private static final int NOTIFICATION_ID = 1001;

    // 配置项
    public static ReadRecallPushConfig pushConfig;

    // 计算相关常量
    private static final long MINUTE_MILLIS = 60 * 1000;
    /**
     * With this at 0, leftInterval in scheduleShow is positive only when the stored day start lies
     * ahead of the clock, so the check task usually runs at once.
     */
    private static final long MIN_DELAY_MILLIS = 0;
    // 通知渠道 ID
    private static final String CHANNEL_ID = PushChannels.getChannelId(4);

    // 单例相关
    private static final ReadRecallNotifier instance = new ReadRecallNotifier();
    /**
     * A static flag shared by startNotificationTimer and scheduleShow to refuse a second schedule.
     * Only startFirstStage sets it; it is cleared when delayedCheckTask or showNotification runs
     * and by resetSession.
     */
    private static boolean countingDown = false;

    // 成员变量
    private Handler handler = IreaderApplication.getInstance().getMainHandler();
    /**
     * Obtained lazily on the first post and then reused, so cancelNotification can reach the same
     * manager.
     */
    private NotificationManager notificationManager;
    /**
     * Holds the last posted notification; cancelNotification acts only while it is non-null.
     */
    private Notification notification;

    // 延迟检查任务
    private final Runnable delayedCheckTask = new Runnable() {
        @Override
        public void run() {
            // 先更新阅读时长
            checkReadingTime();
            // Cleared here, before any return, so a later start can schedule again even when
            // pushConfig is missing.
            countingDown = false;

            if (pushConfig == null) {
                return;
            }

            // 计算剩余时间
            long leftInterval = 0L + pushConfig.getPushTime() * MINUTE_MILLIS;

            long todayStart = getTodayStart();
            long baseTimeInterval = System.currentTimeMillis() - todayStart;
            // 将剩余间隔减去基准时间间隔为剩余要处理时间
            leftInterval = leftInterval - baseTimeInterval;

            // The push time is counted in minutes from the stored day start. For example, pushTime
            // 30 with 10 minutes elapsed gives 1,800,000 − 600,000 = 1,200,000 ms, so showTask is
            // posted 20 minutes later.
            if (leftInterval <= 0) {
                showNotification();
            } else {
                // If stopTimers has nulled the handler, nothing is posted and no notification
                // follows from this run.
                if (handler != null) {
                    if (PluginRely.isDebuggable()) {
                        log("未到展示时间，继续计时, 剩余时间：" + (leftInterval / 1000) + "s");
                    }
                    handler.postDelayed(showTask, leftInterval);
                }
            }
        }
    };

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            showNotification();
        }
    };

    /**
     * 获取单例实例
     */
    public static ReadRecallNotifier getInstance() {
        return instance;
    }

    /**
     * 开启通知定时器
     */
    private void scheduleShow(boolean isFirstAppStart) {
        if (handler == null) {
            handler = IreaderApplication.getInstance().getMainHandler();
        }
        // 如果handler为空，直接返回
        if (handler == null) {
            return;
        }
        // 已开启
        if (countingDown) {
            return;

        }
        // When no start is stored yet, ensureTodayStart saves the current time but still returns
        // 0. baseTimeInterval then becomes the full epoch time and leftInterval goes negative.
        long todayStart = ensureTodayStart();

        long baseTimeInterval = System.currentTimeMillis() - todayStart;
        long leftInterval = MIN_DELAY_MILLIS - baseTimeInterval;
        // 未到时间则延迟执行，否则直接执行检查任务
        if (leftInterval > 0L) {
            if (isFirstAppStart && PluginRely.isDebuggable()) {
                log("app启动检查，首次进入阅读页时长不满足，进入阅读页时长：" + baseTimeInterval + "，间隔时长" + MIN_DELAY_MILLIS);
            }

            startFirstStage(leftInterval);
        } else {
            // Runs on the caller's thread rather than through the handler.
            delayedCheckTask.run();
        }
    }

    /**
     * 保存今天的阅读时长
     */
    private void saveTodayReadingTime() {
        // Stored under today's key; showNotification compares it with the configured read time
        // converted from minutes to seconds (minutes × 60).
        long readingTime = PluginRely.getTodayReadingTime();
        SPHelper.getInstance().setLong(getFirstHourKey(), readingTime);
        if (PluginRely.isDebuggable()) {
            log("更新客户端push阅读时长：" + readingTime + "s");
        }
    }

    /**
     * 保存展示时间
     */
    private void saveShowTime() {
        // Stores the date string itself, which isShownToday compares with today's date on top of
        // the dated key.
        String today = getTodayDate();
        SPHelper.getInstance().setString(getShowTimeKey(), today);
    }

    /**
     * 确保存在今日起始时间
     */
    private long ensureTodayStart() {
        long todayStart = getTodayStart();
        // Only the first call of a day saves a start time, because the key includes the date.
        if (todayStart <= 0) {
            long currentTime = System.currentTimeMillis();
            SPHelper.getInstance().setLong(getTodayStartKey(), currentTime);
        }
        return todayStart;
    }

    /**
     * 启动通知循环定时器（对外调用接口）
     */
    public static void startNotificationTimer(boolean isFirstAppStart) {
        // pushConfig is a public static set outside this class; without it nothing is scheduled.
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                log("没有配置");
            }
            return;
        }
        // 已开启
        if (countingDown) {
            if (PluginRely.isDebuggable()) {
                log("已经开启倒计时了，不再重复开启");
            }
            return;
        }
        instance.scheduleShow(isFirstAppStart);
    }


    /**
     * 判断当前阅读渠道push是否被关闭
     */
    private static boolean isChannelEnabled(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Android 8.0 以下，无法查询渠道，直接返回 true
            return true;
        }
        NotificationManager manager = (NotificationManager)
                APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing system service counts as disabled.
        if (manager == null) {
            return false;
        }
        android.app.NotificationChannel channel = manager.getNotificationChannel(channelId);
        // Only IMPORTANCE_NONE counts as switched off. Any exception from this lookup is caught in
        // showNotification, which then goes on to post.
        return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;

    }

    /**
     * 创建Intent
     */
    private Intent createPushIntent() {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 创建PendingIntent
     */
    private PendingIntent createPendingIntent() {
        Context context = APP.getAppContext();
        Intent intent = new Intent();
        intent.setClass(context, ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT reuses the slot for request code 1000 with this intent's extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, 1000, intent, flags);
    }


    // ==================== 私有工具方法 ====================

    /**
     * 获取今日起始时间
     */
    private long getTodayStart() {
        // 0 means no start is stored under today's key.
        return SPHelper.getInstance().getLong(getTodayStartKey(), 0);
    }

    /**
     * 获取今日起始时间的Key
     */
    private String getTodayStartKey() {
        return "URRN_today_read_start_time_" + Account.getInstance().getUserId() + "_" + getTodayDate();
    }

    /**
     * 获取展示时间的Key
     */
    private static String getShowTimeKey() {
        return "URRN_show_time_" + Account.getInstance().getUserId() + "_" + getTodayDate();
    }


    /**
     * 获取第一个小时阅读时间
     */
    private long getFirstHourReadTime() {
        return SPHelper.getInstance().getLong(getFirstHourKey(), 0);
    }


    /**
     * 获取今日的Key
     */
    private static String getTodayDate() {
        return Util.getTimeFormatStr(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private static boolean isShownToday() {
        String savedData = SPHelper.getInstance().getString(getShowTimeKey(), "");
        // Both the dated key and the stored date must match, so a value from another day never
        // counts.
        return !TextUtils.isEmpty(savedData) && savedData.equals(getTodayDate());
    }

    /**
     * 获取第一个小时的Key
     */
    private String getFirstHourKey() {
        return "URRN_first_hour_read_time2_" + Account.getInstance().getUserId() + "_" + getTodayDate();
    }

    /**
     * 取消通知
     */
    private void cancelNotification() {
        if (notification != null && notificationManager != null) {
            // 取消通知
            notificationManager.cancel(NOTIFICATION_ID);
            notification = null;
        }
    }

    /**
     * 判断用户是否正在阅读
     */
    private boolean isUserReading() {
        Activity activity = APP.getCurrActivity();
        // Any of the three reader screens in front, or a voice player in state 3, counts as
        // reading.
        return activity instanceof Activity_BookBrowser_TXT ||
                activity instanceof ActivityCartoon ||
                activity instanceof ClubPlayerActivity ||
                VoicePlayer.getInstance().getPlayState() == 3;

    }


    /**
     * 记录日志
     */
    private static void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * 开启第一阶段定时器（延迟执行）
     */
    private void startFirstStage(long delay) {
        if (PluginRely.isDebuggable()) {
            log("开始第一段倒计时，剩余时长：" + delay);
        }

        // Set before posting, so startNotificationTimer rejects duplicates while the first delay
        // runs.
        countingDown = true;

        handler.postDelayed(delayedCheckTask, delay);
    }

    /**
     * 停止所有定时器
     */
    private void stopTimers() {
        if (handler != null) {
            // 清除所有定时任务
            handler.removeCallbacks(delayedCheckTask);
            handler.removeCallbacks(showTask);
            // Handler is nulled; after resetSession scheduleShow fetches the main handler again
            // before scheduling.
            handler = null;
        }
    }

    /**
     * 上报推送展示
     */
    private void reportPushShown() {
        // JSON or tracking failures are only logged and do not affect the notification already
        // posted.
        try {
            JSONObject otherJson = new JSONObject();
            otherJson.put("block", "item");
            otherJson.put("position", "系统通知栏");
            otherJson.put("content", "客户端通知栏PUSH");

            if (pushConfig != null) {
                otherJson.put("push_title", pushConfig.getTitle());
                otherJson.put("push_content", pushConfig.getContent());
                otherJson.put("push_type", pushConfig.getPushType());
            }
            SensorsDataHelper.trackWithPageCheck("get_Item", otherJson);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 显示通知前的条件检查
     */
    private void showNotification() {
        // Cleared first, so every early return below still allows a later start.
        countingDown = false;

        // 1. 青少年模式不开启
        if (ActivityTeenagers.isTeenagersMode()) {
            if (PluginRely.isDebuggable()) {
                log("青少年模式，不显示通知");
            }
            return;
        }

        // 2. 今日已经显示过则不再显示
        if (isShownToday()) {
            if (PluginRely.isDebuggable()) {
                log("该用户今日已经显示过了，不再显示通知");
            }
            return;
        }

        // 3. 如果用户正在阅读则不显示
        if (isUserReading()) {
            if (PluginRely.isDebuggable()) {
                log("有阅读行为，不显示通知");
            }
            return;
        }

        // 4. 检查云端配置
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                log("没有配置，不显示通知");
            }
            return;
        }
        // 5. 权限判断
        boolean notificationEnabled = NotificationRemindManager.isNotificationEnabled(APP.getAppContext());
        if (!notificationEnabled) {
            if (PluginRely.isDebuggable()) {
                log("没有开启通知权限，不显示通知");
            }
            return;
        }

        // 6. 检查阅读时长是否满足条件
        long firstHourReadTime = getFirstHourReadTime();
        // Multiplying by 60 turns minutes into seconds, the unit in which the saved reading time
        // is logged.
        int configReadTime = pushConfig.getReadTime() * 60;

        // Posting continues only below the limit: with readTime 10 the limit is 600, so 599
        // seconds goes on and 600 returns here.
        if (firstHourReadTime >= configReadTime) {
            if (PluginRely.isDebuggable()) {
                log("阅读时长不满足，不显示通知"
                        + "  阅读时长：" + firstHourReadTime + "，配置时长：" + configReadTime);
            }
            return;
        } else {
            if (PluginRely.isDebuggable()) {
                log("阅读时长满足，"
                        + " 阅读时长：" + firstHourReadTime + "，配置时长：" + configReadTime);
            }
        }

        try {
            // 7. 检查对应的频道是否开启
            if (!isChannelEnabled(CHANNEL_ID)) {
                if (PluginRely.isDebuggable()) {
                    log("通知权限中对应频道未开启，不显示通知");
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 8. 发送通知
        if (notificationManager == null) {
            notificationManager = (NotificationManager) APP.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // setAutoCancel removes the notification when it is tapped; the PendingIntent opens
        // ReadRecallPushClickActivity in a new task.
        Notification.Builder builder = new Notification.Builder(APP.getAppContext())
                .setSmallIcon(Util.getNotificationIconId())
                .setAutoCancel(true)
                .setContentTitle(pushConfig.getTitle())
                .setContentText(pushConfig.getContent())
                .setContentIntent(createPendingIntent());

        // setChannelId exists only from Android 8.0, where a notification without a channel is not
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        notification = builder.build();
        // The fixed NOTIFICATION_ID makes each new post replace the previous one and lets
        // cancelNotification remove it.
        notificationManager.notify(NOTIFICATION_ID, notification);

        // 9. 展示上报
        reportPushShown();

        // 10. 记录已展示
        saveShowTime();

        if (PluginRely.isDebuggable()) {
            log("开启通知");
        }
    }


    /**
     * 检查阅读时长（外部调用）
     */
    public void checkReadingTime() {
        long targetReadTime = 0;
        if (pushConfig != null) {
            // Push time in minutes becomes milliseconds, so 30 gives 1,800,000.
            targetReadTime = pushConfig.getPushTime() * 60 * 1000;
        }
        long currentIntervalTime = System.currentTimeMillis() - getTodayStart();
        // Saves reading time only while still inside the push window from the day start; after
        // that the saved value stays frozen. Without a config the window is 0, and with no stored
        // start the elapsed time is the whole epoch, so nothing is saved.
        if (currentIntervalTime <= targetReadTime) {
            saveTodayReadingTime();
        }
    }


    /**
     * 重置会话状态
     */
    public void resetSession() {
        // Clears the flag first, so the next startNotificationTimer call is accepted.
        countingDown = false;

        // 停止定时器
        stopTimers();

        // 更新阅读时长
        checkReadingTime();
    }

}
