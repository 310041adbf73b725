/*
 * Holds the message-channel task ids and drives the channel's timing. Its static helpers build the
 * request query for the requested tasks, pick the requested tasks that have no backup file in
 * TaskBackupStore, and check whether a task id is enabled. An instance wraps an AlarmManager that
 * fires a broadcast with MSG_ACTION. The alarm is set once after a given delay or, as a fallback,
 * repeats every five minutes. The instance also holds a lock pool, a per-task time map, the
 * callback and a switch flag.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MsgChannelScheduler
{
    // 任务标识
    public static final int TASK_0 = 0;
    public static final int TASK_1 = 1;
    public static final int TASK_2 = 2;
    public static final int TASK_3 = 3;
    public static final int TASK_4 = 4;
    public static final int TASK_5 = 5;
    public static final int TASK_6 = 6;
    public static final int TASK_7 = 7;
    public static final int TASK_8 = 8;
    public static final int TASK_9 = 9;
    public static final int TASK_10 = 10;
    public static final int TASK_11 = 11;
    public static final int TASK_12 = 12;
    public static final int TASK_13 = 13;
    public static final int TASK_14 = 14;
    public static final int TASK_18 = 18;
    public static final int TASK_19 = 19;
    public static final int TASK_20 = 20;
    public static final int TASK_21 = 21;
    public static final int TASK_27 = 27;
    public static final int TASK_26 = 26;

    /**
     * The repeating fallback alarm fires for the first time one second after it is scheduled.
     */
    public static final int ALARM_DELAY_MS = 1000;
    /**
     * 5 * 60 * 1000 = 300000 ms, the repeat period of the fallback alarm.
     */
    public static final int ALARM_INTERVAL_MS = 5 * 60 * 1000;
    public static final int TASK_ID_LIMIT = 999;

    /**
     * Enabled set checked by isEnabledTask. The static block below fills it once with TASK_0,
     * TASK_1, TASK_9 and TASK_27, so ids that allow() requests, such as TASK_6 or TASK_26, still
     * report as not enabled.
     */
    private static ArrayList<Integer> TASKS = new ArrayList<>();

    final Context context;
    final ArrayList<Integer> extraTasks;
    final KeyedLockPool lockPool;
    final Map<Integer, Integer> taskTimes;
    final AlarmManager alarmManager;
    final PendingIntent pendingIntent;
    final ChannelCallback callback;
    /**
     * The only instance field that changes after construction; resetFlag sets it to "N".
     */
    String switchFlag;

    static {
        TASKS.add(TASK_0);
        TASKS.add(TASK_1);
        TASKS.add(TASK_9);
        TASKS.add(TASK_27);
    }

    // 请求时上报的任务列表
    private static int[] allow() {
        // A new array is built on each call, so callers cannot change a shared list. The order
        // here, with TASK_26 before TASK_20, is the order buildRequestParams sends.
        return new int[]{
                TASK_0,
                TASK_1,
                TASK_6,
                TASK_8,
                TASK_9,
                TASK_11,
                TASK_13,
                TASK_26,
                TASK_20,
                TASK_27,
        };
    }

    /**
     * Joins the ids from allow() after "tasks=" and adds a matching "&versions=" list with one "0"
     * per task. For ids 0 and 1 this gives "tasks=0,1&versions=0,0". When TASK_26 is present and
     * PluginManager returns a non-null object, "&data=" and that JSON are appended.
     */
    protected static String buildRequestParams(){
        int[] tasks = allow();
        StringBuilder taskRequest = new StringBuilder();
        StringBuilder versionRequest = new StringBuilder();
        int length = tasks == null ? 0 : tasks.length;
        taskRequest.append("tasks=");
        versionRequest.append("&versions=");
        boolean needPlugin = false;
        for (int i = 0; i < length; i++) {
            if (tasks[i] == TASK_26) {
                needPlugin = true;
            }
            taskRequest.append(tasks[i] + ",");
            versionRequest.append("0,");
        }
        JSONObject jsonObject = null;
        if (needPlugin) {
            jsonObject = PluginManager.getDefaultPluginJson();
        }
        // Each trailing comma is removed only when at least one id was appended. Otherwise the
        // last character of each prefix would be cut off, so an empty list returns "" instead.
        if (length > 0) {
            taskRequest.deleteCharAt(taskRequest.length() - 1);
            versionRequest.deleteCharAt(versionRequest.length() - 1);
            if (jsonObject != null) {
                return taskRequest.toString() + versionRequest.toString() + "&" + "data=" + jsonObject.toString();
            } else {
                return taskRequest.toString() + versionRequest.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * Checks each requested id for a file at the backup path TaskBackupStore builds for the
     * current device and user, and keeps the ids that have no file. Returns null, not an empty
     * array, when every id already has a backup.
     */
    protected static Integer[] getTasksWithoutBackup() {
        int[] tasks = allow();
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < tasks.length; i++) {
            if (!FILE.isExist(TaskBackupStore.getInstance().getBackupPath(String.valueOf(tasks[i])))) {
                list.add(tasks[i]);
            }
        }
        return list.isEmpty() ? null : list.toArray(new Integer[list.size()]);
    }

    /**
     * Autoboxes the id and scans the four entries of TASKS in turn.
     */
    public static boolean isEnabledTask(int taskId) {
        return TASKS.contains(taskId);
    }

    /**
     * JSON field names of a backup record, as TaskBackupStore reads and writes it.
     */
    public final static String TASK_KEY = "task";
    public final static String FLAG_KEY = "flag";
    public final static String INTERVAl_KEY = "interval";
    public final static String VERSION_KEY = "version";
    public final static String DATA_KEY = "data";
    public final static String PRE_TIME_KEY = "preTime";

    /**
     * Action of the broadcast intent the alarm fires.
     */
    public final static String MSG_ACTION = "com.torbedor.iReader.msg";

    public final static String MAA_SWITCH_KEY = "maaSwitch";
    public final static String EVEN_END_MAA_SWITCH_KEY = "evenEndMaaSwith";
    public final static String SHELF_MSG_SWITCH_KEY = "shelfMsgSwitch";
    public final static String ROUTE_KEY = "route";
    public final static String THIRD_AD_SWITCH_KEY = "thirdAdSwitch";
    public final static String THIRD_AD_TIMEOUT_KEY = "thirdAdTimeOut";
    public final static String THIRD_AD_SHOW_TIME_KEY = "7.7thirdAdShowTime";
    public final static String CALL_LIBRARY_RISK_SWITCH_KEY = "callLibraryRiskSwitch";

    public MsgChannelScheduler(Context context, ChannelCallback callback, String switchFlag) {
        // The application context is kept because the scheduler holds it in a field for its whole
        // life, and a short-lived context such as an activity would be kept alive with it.
        this.context = context.getApplicationContext();
        lockPool = new KeyedLockPool();
        taskTimes = new ArrayMap<>();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for this action.
        // Scheduling again replaces the earlier alarm, and cancelAlarm removes it. Android 12 and
        // later require a mutability flag, here FLAG_IMMUTABLE.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(
                MsgChannelScheduler.MSG_ACTION), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        this.callback = callback;
        this.switchFlag = switchFlag;

        extraTasks = new ArrayList<>();
        extraTasks.add(TASK_6);
    }

    public void resetFlag() {
        switchFlag = "N";
    }

    public void cancelAlarm() {
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules an alarm with the RTC type, which does not wake the device, so the broadcast can
     * wait until the device is awake.
     */
    public void registerReceiver(long delayTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // setExact exists from KITKAT onward and fires once at now plus delayTime. Any
                // throwable from it, for example a SecurityException when exact alarms are not
                // permitted, falls back to the repeating alarm.
                alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + delayTime, pendingIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                // The fallback ignores delayTime: it fires after one second and then every 300000
                // ms until cancelAlarm.
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + ALARM_DELAY_MS,
                        ALARM_INTERVAL_MS, pendingIntent);
            }
        } else {
            // Before KITKAT there is no setExact, so only the repeating alarm is used.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + ALARM_DELAY_MS,
                    ALARM_INTERVAL_MS, pendingIntent);
        }
    }
}
