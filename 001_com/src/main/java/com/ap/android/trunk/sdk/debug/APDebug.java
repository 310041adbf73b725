/*
 * Module whose fetched config decides whether debug mode turns on. When the "debug" entry equals
 * 1, it shows a long toast and uses DebugUtils to post a debug notification and register the core
 * debug receiver. Otherwise it only logs.
 */
package com.ap.android.trunk.sdk.debug;

import android.content.Context;
import androidx.annotation.Keep;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APFuncModule;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONObject;

public class APDebug extends APFuncModule {
    private final static String TAG = "APDebug";

    private Context context;

    public APDebug() {
        context = APCore.getContext();
    }

    @Override
    public String getModuleConfigKey() {
        return "sdk_mod_53001";
    }

    @Override
    public void stuffInConstructor() {

    }

    @Override
    public void stuffAfterConfigFetched(JSONObject config) {
        try {
            // getInt throws when "debug" is absent or not a number, and a null config throws too.
            // The catch logs either case and debug mode stays off.
            if (config.getInt("debug") == 1) {
                showDebugToast();
            } else {
                // 此处的action表示, 由于某种原因未开启测试模式
                LogUtils.i(TAG, "debug mode not enabled.");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "check debug module exception!", e);
        }

    }

    private void showDebugToast() {
        LogUtils.i(TAG, "in debug mode, show debug notification");
        Toast.makeText(context, "已经进入测试模式，如果没有看到通知栏的弹窗，请检查应用是否被允许弹出通知", Toast.LENGTH_LONG).show();

        DebugUtils.showDebugNotification();
        DebugUtils.registerCoreDebugReceiver();
    }

    @Keep
    public static void init() {
        new APDebug();
    }
}
