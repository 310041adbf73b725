/*
 * In debuggable builds, flags network requests made within eight minutes of the day boundary,
 * checking both server-or-phone time and device time. Each flagged request is logged with its url
 * and the caller's stack trace, and a custom crash report is raised.
 */
package app.bookshelf;

import android.util.Log;

import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

/**
 * 调试包中检测零点附近发起的请求
 */
public class MidnightRequestChecker {
    /**
     * The comparison is strict: an offset of 5 or -5 minutes gives 5, which is below 8 and counts,
     * while exactly 8 does not.
     */
    private static boolean isNearMidnight(long time, long midnightTime, int threshold) {
        return Math.abs(DATE.getOffsetMinutes(time, midnightTime)) < threshold;
    }

    /**
     * 零点前后 8 分钟内发起的请求会记录日志并上报自定义崩溃
     */
    public static void reportNearMidnightRequest(String url) {
        if (PluginRely.isDebuggable() && (isNearMidnight(PluginRely.getServerTimeOrPhoneTime(), DATE.getDayBegin(), 8)
                || isNearMidnight(DATE.currDateLong(), DATE.getDayBegin(), 8))) {
            String log = "0点附近触发的请求: " + url + Log.getStackTraceString(new Throwable());
            LOG.D("NetRequestDataException", log);
            CrashHandler.throwCustomCrash("DJ_CRASH_NetRequestDataException", new Throwable());
        }
    }
}
