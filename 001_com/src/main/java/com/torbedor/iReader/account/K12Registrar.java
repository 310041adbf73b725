/*
 * Registers a device-based account. regist() posts signed device parameters, plus any cached user
 * name, to the registration URL, and handleRegistResponse copies the returned user name, regType
 * and zyeId into the Account singleton. A network error or a response handleRegistResponse rejects
 * re-enters regist() until MAX_RETRY_COUNT retries are spent, each retry clearing the static
 * throttle so it is not dropped; after that registListener gets onFinished(false, ...). A success
 * reports onFinished(true, mCode), tracks the time since the first attempt and runs the follow-up
 * reporting in onRegistSuccess. lastRegistTime is static, so a call from any instance within five
 * seconds of another is ignored.
 */
package com.torbedor.iReader.account;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AccountCache;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.antifraud.AntiFraudManager;
import app.bookshelf.AttributionReporter;
import app.newuser.NewUserDialogHelper;
import app.welfare.ThirdWelfareManager;

public class K12Registrar extends BaseAccountHandler {
    /**
     * Form keys of the registration POST that buildRegistParams fills.
     */
    class K12ParamKeys {
        static final String IMEI = "imei";
        static final String DEVICE = "device";
        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
    }

    /**
     * JSON keys for the registration response; handleRegistResponse reads CODE, BODY, NAME,
     * REG_TYPE and ZYE_ID.
     */
    class K12ResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String NAME = "name";
        static final String REG_TYPE = "regType";
        static final String NICK = "nick";
        static final String ZYE_ID = "zyeId";
        static final String PHONE = "phone";
    }

    class ApiStatusKeys {
        static final String STATUS = "Status";
        static final String OK = "OK";
        static final String DATA = "Data";
        static final String USER_NAME = "UserName";
        static final String RGT = "Rgt";
        static final String NICK_NAME = "NickName";
        static final String USER_TOKEN = "UserToken";
        static final String ZYEID = "zyeid";
        static final String USER_INFO = "userInfo";
        static final String PHONE = "phone";
    }

    /**
     * Throttle window in milliseconds: regist() ignores a call made less than 5000 ms after the
     * previous one.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Static, so the throttle spans all instances; retries reset it to 0 so that their immediate
     * regist() call passes the check.
     */
    private static long lastRegistTime = 0l;// 记录上次请求的时间

    /**
     * Counts retries after the first attempt, so at most four requests go out: retryCount moves 0
     * to 1 to 2 to 3, and a failure seen while it is 3 is final.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private int retryCount;
    private HttpsChannel channel;
    private AccountCallback registListener;
    /**
     * Set only while retryCount is 0, so the tracked register time covers every retry from the
     * first request.
     */
    private long firstAttemptTime;

    /**
     * Returns true only when code is 0, the body parses, and onBeforeAccountChange accepts the new
     * name whenever an account callback is set; the Account is then updated with name, regType and
     * zyeId. A non-zero code or any parse exception is reported and returns false, which the
     * caller retries. Example: code 0 with body name "u1" and regType present but no zyeId still
     * returns true, after reporting the missing zyeId.
     */
    private boolean handleRegistResponse(String response, String url, Map<String, String> params) {
        try {
            JSONObject json = new JSONObject(response);
            // Kept in the inherited mCode so that the listener's onFinished receives it after the
            // final attempt.
            mCode = json.getInt(K12ResponseKeys.CODE);
            if (mCode == 0) {
                JSONObject body = json.getJSONObject(K12ResponseKeys.BODY);
                final String newUserName = body.getString(K12ResponseKeys.NAME);
                // Runs before the account-change check, so the body is saved even when the change
                // is then refused.
                ThirdWelfareManager.saveSignUser(body);
                LOG.I("common_reyun", "\t解析i号成功 userName: >>>>>> " + newUserName);
                String regType = body.getString(K12ResponseKeys.REG_TYPE);
                String zyeid = body.optString(K12ResponseKeys.ZYE_ID, "");

                // Only reported, not treated as failure: a non-empty name without zyeId still
                // proceeds to the account update.
                if (!TextUtils.isEmpty(newUserName) && TextUtils.isEmpty(zyeid)
                        ) {
                    reportRegistError(response, url, params, "zyeid缺失", null);
                }

                // A refusal returns false, which regist() retries like any other failure.
                if (mAccountCallback != null
                        && !mAccountCallback.onBeforeAccountChange(Account.getInstance().getUserName(),
                        newUserName)) {
                    return false;
                }

                Account.getInstance().updateUserDetails("", "",null, newUserName, regType, "", "", "");
                Account.getInstance().setZyEid(zyeid);
                return true;
            } else {
                reportRegistError(response, url, params, "接口响应信息", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportRegistError(response, url, params, "解析异常", e);
        }
        return false;
    }

    /**
     * Sends the local broadcast only while the welfare page is showing, so it can reload with the
     * new user name; otherwise nothing happens.
     */
    private void notifyWelfareRefresh() {
        if (PluginRely.isInWelfare()) {
            LOG.I("common_reyun", "获取j号成功,当前处于福利页，检查福利页链接j号是否为null ");

            Intent intent = new Intent();
            intent.setAction("dj.action.welfare.refresh.username");
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Bundles the raw response, URL and JSON-serialized post data into a custom error report under
     * "user_info_lost", attaching the throwable when one is given.
     */
    private static void reportRegistError(String response, String url, Map<String, String> params,
                                          String tips, Throwable e) {
        HashMap<String, String> customParam = new HashMap<String, String>();
        customParam.put("net_result", response);
        customParam.put("url", url);
        customParam.put("post_data", JSON.toJSONString(params));
        if (null == e) {
            PluginRely.reportCustomErr(tips, "user_info_lost", customParam);
        } else {
            PluginRely.reportCustomErr(tips, "user_info_lost", e, customParam);
        }
    }

    /**
     * signParams runs after all four device fields are set; the "pusr" entry that regist() adds is
     * put after this returns, that is after signing.
     */
    private Map<String, String> buildRegistParams() {
        ArrayMap<String, String> postData = new ArrayMap<>();
        postData.put(K12ParamKeys.IMEI, DeviceInfor.getIMEI());
        postData.put(K12ParamKeys.CHANNEL_ID, Device.CHANNEL_ID);
        postData.put(K12ParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
        postData.put(K12ParamKeys.DEVICE, DeviceInfor.mModelNumber);
        BaseAccountHandler.signParams(postData);
        return postData;
    }

    /**
     * Runs only after a successful registration and after the listener has been told: it reports
     * attribution and device-risk data, logs the new user name, refreshes the welfare page and
     * requests the new-user task.
     */
    private void onRegistSuccess() {
        SensorsTracker.reportAscribeAsync(1);
        SensorsTracker.sendPendingEvents();
        new AttributionReporter().report("usr");
        AntiFraudManager.uploadBoxId("获取j号成功");
        LOG.I("common_reyun", "获取j号成功 userName: >>>>>> " + PluginRely.getUserName());
        notifyWelfareRefresh();
        NewUserDialogHelper.getInstance().requestNewUserTask();
    }

    /**
     * Retries go through here too; they clear the five-second throttle first so they are always
     * sent.
     */
    public void regist() {
        // 5秒内的重复请求直接忽略
        long nowTime = System.currentTimeMillis();
        // Math.abs also skips a call when the clock went back by under five seconds. Example: last
        // call at 10000 ms, this one at 13000 is skipped, one at 15000 is sent.
        if (Math.abs(nowTime - lastRegistTime) < TIMEOUT_MS) {
            return;
        }
        lastRegistTime = nowTime;
        invalidate();
        // Only the first attempt records the start time; retries keep it so the elapsed time is
        // measured from the first request.
        if (retryCount == 0) {
            firstAttemptTime = System.currentTimeMillis();
        }
        Map<String, String> params = buildRegistParams();
        //传递缓存的账号
        String cacheUserName = AccountCache.getCachedUserName();
        // A cached user name is sent as "pusr"; without one the request carries only the device
        // fields.
        if (!TextUtils.isEmpty(cacheUserName)) {
            LOG.I("缓存帐号:", cacheUserName);
            params.put("pusr", cacheUserName);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST);

        OnHttpsEventListener httpsListener = new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case AbsHttpsChannel.EVENT_ON_ERROR: {
                        // When isValid() is false the event is dropped: no retry, no tracking and
                        // no listener call.
                        if (!isValid()){
                            return;
                        }
                        // Network errors retry the same way as rejected responses; the final
                        // failure reports code -1.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            // Clearing the throttle lets the recursive regist() send at once
                            // instead of being ignored inside the five-second window.
                            lastRegistTime = 0l;
                            regist();
                        } else {
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis()-firstAttemptTime,retryCount,false,"","网络异常");
                            if (registListener != null) {
                                registListener.onFinished(false, -1);
                            }
                        }
                        break;
                    }
                    case AbsHttpsChannel.EVENT_ON_FINISH_STRING: {
                        if (!isValid()) {
                            return;
                        }
                        // url and params are captured from this attempt; each retry builds fresh
                        // ones through regist().
                        boolean isRegSucc = handleRegistResponse((String) data, url, params);
                        if (!isRegSucc) {
                            if (retryCount < MAX_RETRY_COUNT) {
                                retryCount++;
                                lastRegistTime = 0l;
                                regist();
                            } else {
                                // The final failure passes mCode, the last code
                                // handleRegistResponse parsed.
                                SensorsDataHelper.trackRegisterTime(System.currentTimeMillis()-firstAttemptTime,retryCount,false,"","Json解析失败");
                                if (registListener != null) {
                                    registListener.onFinished(false, mCode);
                                }
                            }
                        } else {
                            // The listener hears of success before tracking and before the
                            // follow-up work in onRegistSuccess.
                            if (registListener != null) {
                                registListener.onFinished(true, mCode);
                            }
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis()-firstAttemptTime,retryCount,true,Account.getInstance().getUserName(),"");
                            onRegistSuccess();
                        }
                        break;
                    }
                }
            }
        };
        // The channel field is replaced on every attempt, retries included.
        channel = new HttpsChannel(httpsListener);
        if (registListener != null) {
            registListener.onCancel();
        }
        channel.onPost(url, params);
    }

    /**
     * The outcome goes to whichever listener is set when the response arrives.
     */
    public void setRegistListener(AccountCallback l) {
        registListener = l;
    }
}
