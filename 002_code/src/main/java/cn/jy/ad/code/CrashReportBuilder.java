package cn.jy.ad.code;

import android.os.Process;

import org.json.JSONObject;

/** The JSON of a native crash, as {@link NativeCrashHandler} reads it back. */
public final class CrashReportBuilder {
    private CrashReportBuilder() {
    }

    public static String build(String signal, String code) {
        JSONObject json = new JSONObject();
        AdHashUtil.putValue(json, "signal", signal);
        AdHashUtil.putValue(json, "code", code);
        AdHashUtil.putValue(json, "pid", String.valueOf(Process.myPid()));
        // Gives "" when appContext isn't set yet.
        AdHashUtil.putValue(json, "pname", AppState.readProcessName());
        // Names the thread that builds the report, which need not be the one that crashed.
        AdHashUtil.putValue(json, "tname", Thread.currentThread().getName());
        return json.toString();
    }
}
