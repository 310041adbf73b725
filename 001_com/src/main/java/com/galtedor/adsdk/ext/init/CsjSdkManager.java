/*
 * Wraps TTAdSdk setup. init builds a TTAdConfig and passes it to TTAdSdk.init, start launches the
 * SDK separately and logs the outcome, and getAdManager hands out the SDK's manager. Every call
 * catches all throwables, so a failure shows up only as a null return, a log line or nothing.
 */
package com.galtedor.adsdk.ext.init;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galtedor.adsdk.comm.LogUtil;

public class CsjSdkManager {
    /**
     * Returns null if building throws, and initCsj passes that null on to TTAdSdk.init unchanged.
     */
    private static TTAdConfig buildConfig(Context context, String appId, String appName) {
        try {
            return new TTAdConfig.Builder()
                    .appId(appId)
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(false)
                    .build();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the SDK cannot supply a manager, so callers must check
     * for null.
     */
    public static TTAdManager getAdManager() {
        try {
            return TTAdSdk.getAdManager();
        } catch (Throwable th) {
            return null;
        }
    }

    public static void start(Context context) {
        try {
            // The start outcome is only logged, and nothing is returned to the caller.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void fail(int code, String msg) {
                    LogUtil.i("adkit_ttmag", "csj  start  fail:  code = " + code + " msg = " + msg);
                }

                @Override
                public void success() {
                    LogUtil.i("adkit_ttmag", "csj  start success: ");
                }
            });
        } catch (Throwable th) {
        }
    }

    private static void initCsj(Context context, String appId, String appName) {
        try {
            TTAdSdk.init(context, buildConfig(context, appId, appName));
        } catch (Throwable th) {
        }
    }

    public static void init(Context context, String appId, String appName) {
        initCsj(context, appId, appName);
    }
}
