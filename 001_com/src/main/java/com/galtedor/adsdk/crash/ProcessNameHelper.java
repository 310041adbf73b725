/*
 * Finds the name of the current process, trying Application.getProcessName on API 28 and later
 * first. It then tries reflection on ActivityThread.currentProcessName, then a pid match in
 * ActivityManager's running processes. The first non-empty result is cached in a static field and
 * returned on later calls. A null or empty result does not count as cached, so all lookups run
 * again on the next call.
 */
package com.galtedor.adsdk.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

public final class ProcessNameHelper {

    private static String cachedProcessName;

    /**
     * Any failure in the reflective lookup, or a non-String result, gives null.
     */
    public static String getCurrentProcessName() {

        String processName = null;

        try {
            // ActivityThread.currentProcessName()
            Class<?> ActivityThreadCls = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());
            Method currentProcessNameMethod = ActivityThreadCls.getDeclaredMethod("currentProcessName");
            currentProcessNameMethod.setAccessible(true);
            Object value = currentProcessNameMethod.invoke(null);

            if (value instanceof String) {
                processName = (String) value;
            }
        } catch (Throwable e) {

        }

        return processName;
    }

    @Nullable
    public static String getProcessName(@NonNull Context context) {

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        //Android 9.0获取, 官方支持
        cachedProcessName = getProcessNameApi28();
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        //反射 ActivityThread的currentProcessName()
        cachedProcessName = getCurrentProcessName();
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        //兜底方案
        cachedProcessName = getProcessNameFromAm(context);

        return cachedProcessName;
    }


    // ===== 以下是取值的具体实现 ====

    public static String getProcessNameApi28() {

        String processName = null;

        // Below API 28 this returns null without trying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                processName = Application.getProcessName();

            } catch (Throwable t) {

            }
        }

        return processName;
    }

    /**
     * Returns null for a null context, a missing ActivityManager, a list with no entry for this
     * pid, or any exception.
     */
    public static String getProcessNameFromAm(Context context) {

        if (context == null) {
            return null;
        }

        try {
            int pid = android.os.Process.myPid();

            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

                if (processInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                        // Only the entry whose pid equals this process's own pid is returned.
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        return null;
    }

}
