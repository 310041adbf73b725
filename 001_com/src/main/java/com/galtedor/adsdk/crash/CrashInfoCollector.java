/*
 * Builds the three text blocks written at the top of each crash file: device, memory and app
 * details, one "Label:value" entry per line. Each builder catches Throwable and returns whatever
 * it had appended before the failure. A crash file is therefore still written when one lookup
 * throws, just with fewer lines.
 */
package com.galtedor.adsdk.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.PosIdManager;
import com.galtedor.adsdk.comm.SizeFormatter;
import com.galtedor.adsdk.comm.TimeUtil;
import com.galtedor.adsdk.comm.UidUtil;
import com.galtedor.adsdk.download.ForegroundTracker;

public class CrashInfoCollector {

    /**
     * 设备信息。
     */
    public static String buildDeviceInfo(Context ctx) {
        StringBuilder info = new StringBuilder();
        try {
            String crash_time = TimeUtil.getCurrentTime();
            String version_name = IntentUtils.getVersionName(ctx);
            int version_code = IntentUtils.getVersionCode(ctx);
            info.append("Crash time:");
            info.append(crash_time);
            info.append("\nNetwork type:");
            info.append(IntentUtils.getNetworkType(ctx));
            info.append("\nApp debug:");
            info.append(isAppDebuggable(ctx));
            info.append("\nManufacturer:");
            info.append(IntentUtils.getManufacturer());
            info.append("\nBrand:");
            info.append(IntentUtils.getBrand());
            info.append("\nModel:");
            info.append(IntentUtils.getModel());
            info.append("\nCPU type:");
            info.append(IntentUtils.getCpuType());
            info.append("\nOS version:");
            info.append(IntentUtils.getOsVersion());
            info.append("\nAPI level:");
            info.append(IntentUtils.getApiLevel());
            info.append("\nApp version:");
            info.append(version_name);
            // The version name and version code are joined with an em dash rather than a space.
            info.append("—");
            info.append(version_code);
        } catch (Throwable t) {
        }
        return info.toString();
    }

    /**
     * 内存信息。
     */
    public static String buildMemoryInfo(Context ctx) {
        // The ctx argument is not used. The values come from MemoryInfo and are formatted by
        // SizeFormatter.
        StringBuilder info = new StringBuilder();
        try {
            MemoryInfo size = MemoryInfo.getMemoryInfo();
            info.append("Allocated:");
            info.append(SizeFormatter.format(size.allocated));
            info.append("\nMaxMem:");
            info.append(SizeFormatter.format(size.max));
            info.append("\nFreeMem:");
            info.append(SizeFormatter.format(size.free));
        } catch (Throwable t) {
        }
        return info.toString();
    }

    /**
     * 应用信息。
     */
    public static String buildAppInfo(Context ctx) {
        StringBuilder info = new StringBuilder();
        try {
            info.append("App pkg:");
            info.append(IntentUtils.getPackageName(ctx));
            info.append("\nApp Name:");
            info.append(IntentUtils.getAppName(ctx));
            info.append("\nSdk version:");
            info.append(GaltedorSDK.getVersion());
            info.append("\nAppId:");
            info.append(GaltedorSDK.getInstance().getAppId());
            info.append("\nPosId:");
            info.append(PosIdManager.getInstance().getPosId());
            info.append("\nUid:");
            info.append(UidUtil.getUid(ctx));
            info.append("\nSdk isInitFinish:");
            info.append(GaltedorSDK.getInstance().isInitFinish());
            info.append("\nForeground:");
            // Foreground is the negation of isBackground, so it prints true when the app is not in
            // the background.
            info.append(!IntentUtils.isBackground(ctx));
            info.append("\nRun time:");
            // Counted from the process start where the system tells it (API 24+), else from the
            // SDK's init.
            long start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? android.os.Process.getStartElapsedRealtime() : GaltedorSDK.getInstance().getInitTime();
            // Math.abs means a start time later than the current elapsed time still prints as a
            // positive duration.
            long run_time = SystemClock.elapsedRealtime() - start;
            info.append(TimeUtil.formatDuration(Math.abs(run_time)));
            info.append("\nProcess Name:");
            info.append(ProcessNameHelper.getProcessName(ctx));
            info.append("\nThread Name:");
            info.append(Thread.currentThread().getName());

            // The Top Activity line is added only when ForegroundTracker reports a non-empty name.
            String currentActivityName = ForegroundTracker.getInstance().getCurrentActivityName();
            if (!TextUtils.isEmpty(currentActivityName)) {
                info.append("\nTop Activity:");
                info.append(currentActivityName);
            }
            info.append("\n");
        } catch (Throwable t) {
        }
        return info.toString();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags and returns false if the lookup
     * throws.
     */
    private static boolean isAppDebuggable(Context context) {
        boolean ret = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            ret = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception exp) {
            // ignore
        }
        return ret;
    }
}
