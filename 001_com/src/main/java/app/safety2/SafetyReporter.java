/*
 * Turns the environment-check JSON into crash and analytics reports. checkSafety gets the result
 * through ProtectCheckHelper and passes it to parseSafetyResult. That method reads eight anomaly
 * flags plus isExit and evidence. It files a warning through CrashCollector when any flag is
 * present, then uploads every value through SensorsTracker.
 */
package app.safety2;

import android.text.TextUtils;
import android.util.Log;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.crashcollect.CrashCollector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易加固安全检测上报工具
 */

public class SafetyReporter {
    /**
     * Uses the same tag text as ProtectCheckHelper, so both classes log under one tag.
     */
    private static final String TAG = "ProtectCheckHelper";
    /**
     * Baseline code meaning no flag was found. Any other code at the end triggers the warning
     * report.
     */
    private static String safetyCode = "safety:100";

    /**
     * 安全检测 , 并上报安全检测结果
     */
    public static void checkSafety() {
        String envInfo = ProtectCheckHelper.getEnvInfo();
        parseSafetyResult(envInfo);
    }

    /**
     * 解析检测结果
     */
    public static boolean parseSafetyResult(String result) {
        // Empty or null input returns at once with no report. Malformed JSON is only logged and
        // uploads nothing.
        try {
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            JSONObject jsonObject;

            jsonObject = new JSONObject(result);
            String code = safetyCode;
            boolean isJailBroken = false;
            // Each flag value defaults to "0" and takes the field's own string when the key is
            // present. The key's presence alone, not its value, marks an anomaly.
            String root = "0";
            String hook = "0";
            String emulator = "0";
            String debug = "0";
            String dump = "0";
            String injected = "0";
            String unpack = "0";
            String modified = "0";
            String exit = "0";
            // keys lists every flag found, in check order, while code records only the first.
            // Example: {"isHooked":"1","isDebug":"1"} gives keys "[-Hooked-Debug-]", code
            // "isHooked:102", hook "1", debug "1", and every other flag "0".
            StringBuilder keys = new StringBuilder();
            keys.append("[-");

            // 只记录第一个检测到的异常项的代码
            if (jsonObject.has("isRoot")) { // 是否Root
                // Root is checked first, so it sets code without checking isJailBroken.
                isJailBroken = true;
                root = jsonObject.getString("isRoot");
                keys.append("Root-");
                code = "isRoot:101";
            }

            if (jsonObject.has("isHooked")) { // 是否Hooked
                hook = jsonObject.getString("isHooked");
                keys.append("Hooked-");
                if (!isJailBroken) {
                    code = "isHooked:102";
                }
                isJailBroken = true;
            }

            if (jsonObject.has("isEmulator")) { // 是否模拟器
                emulator = jsonObject.getString("isEmulator");
                keys.append("Emulator-");
                if (!isJailBroken) {
                    code = "isEmulator:103";
                }
                isJailBroken = true;
            }

            if (jsonObject.has("isDebug")) { // 是否Debug
                debug = jsonObject.getString("isDebug");
                keys.append("Debug-");
                if (!isJailBroken) {
                    code = "isDebug:104";
                }
                isJailBroken = true;
            }

            if (jsonObject.has("isDump")) { // 是否内存DUMP
                dump = jsonObject.getString("isDump");
                keys.append("Dump-");
                if (!isJailBroken) {
                    code = "isDump:105";
                }
                isJailBroken = true;
            }

            if (jsonObject.has("isInjected")) { // 是否ELF HOOK
                injected = jsonObject.getString("isInjected");
                keys.append("Injected-");
                if (!isJailBroken) {
                    code = "isInjected:106";
                }
                isJailBroken = true;
            }

            if (jsonObject.has("isUnpack")) { // 是否解包
                unpack = jsonObject.getString("isUnpack");
                keys.append("Unpack-");
                if (!isJailBroken) {
                    code = "isUnpack:107";
                }
                isJailBroken = true;
            }

            if (jsonObject.has("isModified")) { // 是被修改
                modified = jsonObject.getString("isModified");
                keys.append("Modified-");
                if (!isJailBroken) {
                    code = "isModified:108";
                }
                isJailBroken = true;
            }

            keys.append("]");

            // isExit is read after keys is closed and never changes code or keys.
            if (jsonObject.has("isExit")) { // 是否安全退出
                exit = jsonObject.getString("isExit");
            }

            String evidence = "";

            if (jsonObject.has("evidence")) {
                evidence = jsonObject.getString("evidence");
            }

            // The warning is sent only when some flag changed code. The upload below runs either
            // way.
            if (!code.equals(safetyCode)) {
                String keysLog = keys.toString();
                reportSafetyWarning(keysLog, code, new Throwable("安全环境异常警报 : " + keysLog));
            }
            //上报安全监测结果
            uploadSafetyTask("task_app_protect", exit, modified, unpack, injected,
                    emulator, hook, dump, debug, root, evidence);

        } catch (JSONException e) {
            Log.e(TAG, "json解析异常 ！: " + e.getMessage());
        }

        // Every path returns false, including the one that completes a full report.
        return false;
    }

    /**
     * Delegates to ProtectCheckHelper, which caches the reflected method for later checks.
     */
    public static void loadEnvInfoMethod() {
        ProtectCheckHelper.loadEnvInfoMethod();
    }

    public static void reportSafetyWarning(String keysLog, String code, Throwable throwable) {
        CrashCollector.reportError(keysLog, code, throwable, null);
    }

    /**
     * 神策上报
     */
    public static void uploadSafetyTask(String taskName, String exit, String modified, String unpack, String injected, String emulator,
                                        String hook, String dump, String debug, String root, String evidence) {
        // Arguments are passed in the same order as this method's parameters.
        SensorsTracker.trackColdStart(taskName, exit, modified, unpack, injected, emulator, hook, dump, debug, root, evidence);
    }

}
