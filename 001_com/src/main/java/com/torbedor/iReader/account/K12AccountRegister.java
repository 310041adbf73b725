/*
 * Registers a K12 account for this device: requestRegister posts device, channel, version and
 * common parameters to the K12 register URL, adding a cached account under "pusr" when one exists.
 * The listener parses the reply. A code of 0 with a valid body updates the Account singleton, but
 * only after any account-change listener approves the new user name; the callback then gets
 * success and the register action is reported. A failed parse or a msgType 0 event re-enters
 * requestRegister for up to three more attempts before the callback hears of failure. A static
 * timestamp throttles calls to one per 20 seconds across instances, and setCallback must come
 * before requestRegister for onStart and onResult to reach the caller.
 */
package com.torbedor.iReader.account;

import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.dorvadex.ddRead.log.DebugLogger;
import com.dorvadex.ddRead.report.ActionReporter;
import com.torbedor.iReader.adThird.AdThirdTracker;
import com.torbedor.iReader.app.AccountCache;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.sentry.SentryReporter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * K12 账号注册处理类
 *
 */
public class K12AccountRegister extends AccountRequestBase {
    
    /** 请求参数键名 */
    class RegisterParams {
        static final String IMEI = "imei";
        static final String DEVICE = "device";
        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
    }

    /** 服务器返回数据键名 */
    class ServerResponseKeys {
        static final String STATUS = "Status";
        static final String OK = "OK";
        static final String DATA = "Data";
        static final String RGT = "Rgt";
        static final String USER_NAME = "UserName";
        static final String NICK_NAME = "NickName";
        static final String USER_TOKEN = "UserToken";
        static final String USER_INFO = "userInfo";
        static final String PHONE = "phone";
        static final String ZYE_ID_LOWER = "zyeid";
    }

    /** 接口返回数据体键名 */
    class RegisterResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String NAME = "name";
        static final String NICK = "nick";
        static final String REG_TYPE = "regType";
        static final String ZYE_ID = "zyeId";
        static final String PHONE = "phone";
    }

    /** 请求最小间隔时间（20秒） */
    private static final int REQUEST_INTERVAL_MS = 20 * 1000;

    /** 上一次请求时间（静态，全局共享） */
    private static long lastRequestTime = 0;

    /** 最大重试次数 */
    private static final int MAX_RETRY_COUNT = 3;

    /** 当前重试次数 */
    private int retryCount = 0;

    /** 请求开始时间（用于计算总耗时） */
    private long requestStartTime = 0;

    /** HTTP 请求对象 */
    private com.torbedor.net.HttpRequest request;
    
    /** 请求回调接口 */
    private RegisterCallback callback;

    /**
     * 构建请求参数
     */
    private Map<String, String> buildRequestParams() {
        // The four device entries go in first and appendCommonParams adds to the same map, which
        // requestRegister later extends with "pusr".
        Map<String, String> params = new ArrayMap<String, String>();
        params.put(RegisterParams.IMEI, DeviceInfor.getIMEI());
        params.put(RegisterParams.CHANNEL_ID, Device.CHANNEL_ID);
        params.put(RegisterParams.VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(RegisterParams.DEVICE, DeviceInfor.mModelNumber);

        AccountRequestBase.appendCommonParams(params);
        return params;
    }

    /**
     * 解析注册响应
     * 
     * @return 是否解析成功
     */
    private boolean parseRegisterResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // responseCode is stored before the branch, so a nonzero code stays in the field and
            // reaches the final failure callback; this method returns false for it, which the
            // listener handles as a failure to retry.
            responseCode = json.getInt(RegisterResponseKeys.CODE);

            if (responseCode == 0) {
                // getJSONObject and getString throw when body, name or regType is missing, which
                // lands in the catch below; only zyeId falls back to an empty string.
                JSONObject body = json.getJSONObject(RegisterResponseKeys.BODY);
                String userName = body.getString(RegisterResponseKeys.NAME);
                String regType = body.getString(RegisterResponseKeys.REG_TYPE);
                String zyeId = body.optString(RegisterResponseKeys.ZYE_ID, "");
                
                if (accountChangeListener != null) {
                    // The listener sees the current and the new user name; returning false skips
                    // the account update and counts as a failed parse, so the listener's retry
                    // path runs.
                    if (!accountChangeListener.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                        return false;
                    }
                }
                
                // Only the user name and regType carry values here; the other arguments are empty
                // strings and null.
                Account.getInstance().updateUserDetails("", "", null, 
                        userName, 
                        regType, 
                        "", "", "");
                Account.getInstance().setZyEid(zyeId);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // 上传注册接口异常
            HashMap extras = new HashMap<>();
            // The exception message goes into the report extras under resp_data, and the method
            // still falls through to return false.
            extras.put("resp_data", "注册接口数据解析失败：" + e.getMessage());
            SentryReporter.reportMessage("接口报警：注册接口数据解析失败，失败原因", extras);
        }
        return false;
    }
    
    
    private void onRegisterSuccess() {
        new ActionReporter().reportAction("usr");
        DebugLogger.log("获取j号成功");
    }

    /**
     * 发起 K12 注册请求
     * 包含20秒频率限制和重试机制
     */
    public void requestRegister() {
        // 检查请求频率
        long currentTime = System.currentTimeMillis();
        // Math.abs makes a clock set backwards also count as within the window. lastRequestTime is
        // static, so the 20 second gap applies across all instances. Retries come back through
        // here too, after clearing lastRequestTime, so the gap does not hold them back.
        if (Math.abs(currentTime - lastRequestTime) < REQUEST_INTERVAL_MS) {
            // 距离上次请求不足20秒，直接返回
            return;
        }

        // 更新上次请求时间
        lastRequestTime = currentTime;

        // A throttled call has already returned above, so it reaches neither this nor any
        // callback.
        beforeRequest();

        // 首次请求时记录开始时间
        if (retryCount == 0) {
            // The start time is set only on the first attempt, so reported durations cover all
            // retries: a first try at 0 ms that succeeds on the second attempt at 3000 ms reports
            // 3000 ms with retryCount 1.
            requestStartTime = System.currentTimeMillis();
        }

        // Each attempt, including a retry started from inside this listener, creates a new
        // HttpRequest and overwrites the request field; msgType 5 carries the reply as a String,
        // msgType 0 goes down the failure path, and other types are ignored.
        request = new com.torbedor.net.HttpRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 5:
                        // When isRequestActive returns false, the reply is dropped with no
                        // callback and no retry.
                        if (!isRequestActive()) {
                            return;
                        }
                        if (parseRegisterResponse((String) obj)) {
                            // 成功：回调通知
                            if (callback != null) {
                                callback.onResult(true, responseCode);
                            }
                            // Success reports the time since the first attempt, the number of
                            // retries used and the newly stored user name.
                            AdThirdTracker.reportRegister(System.currentTimeMillis() - requestStartTime, retryCount, true, Account.getInstance().getUserName(), "");
                            onRegisterSuccess();
                        } else {
                            // 失败：检查是否需要重试
                            if (retryCount < MAX_RETRY_COUNT) {
                                // 重试
                                retryCount++;
                                lastRequestTime = 0;
                                // With MAX_RETRY_COUNT 3, attempts run with retryCount 0, 1, 2 and
                                // 3; a failure on the fourth attempt takes the else branch and
                                // reports retryCount 3.
                                requestRegister();
                            } else {
                                // 達到最大重试次数，回调通知失败
                                AdThirdTracker.reportRegister(System.currentTimeMillis() - requestStartTime, retryCount, false, "", "Json解析失败");
                                if (callback != null) {
                                    // responseCode here is whatever the last parse attempt left in
                                    // the field.
                                    callback.onResult(false, responseCode);
                                }
                            }
                        }
                        break;
                    case 0:
                        if (!isRequestActive()) {
                            return;
                        }
                        // 网络错误：检查是否需要重试
                        if (retryCount < MAX_RETRY_COUNT) {
                            // 重试
                            retryCount++;
                            lastRequestTime = 0;
                            requestRegister();
                        } else {
                            // 達到最大重试次数，回调通知失败
                            AdThirdTracker.reportRegister(System.currentTimeMillis() - requestStartTime, retryCount, false, "", "网络异常");
                            if (callback != null) {
                                // This branch passes -1 instead of responseCode.
                                callback.onResult(false, -1);
                            }
                        }
                        break;
                }
            }
        });

        Map<String, String> params = buildRequestParams();

        // 读取缓存的账号
        String cachedAccount = AccountCache.getCachedAccount();
        // TextUtils.isEmpty treats null and "" alike, so "pusr" is sent only for a non-empty
        // cached account.
        if (!TextUtils.isEmpty(cachedAccount)) {
            LOG.I("缓存帐号:", cachedAccount);
            params.put("pusr", cachedAccount);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }
        if (callback != null) {
            // onStart fires once per attempt that passes the throttle, so a caller sees it again
            // on each retry.
            callback.onStart();
        }
        String serviceUrl = URL.URL_ACCOUNT_K12_REGIST;
        request.post(URL.appendURLParamNoSign(serviceUrl), params);
    }
    
    /**
     * 设置回调
     */
    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }
}
