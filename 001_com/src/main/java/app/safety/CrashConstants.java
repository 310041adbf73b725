/*
 * Collects the preference keys, log tag, time window, signal codes and intent actions used by the
 * crash-protection code. CrashProtector stores its Java and native switches and the last
 * crash-jump timestamp in NordeVioPrefs under these keys, tags its log output with TAG, and names
 * the extra fields of native signal reports with KEY_SIGNAL_TYPE and KEY_NATIVE_CRASH_LOGCAT.
 */
package app.safety;

/**
 * Holds only static final values; nothing here changes at run time.
 */
public class CrashConstants
{

    // 缓存存储 相关 key
    public static final String KEY_LAST_CRASH_JUMP_TIME = "last_crash_jump_time";


    public static final String KEY_LAST_CRASH_DIALOG_SHOW_TIME = "last_crash_dialog_show_time";
    /**
     * Both debug switches are read with a default of false, so they stay off until a setter stores
     * true.
     */
    public static final String KEY_JAVA_CRASH_DEBUG_SWITCH = "java_crash_debug_switch";
    public static final String KEY_NATIVE_CRASH_DEBUG_SWITCH = "native_crash_debug_switch";

    // 提示文案
    public static final String MESSAGE_EXCEPTION_UPGRADE =
            "\u793A\u4F8B\u9605\u8BFB\u7CFB\u7EDF\u68C0\u6D4B\uFF0C\u5E94\u7528\u5728\u4F7F\u7528\u671F\u95F4\u53D1\u751F\u7CFB\u7EDF\u6027\u5F02\u5E38\uFF0C" +
                    "\u4E3A\u4E86\u4E0D\u5F71\u54CD\u60A8\u7684\u4F7F\u7528\u4F53\u9A8C\uFF0C\u8BF7\u7A0D\u540E\u5230\u5B98\u7F51\u4E0B\u8F7D\u6700\u65B0\u7248\u672C\u3002";
    public static final String MESSAGE_CONTINUOUS_EXCEPTION_CLEAR_CACHE =
            "\u793A\u4F8B\u9605\u8BFB\u7CFB\u7EDF\u68C0\u6D4B\uFF0C\u5E94\u7528\u5728\u4F7F\u7528\u671F\u95F4\u8FDE\u7EED\u53D1\u751F\u5F02\u5E38\uFF0C" +
                    "\u4E3A\u4E86\u4E0D\u5F71\u54CD\u60A8\u7684\u4F7F\u7528\u4F53\u9A8C\uFF0C\u8BF7\u5230\u7CFB\u7EDF\u8BBE\u7F6E\u9875\u6E05\u7406\u7F13\u5B58\u540E\u7EE7\u7EED\u4F7F\u7528\u3002";

    /**
     * CrashProtector.log writes every message as a warning under this tag.
     */
    public static final String TAG = "NordeVio";

    /**
     * The two protection keys differ in default: Java protection reads false until set, while
     * native protection reads true until set.
     */
    public static final String KEY_JAVA_PROTECT_OPEN = "isJavaProtectOpen";
    public static final String KEY_NATIVE_PROTECT_OPEN = "isNativeProtectOpen";
    // 1分钟


    public static final long TIME_WINDOW_MS = 60 * 1000;

    // native 异常上报相关 key
    public static final String KEY_SIGNAL_TYPE = "signalType";
    /**
     * Native reports always carry KEY_SIGNAL_TYPE with the signal number as text; this key is
     * added only when the captured log text is non-empty.
     */
    public static final String KEY_NATIVE_CRASH_LOGCAT = "nativeCrashLogcat";


    /**
     * installNativeGuard registers its own array holding 3 and 5 rather than these constants.
     */
    public static final int SIGNAL_CODE_3 = 3;
    public static final int SIGNAL_CODE_5 = 5;
    public static final int SIGNAL_CODE_6 = 6;
    public static final int SIGNAL_CODE_11 = 11;

    public static final String ALERT_TAG_404 = "CrashAlert-404";

    public static final String ALERT_TAG_400 = "CrashAlert-400";

    public static final String PLACEHOLDER_TEXT_F = "";
    public static final String PLACEHOLDER_TEXT_G = "";
    public static final String PLACEHOLDER_TEXT_H = "";
    public static final String PLACEHOLDER_TEXT_M = "";
    public static final String PLACEHOLDER_TEXT_N = "";
    public static final String PLACEHOLDER_TEXT_O = "";
    public static final String PLACEHOLDER_TEXT_P = "";
    public static final String PLACEHOLDER_TEXT_Q = "";
    public static final String PLACEHOLDER_TEXT_R = "";
    public static final String PLACEHOLDER_TEXT_S = "";
    public static final String PLACEHOLDER_TEXT_T = "";

    public static final String KEY_CURRENT_CRASH_FRAGMENT = "currentCrashFragment";
    public static final String KEY_CURRENT_CRASH_ACTIVITY = "currentCrashActivity";
    public static final String KEY_JUMP_DESTINATION_TAB_INDEX = "jumpDestinationTabIndex";
    public static final String KEY_JUMP_TYPE = "jumpType";

    /**
     * checkContinuousCrashJump compares the launching intent's action only with
     * ACTION_CRASH_TO_RESTART.
     */
    public static final String ACTION_CRASH_TO_SAFETY = "crash_to_safety";
    public static final String ACTION_CRASH_TO_RESTART = "crash_to_restart";

}
