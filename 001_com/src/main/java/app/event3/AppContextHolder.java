/*
 * Process-wide static store of the app context, process identity, common and session parameters,
 * headers, app key, channel and monitoring flags. Only getCommonHeaders is synchronized, so the
 * shared JSONObjects and HashMap are otherwise read and written without locking. Several getters
 * fill values in on demand: process name, main-process result and start time are cached, while
 * getCommonParams and getCommonHeaders rewrite user and device ids from userInfoProvider on every
 * call and hand back the live shared objects.
 */
package app.event3;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.MonitorCrash;
import com.bytedance.apm.common.utility.ToolUtils;
import com.bytedance.apm.net.DefaultHttpServiceImpl;
import com.bytedance.services.apm.api.IHttpService;

import app.core.metrics.recorder.DefaultUserInfoProvider;
import app.core.metrics.recorder.UserInfoProvider;
import debug.LogSwitch;
import storage.prefs.MonitorPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContextHolder {
    public static long lastReportTime;
    public static long lastUploadTime;
    public static Context context;
    public static boolean mainProcess;
    public static long lastSyncTime;
    public static String processName;
    public static JSONObject commonParams = new JSONObject();
    public static boolean debug;
    public static UserInfoProvider userInfoProvider = new DefaultUserInfoProvider();
    public static IHttpService httpService = new DefaultHttpServiceImpl();
    public static Map<String, String> commonHeaders = new HashMap<>();
    public static String appKey;
    public static String channel;
    public static MonitorCrash crashMonitor;

    public static long startTimeValue = -1;

    // 获取当前APP的aid
    public static String getAid() {
        // Returns an empty string, never null, when commonParams is null or holds no non-empty
        // "aid".
        String aid = "";
        JSONObject commonParams = AppContextHolder.commonParams;
        if (commonParams != null && !TextUtils.isEmpty(commonParams.optString("aid"))) {
            aid = commonParams.optString("aid");
        }
        return aid;
    }

    /**
     * -1 marks that no status has been recorded here.
     */
    public static volatile int monitorStatus = -1;

    /**
     * Status 4 turns monitorEnabled off and any other value turns it on; the argument is also
     * persisted under "monitor_status_value" through an asynchronous apply.
     */
    public static void setMonitorStatus(int monitorStatus) {
        if (monitorStatus == 4) {
            monitorEnabled = false;
        } else {
            monitorEnabled = true;
        }
        MonitorPreferences.INSTANCE.preferences.edit().putInt("monitor_status_value", monitorStatus).apply();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppContextHolder.debug = debug;
        // Keeps the global log switch in step with the debug flag.
        LogSwitch.enabled = isDebug();
    }

    public static Context getContext() {
        return context;
    }

    public static String getProcessName() {
        // Only a non-empty lookup result stays cached; an empty or null result is looked up again
        // on the next call.
        if (TextUtils.isEmpty(processName)) {
            processName = ToolUtils.getCurrentProcessName();
        }
        return processName;
    }

    public static boolean isMainProcess() {
        // Only a true result short-circuits; a false answer is recomputed on each call.
        if (mainProcess) {
            return true;
        }
        String processName = getProcessName();
        // A name containing ":" is a secondary process, e.g. "com.x:push"; otherwise the name must
        // equal the package name, so "com.x" is main, and a null context gives false.
        if (processName != null && processName.contains(":")) {
            mainProcess = false;
        } else {
            mainProcess = processName != null && context != null && processName.equals(context.getPackageName());
        }
        return mainProcess;
    }


    public static long getStartTime() {
        // The first caller fixes the start time, with -1 acting as the unset marker.
        if (startTimeValue == -1) {
            startTimeValue = System.currentTimeMillis();
        }
        return startTimeValue;
    }

    public static boolean putCommonParam(String key, String paramsValue) {
        if (null == commonParams) {
            return false;
        }
        try {
            commonParams.put(key, paramsValue);
            // Each common parameter is mirrored into the session parameters; a failed put returns
            // false, possibly after commonParams was already updated.
            if (sessionParams != null) {
                sessionParams.put(key, paramsValue);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static JSONObject getCommonParams() {
        if (null != commonParams) {
            try {
                // Ids are written into the shared object on every call and any failure is printed,
                // leaving the previous values in place.
                commonParams.put("user_id", userInfoProvider.getUserId());
                commonParams.put("device_id", userInfoProvider.getDid());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return commonParams;
    }

    public static String sessionId;
    public static JSONObject sessionParams = new JSONObject();

    public static String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            // Fallback returned when no key has been set.
            return "YOUR_APP_KEY";
        }
        return appKey;
    }

    /**
     * Synchronized so concurrent callers do not write the shared map at once; callers still
     * receive the live map, not a copy.
     */
    public static synchronized Map<String, String> getCommonHeaders() {
        if (null == commonHeaders) {
            return null;
        }
        commonHeaders.put("device_id", userInfoProvider.getDid());
        commonHeaders.put("uid", userInfoProvider.getUserId());
        return commonHeaders;
    }

    public static String getChannel() {
        return channel;
    }

    public static MonitorRecord config;
    public static boolean dataReady;
    public static boolean sdkReady;
    public static String configTag;
    public static boolean autoReport = true;
    public static String pathPrefix = "";
    /**
     * Toggled by setMonitorStatus: false only for status 4.
     */
    public static boolean monitorEnabled = true;

    public static boolean debugMode = false;
}
