/*
 * Requests ads for one slot and turns the reply into a filtered list of AdItem2 objects for an
 * ApiListener. buildRequest first marks the slot as requested in the shared CacheStore, then
 * builds a JSON body of SDK, app and device fields collected by RequestDeviceInfo. onResponse
 * checks the HTTP status and the body code, hands any async config to a background task, stamps
 * every item with the same AdState and ot values, and drops items by install state. A non-empty
 * list records the arrival time that AdConfigManager.canServe reads for its LT check and is
 * delivered on the main thread, and each failure goes through onError.
 */
package cn.jy.ad.code;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiCallTask extends ApiRequestBase {

    /**
     * Created in the constructor and collected again on each buildRequest call.
     */
    public RequestDeviceInfo deviceInfo;
    public ApiListener listener;
    /**
     * Suffix for the CacheStore keys this task marks and writes.
     */
    public String adSlotId;

    /**
     * Copies the slot id and request identity from the item. The screen size set here later
     * becomes the width and height in the ext info object.
     */
    public ApiCallTask(AdItem item, ApiListener callback) {
        item.getSlotId();
        this.adSlotId = item.getSlotId();
        this.deviceInfo = new RequestDeviceInfo(item.getAppId(), item.getSdkKey(), item.getSlotId(), item.getAppPackage());
        this.deviceInfo.setScreenSize(item.getWidth(), item.getHeight());
        this.listener = callback;
    }

    @Override
    public ApiRequest buildRequest() {
        // 请求前先记录到缓存
        AdSdk.getConfigManager().cacheStore.markRequested(adSlotId);

        // The slot is already marked requested even when deviceInfo is null, and in that case the
        // request is returned without a body.
        ApiRequest req = new ApiRequest();
        req.path = AdStrings.API_PATH;
        req.method = 2;

        if (deviceInfo != null) {
            // collect runs on each build, so the body carries device values taken at that moment.
            deviceInfo.collect();
            RequestDeviceInfo di = deviceInfo;
            JSONObject json = new JSONObject();
            try {
                // The SDK version and type are fixed strings, and the app number 20015 is the same
                // one AdConfigManager and SdkPrefs use.
                AdHashUtil.putValue(json, AdParams.SDK_VERSION, (Object) "4.1.6");
                AdHashUtil.putValue(json, AdParams.SDK_TYPE, (Object) "SDK");
                AdHashUtil.putValue(json, AdParams.DEVICE_ID, (Object) di.deviceId);
                AdHashUtil.putValue(json, AdParams.IMEI, (Object) di.imei);
                AdHashUtil.putValue(json, AdParams.APP_ID, 20015);
                AdHashUtil.putValue(json, ApiKeys.apiAE, (Object) di.sdkKey);

                // 扩展信息
                JSONObject extInfo = new JSONObject();
                AdHashUtil.putValue(extInfo, AdParams.OAID, (Object) di.oaid);
                AdHashUtil.putValue(extInfo, AdKeys.WIDTH_KEY, di.screenWidth);
                AdHashUtil.putValue(extInfo, AdKeys.HEIGHT_KEY, di.screenHeight);
                AdHashUtil.putValue(extInfo, AdParams.TIMESTAMP, di.timestamp);
                AdHashUtil.putValue(extInfo, AdParams.FLAG_A, 1);
                AdHashUtil.putValue(extInfo, AdParams.FLAG_B, 0);
                AdHashUtil.putValue(extInfo, AdParams.FLAG_C, 1);
                AdHashUtil.putValue(extInfo, AdParams.FLAG_D, 1);
                AdHashUtil.putValue(extInfo, AdParams.FLAG_E, 1);
                AdHashUtil.putValue(json, AdParams.EXT_INFO, extInfo);

                // 应用信息
                JSONObject appInfo = new JSONObject();
                AdHashUtil.putValue(appInfo, AdParams.REQUEST_ID, (Object) di.requestId);
                AdHashUtil.putValue(appInfo, AdParams.APP_PACKAGE, (Object) di.appPackage);
                AdHashUtil.putValue(appInfo, AdParams.APP_VERSION, (Object) di.appVersion);
                AdHashUtil.putValue(appInfo, AdParams.APP_NAME, (Object) di.appName);
                AdHashUtil.putValue(appInfo, AdParams.NET_TYPE, di.netType);
                AdHashUtil.putValue(json, AdParams.APP_INFO, appInfo);

                // 设备信息
                JSONObject deviceInfoJson = new JSONObject();
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiI, (Object) di.brand);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiJ, (Object) di.model);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiD, (Object) di.osVersion);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiE, (Object) di.ip);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiA, (Object) di.carrier);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiC, (Object) di.network);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiL, (Object) di.language);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiM, (Object) di.timezone);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiK, (Object) di.ua);

                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAP, di.screenDensity);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAQ, (Object) "ANDROID"); // 固定值
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAR, (Object) di.manufacturer);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAS, di.cpuCount);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAH, (Object) di.romVersion);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiV, (Object) di.buildId);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiO, (Object) di.kernelVersion);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiR, di.batteryLevel);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiS, di.memoryMb);

                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAT, di.diskRatio);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAU, di.storageType);
                AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAN, di.cpuArch);

                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_J, (Object) di.fieldJ);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_K, (Object) di.fieldK);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_L, (Object) di.fieldL);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_M, (Object) di.fieldM);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_P0, (Object) di.fieldP0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Q0, (Object) di.fieldQ0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_R0, (Object) di.fieldR0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_S0, (Object) di.fieldS0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_U0, (Object) di.fieldU0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_T0, (Object) di.fieldT0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_W0, (Object) di.fieldW0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_B, (Object) di.fieldB);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_X0, (Object) di.fieldX0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Q, di.fieldQ);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_V0, di.fieldV0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Y0, di.fieldY0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Z0, di.fieldZ0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_A0, di.fieldA0);
                AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_B0, (Object) di.fieldB0);
                AdHashUtil.putValue(json, AdParams.DEVICE_INFO, deviceInfoJson);

                // 扩展应用信息
                JSONObject extAppJson = new JSONObject();
                AdHashUtil.putValue(extAppJson, AdParams.FIELD_G, (Object) di.fieldG);
                AdHashUtil.putValue(extAppJson, AdParams.FIELD_H, (Object) di.fieldH);
                AdHashUtil.putValue(extAppJson, AdParams.FIELD_O, (Object) di.fieldO);
                AdHashUtil.putValue(extAppJson, AdParams.FIELD_P, (Object) di.fieldP);
                AdHashUtil.putValue(json, AdParams.EXT_APP, extAppJson);

                // 额外配置
                String config = ExtraConfig.extraConfig;
                // extraConfig must be a JSON array string. If it is not, JSONArray throws and the
                // catch below swallows it, so the body keeps every field already added but has no
                // config object.
                if(!TextUtils.isEmpty(config)) {
                    JSONObject testObj = new JSONObject();
                    JSONArray testArray = new JSONArray(config);
                    AdHashUtil.putValue(testObj, AdParams.CONFIG_ARRAY, testArray);
                    AdHashUtil.putValue(json, AdParams.CONFIG_OBJECT, testObj);
                }
                
            } catch (Exception e) {}
            req.body = json.toString();
        }
        return req;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // Only HTTP 200 is parsed. Any other status goes to onError with the raw status code.
        if (responseCode == 200) {
            // 解析 JSON
            try {
                JSONObject json = new JSONObject(response);
                JSONArray fiArray = json.optJSONArray("fi");
                if (fiArray != null) {
                    for (int i = 0; i < fiArray.length(); i++) {
                        JSONObject fiObj = fiArray.optJSONObject(i);
                        if (fiObj == null) continue;
                        fiObj.optString("psid");
                        fiObj.optString("pc");
                        fiObj.optInt("gid");
                    }
                }

                // 解析通用字段
                int respCode = json.optInt(AdStrings.CODE_KEY, -1);
                String respMsg = json.optString(AdStrings.MESSAGE_KEY);

                // 异步配置交给后台线程处理
                try {
                    // The async data is handed off before the code check, so it runs even when the
                    // code is not 0. Failures at this step are swallowed.
                    if (json.has(AdKeys.ASYNC_KEY)) {
                        String asyncData = json.getString(AdKeys.ASYNC_KEY);
                        RemoteConfigStore remoteStore = RemoteHolder.instance;
                        if (!TextUtils.isEmpty(asyncData)) {
                            AsyncExecutor.get().execute(new RemoteConfigUpdateTask(remoteStore, asyncData));
                        }
                    }
                } catch (Exception e) {
                    // 异步解析失败不阻断主流程
                }

                // 处理业务逻辑 (Code == 0)
                if (respCode == 0) {
                    // 提取 dcr / ocr / l_b 参数
                    double dcrVal = 0.0;
                    double ocrVal = 0.0;
                    int lBoundVal = 1;

                    // A missing ot object gives dcr 0, ocr 0 and l_b 1, and the same values are
                    // copied onto every item.
                    JSONObject ot1 = json.optJSONObject("ot");
                    if (ot1 != null) {
                        dcrVal = ot1.optDouble("dcr", 0.0);
                        ocrVal = ot1.optDouble("ocr", 0.0);
                        lBoundVal = ot1.optInt("l_b", 1);
                    }

                    JSONArray adList = json.optJSONArray(AdKeys.AD_LIST_KEY);

                    if (adList != null) {
                        // 解密下发的状态字符串
                        AdState currentStateObj = null;
                        try {
                            // A missing, undecodable or unparsable state falls back to
                            // AdState.defaultState. Either way, one state instance is shared by
                            // all items.
                            String fs = json.optString(AdKeys.ENCRYPTED_KEY);
                            if (!TextUtils.isEmpty(fs)) {
                                String decryptedState = StringDecoder.decode(fs);
                                JSONObject stateJson = new JSONObject(decryptedState);
                                currentStateObj = AdState.parse(stateJson);
                            }
                        } catch (Exception e) {
                            currentStateObj = null;
                        }

                        if (currentStateObj == null) {
                            currentStateObj = AdState.defaultState();
                        }

                        // 构建广告列表
                        List<AdItem2> finalList = new ArrayList<>();
                        int len = adList.length();

                        for (int i = 0; i < len; i++) {
                            JSONObject adJson = adList.optJSONObject(i);
                            // Non-object entries are skipped rather than failing the whole list.
                            if (adJson == null)
                                continue;

                            // 解析广告对象
                            AdItem2 item = AdItem2.parse(adJson);
                            item.state = currentStateObj;
                            item.ocr = ocrVal;
                            item.dcr = dcrVal;
                            item.lBound = lBoundVal;

                            // 安装状态检查
                            if (shouldSkipByInstallState(item)) {
                                continue;
                            }
                            finalList.add(item);
                        }

                        // 回调成功
                        if (finalList.size() > 0) {
                            // 记录拉取时间 (api_i_in_lt)
                            AdConfigManager manager = AdSdk.getConfigManager();
                            String arrivedKey = "api_i_in_lt" + adSlotId;
                            CacheStore cacheStore = manager.cacheStore;
                            // The time is taken on this thread when the reply arrives, and only
                            // the write runs on the background executor.
                            long nowSec = System.currentTimeMillis() / 1000L;
                            AsyncExecutor.get().execute(new CacheWriteTask(cacheStore, arrivedKey, nowSec));

                            // With no listener the arrival time is still recorded, but nothing is
                            // delivered.
                            if (listener != null) {
                                CallbackDispatcher task = new CallbackDispatcher(this, finalList);
                                AdHashUtil.mainHandler().post(task);
                            }
                        } else {
                            // 列表为空或被过滤
                            ApiError err = ApiError.HTTP_SDK_API_WASTED;
                            onError(err.code, err.message);
                        }

                    } else {
                        // A success code with no ad list reports HTTP_SDK_EMPTY with the server's
                        // message.
                        onError(ApiError.HTTP_SDK_EMPTY.code, respMsg);
                    }

                } else {
                    onError(respCode, respMsg);
                }

            } catch (Exception e) {
                // Any exception while parsing, including one from AdItem2.parse, maps to
                // HTTP_JSON_ERROR with the exception's message.
                onError(ApiError.HTTP_JSON_ERROR.code, e.getMessage());
            }

        } else {
            onError(responseCode, "http error");
        }
    }

    @Override
    public void onError(int code, String message) {
        // With no listener, neither the failure mark nor the callback happens. Otherwise the slot
        // is marked failed on this thread and the error is posted to the main handler.
        if (listener != null) {
            AdSdk.getConfigManager().cacheStore.markFailed(adSlotId);

            ErrorDispatcher task = new ErrorDispatcher(this, code, message);
            AdHashUtil.mainHandler().post(task);
        }
    }

    /**
     * Returns true when the item must be dropped: type 1 with its package already installed, or
     * type 2 with it not installed. Any other type, or an empty package name, keeps the item. Each
     * drop starts an InstallStateTask tagged "app_installed" or "app_not_installed". Example: type
     * 2 with an absent package returns true after starting the "app_not_installed" task.
     */
    public static boolean shouldSkipByInstallState(AdItem2 item) {
        String pkg = item.packageName;
        int type = item.installType;

        if (type != 1 && type != 2)
            return false;
        if (TextUtils.isEmpty(pkg))
            return false;

        if (type == 1 && AppUtil.isInstalled(PackageManagerHolder.packageManager, pkg)) {
            InstallStateTask installStateTask = new InstallStateTask(item, new InstallStateCallback());
            installStateTask.execute(new String[]{"app_installed"});
            return true;
        }
        if (type == 2 && !AppUtil.isInstalled(PackageManagerHolder.packageManager, pkg)) {
            InstallStateTask installStateTask = new InstallStateTask(item, new InstallStateCallback());
            installStateTask.execute(new String[]{"app_not_installed"});
            return true;
        }
        return false;
    }
}
