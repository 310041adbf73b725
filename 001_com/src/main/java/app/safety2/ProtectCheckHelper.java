/*
 * Reaches a protection library's native environment check by reflection and exposes its JSON
 * result. loadEnvInfoMethod caches the static getEnvInfo method in envInfoMethod. getEnvInfo loads
 * it on demand and invokes it, and getEvidence reads the evidence field from the result.
 */
package app.safety2;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易加固检测
 */

public class ProtectCheckHelper {

    public static final String TAG = "ProtectCheckHelper";
    public static Method envInfoMethod;

    public static void loadEnvInfoMethod() {
        // A method that is found stays cached for the process. A failed lookup leaves the field
        // null, so the next getEnvInfo call tries again.
        if (ProtectCheckHelper.envInfoMethod != null) {
            return;
        }
        try {
            Class<?> clsMyJni = Class.forName("com.netease.nis.wrapper.MyJni");
            ProtectCheckHelper.envInfoMethod = clsMyJni.getDeclaredMethod("getEnvInfo");
        } catch (Exception e) {
            Log.e(TAG, "反射 mMeth_getEnvInfo 异常 ！ " + e.getMessage());
        }
    }

    /**
     * 获取检测结果
     *
     * @return 结果
     */
    public static String getEnvInfo() {
        if (ProtectCheckHelper.envInfoMethod == null) {
            ProtectCheckHelper.loadEnvInfoMethod();
        }
        Method method = ProtectCheckHelper.envInfoMethod;
        if (method != null) {
            try {
                // The method is invoked with a null receiver, so the target must be static.
                // Invocation errors fall through to the "{}" fallback.
                return (String) method.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
            }
        }
        Log.e(TAG, "未找到getEnvInfo接\u2f1d");
        return "{}";
    }

    public static String getEvidence() {
        String envInfo = getEnvInfo();
        Log.e(TAG, "加固检测 返回数据 :  " + envInfo);
        try {
            // getString throws when evidence is absent, so the "{}" fallback yields an empty
            // string.
            return new JSONObject(envInfo).getString("evidence");
        } catch (JSONException e) {
            Log.e(TAG, "未获取到信息,两秒后继续请求:" + e.toString());
            return "";
        }
    }

    @SuppressWarnings("unused")
    public static boolean isAvailable() {
        return envInfoMethod != null;
    }

}
