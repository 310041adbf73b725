/*
 * Static entry point of the SDK core that holds process-wide state: the application context, the
 * app id, a random session id, the config version and a device-params controller. init stores a
 * releasable callback, registers ConfigFetchListener on RemoteConfigManager, asks the manager to
 * fetch config, and then starts SdkTaskRunner. The listener writes configVersion back and, on
 * failure, releases the stored callback once, guarded by initSdkState. Getters return whatever was
 * last set, so they return null until a setter or a config result has filled them.
 */
package com.ap.android.trunk.sdk.core;

import android.content.Context;
import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.config.Config;
import com.ap.android.trunk.sdk.core.utils.AppContextHolder;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.ReleasableCallback;
import com.ap.android.trunk.sdk.core.utils.SdkTaskRunner;
import com.ap.android.trunk.sdk.core.utils.SpHelper;
import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class APCore {
    private static final String TAG = "APCore";

    private static Context appContext;
    private static String appId;
    /**
     * Generated once when the class loads, so the value stays fixed for the life of the process;
     * ConfigFetchListener passes it to EventTracker.
     */
    static String sessionId = UUID.randomUUID().toString();
    /**
     * The first getAndSet(true) flips this to true, and only that first caller releases the
     * callback, so later failures skip the release.
     */
    static AtomicBoolean initSdkState = new AtomicBoolean(false);;
    static ReleasableCallback callback;
    static String configVersion;
    private static APDeviceParamsController deviceParamsController;


    private APCore() {

    }

    /**
     * 获取SdkVersion
     */
    public static String getSdkVersion() {
        return Config.SDK_VERSION;
    }

    /**
     * 获取sessionId
     */
    public static String getSessionId(){
        return sessionId;
    }


    /**
     * 设置设备参数控制器
     * @param controller 设备参数控制器
     */
    public static void setDeviceParamsController(APDeviceParamsController controller) {
        deviceParamsController = controller;
    }

    /**
     * SDK初始化
     */
    public static synchronized void init(ReleasableCallback releasableCallback) {
        // Stored before the fetch starts so that the listener registered next can find and release
        // it on failure.
        callback = releasableCallback;

        // The listener is added before fetchConfig so that the result of this fetch reaches
        // ConfigFetchListener.
        registerConfigListener();
        startUtilsTask();
    }

    /**
     * 获取configVersion
     */
    public static String getConfigVersion() {
        return configVersion;
    }

    /**
     * 设置appId
     * @param appId appid
     * @param forceSet 若forceSet为true，则将appid更新至sp
     */
    public static void setAppId(String appId, boolean forceSet) {
        APCore.appId = appId;
        // With forceSet false only the in-memory field changes; with true the value is also
        // written under "appID" through SpHelper, using whatever appContext holds at that moment.
        if (forceSet) {
            SpHelper.put(appContext, "appID", appId);
        }
    }

    /**
     * 获取releaseId
     */
    public static String getReleaseId() {
        return Config.RELEASE_ID;
    }

    /**
     * 获取设备参数控制类
     */
    public static APDeviceParamsController getDeviceParamsController() {
        return deviceParamsController;
    }

    /**
     * getAppId
     */
    public static String getAppId(){
        return appId;
    }


    /**
     * 获取远程配置
     */
    private static void registerConfigListener() {
        RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).addListener(new ConfigFetchListener());
        RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).fetchConfig();
    }

    /**
     * 启动Utils的任务
     */
    private static void startUtilsTask() {
        SdkTaskRunner.getInstance().start();
    }

    /**
     * 释放回调
     */
    private static void release() {
        if (!APCore.initSdkState.getAndSet(true)) {
            if (APCore.callback != null) {
                APCore.callback.release();
                APCore.callback = null;
            }
        }
    }

    /**
     * 获取上下文
     */
    @Keep
    public static Context getContext() {
        // Falls back lazily to AppContextHolder when setContext was never called with a real
        // context; the result can still be null if the holder has none.
        if (appContext == null) {
            setContext(null);
        }
        return appContext;
    }

    /**
     * 获取初始化状态
     */
    @Keep
    public static AtomicBoolean getInitSdkState(){
        return initSdkState;
    }

    /**
     * 设置上下文
     * @param context 上下文
     */
    @Keep
    public static void setContext(Context context) {
        // The first non-null context wins and later calls return here, so the stored context
        // cannot be replaced once set.
        if (appContext != null) {
            return;
        }
        if (context != null) {
            // The application context is kept rather than the passed one, so a short-lived
            // Activity is not held by this static field.
            appContext = context.getApplicationContext();
        } else {
            // With a null argument the holder's context is used instead; if that is also null,
            // appContext stays null and the next getContext tries again.
            if (AppContextHolder.getContext() != null) {
                try {
                    appContext = AppContextHolder.getContext();
                } catch (Exception e) {
                    LogUtils.w(TAG, "", e);
                    CoreUtils.handleExceptions(e);
                }
            }
        }

    }
}
