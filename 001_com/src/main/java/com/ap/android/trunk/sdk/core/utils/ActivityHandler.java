/*
 * Finds the app's current foreground Activity by reading the framework's private ActivityThread
 * state through reflection, and finds the Activity behind a View by unwrapping its context.
 * getActivity runs getTopActivity, which tries three strategies in order: the first activity
 * record whose paused flag is false, then the first listed Activity whose mResumed field is true,
 * then the ActivityManager task list matched against the reflected activities by class name. Each
 * strategy catches its own failures and returns null, so a failure falls through to the next one.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import androidx.annotation.Keep;
import android.view.View;

import com.ap.android.trunk.sdk.core.APCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class ActivityHandler {
    private static final String TAG = "ActivityHandler";

    /**
     * Reads the activity field of each record in mActivities. Only a Map value is walked, so
     * another type gives an empty list, while a value CoreUtils.isEmpty rejects gives null. One
     * failing record makes the whole result null rather than a partial list.
     */
    private static List<Activity> getActivities() {
        try {
            Object mActivityList = getActivityThreadActivities();
            if (CoreUtils.isEmpty(mActivityList)) {
                return null;
            }
            List<Activity> activityList = new ArrayList<>();
            if (mActivityList instanceof Map) {
                Map activities = (Map) mActivityList;
                for (Object entry : activities.entrySet()) {
                    Object activityRecord = ((Map.Entry) entry).getValue();

                    Field mActivity = activityRecord.getClass().getDeclaredField("activity");
                    mActivity.setAccessible(true);
                    Activity activity = (Activity) mActivity.get(activityRecord);
                    activityList.add(activity);
                }
            }
            return activityList;
        } catch (Throwable t) {
            LogUtils.e(TAG, "getActivities() exception!", t);
        }
        return null;
    }

    public static Activity getActivity() {
        return getTopActivity();
    }

    /**
     * Follows getBaseContext through the ContextWrapper chain until it meets an Activity. It
     * returns null for a null view, or when the chain ends at a context that is neither an
     * Activity nor a wrapper.
     */
    public static Activity getActivityFromView(View view) {
        Activity context = null;
        if (view != null) {
            Context viewContext = view.getContext();
            while (viewContext instanceof ContextWrapper) {
                if (viewContext instanceof Activity) {
                    context = (Activity) viewContext;
                    break;
                }
                viewContext = ((ContextWrapper) viewContext).getBaseContext();
            }
        }
        return context;
    }

    /**
     * Returns the raw mActivities value of the current ActivityThread. It returns null when
     * RefUtils cannot resolve the class or its currentActivityThread method, or when the field
     * read fails.
     */
    private static Object getActivityThreadActivities() {
        Class<?> activityThreadClass = RefUtils.getClass("android.app.ActivityThread");
        if (CoreUtils.isNotEmpty(activityThreadClass)) {
            Method currentActivityThreadMethod = RefUtils.getMethod(activityThreadClass, "currentActivityThread");
            if (CoreUtils.isNotEmpty(currentActivityThreadMethod)) {
                Object activityThread = RefUtils.invokeMethod(activityThreadClass, currentActivityThreadMethod);
                try {
                    Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
                    if (!mActivitiesField.isAccessible()) {
                        mActivitiesField.setAccessible(true);
                    }
                    Object mActivityList = mActivitiesField.get(activityThread);
                    return mActivityList;
                } catch (Throwable t) {
                    LogUtils.e(TAG, "getActivityThreadActivities() exception!", t);
                }
            }
        }
        return null;
    }

    /**
     * Uses only the paused-record strategy, without the two fallbacks that getActivity adds.
     */
    public static Activity getCurrentResumedActivity() {
        return getTopActivityByRecordPaused();
    }

    /**
     * Searches declared fields of any visibility on cls, then recursively on each superclass, so a
     * field such as mResumed that is declared in android.app.Activity is found from a subclass. If
     * no class up to the root declares it, the root's NoSuchFieldException is rethrown.
     */
    private static Field getField(final Class<?> cls, final String name) throws NoSuchFieldException {
        Class<?> declaringClass = cls;
        try {
            return declaringClass.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Class<?> superclass = declaringClass.getSuperclass();
            declaringClass = superclass;
            if (superclass != null) {
                return getField(declaringClass, name);
            }
            throw e;
        }
    }

    private static Activity getTopActivity() {
        return getTopActivity(getActivities());
    }

    /**
     * Needs API 23 for getAppTasks; on older versions name stays null and null is returned. Tasks
     * are visited from last index to first, and each task based in this package overwrites name,
     * so the lowest-index match wins: with tasks [0: top X, 1: top Y], name ends as X. Two live
     * instances of that class are ambiguous and give null.
     */
    private static Activity getTopActivityByActivityManager(Application application, List<Activity> activityList) {
        Activity activity = null;

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = application.getPackageName();
        String name = null;

        if (Build.VERSION.SDK_INT >= 23) {
            List tasks = am.getAppTasks();
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                ActivityManager.RecentTaskInfo recentTask = ((ActivityManager.AppTask) tasks.get(size - 1 - i)).getTaskInfo();
                if (packageName.equals(recentTask.baseActivity.getPackageName())) {
                    ComponentName basetop = recentTask.topActivity;
                    name = basetop.getClassName();
                }
            }
        }
        if (CoreUtils.isEmpty(name)) {
            LogUtils.i(TAG, "getTopActivityByActivityManager获取Activity失败");
            return null;
        }

        if (activityList != null) {
            boolean found = false;
            for (Activity tmpActivity : activityList) {
                if (name.equals(tmpActivity.getClass().getName())) {
                    if (found) {
                        LogUtils.i(TAG, "getTopActivityByActivityManager获取Activity失败");
                        return null;
                    }
                    activity = tmpActivity;
                    found = true;
                }
            }
        }

        if (activity == null) {
            LogUtils.w(TAG, "getTopActivityByActivityManager获取Activity失败");
        } else {
            LogUtils.i(TAG, "getTopActivityByActivityManager获取Activity成功");
        }
        return activity;
    }

    /**
     * The first unpaused record in map iteration order wins, so when several activities are
     * unpaused the map order decides. Any failure is logged, passed to CoreUtils.handleExceptions
     * and turned into null.
     */
    private static Activity getTopActivityByRecordPaused() {
        try {
            Object mActivityList = getActivityThreadActivities();
            Map activities = (Map) mActivityList;
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                if (!pausedField.isAccessible()) {
                    pausedField.setAccessible(true);
                }
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    LogUtils.i(TAG, "getTopActivityByRecordPaused获取Activity成功");
                    return activity;
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "getTopActivityByRecordPaused() exception!", t);
            CoreUtils.handleExceptions(t);
        }
        return null;
    }

    /**
     * A failure on one activity is logged and the loop moves on, so a single unreadable activity
     * does not hide a later resumed one.
     */
    private static Activity getTopActivityByResume(List<Activity> activityList) {
        for (Activity activity : activityList) {
            try {
                Field mResumedField = getField(activity.getClass(), "mResumed");
                if (CoreUtils.isNotEmpty(mResumedField)) {
                    if (!mResumedField.isAccessible()) {
                        mResumedField.setAccessible(true);
                    }
                    if ((Boolean) mResumedField.get(activity)) {
                        LogUtils.i(TAG, "getTopActivityByResume获取Activity成功");
                        return activity;
                    }
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, "getTopActivityByResume", t);
            }
        }
        LogUtils.i(TAG, "getTopActivityByResume获取Activity失败");
        return null;
    }

    /**
     * The paused-record check needs no list, so it runs even when activityList is null or empty.
     * The two fallbacks run only with a non-empty list. If APCore's application context is not an
     * Application, the cast fails and that last step is logged and skipped.
     */
    private static Activity getTopActivity(List<Activity> activityList) {
        try {
            Activity activity = getTopActivityByRecordPaused();
            if (CoreUtils.isNotEmpty(activity)) {
                return activity;
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "getCurrentActivity() exception!", t);
        }
        if (CoreUtils.isNotEmpty(activityList)) {
            try {
                Activity activity = getTopActivityByResume(activityList);
                if (CoreUtils.isNotEmpty(activity)) {
                    return activity;
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, "getTopActivityByResume() exception!", t);
            }
            try {
                Activity activity = getTopActivityByActivityManager((Application) APCore.getContext().getApplicationContext(), activityList);
                if (activity != null) {
                    return activity;
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, "getTopActivityByActivityManager() exception!", t);
            }
        }
        return null;
    }
}
