/*
 * Fetches the signed-in user's profile in one of two ways. requestK12UserInfo posts device, user
 * name, token and common parameters to the K12 endpoint; requestUserInfo posts a sorted, signed
 * set of user name, session id and timestamp to the other endpoint. Both listeners hand a String
 * reply to parseUserInfoResponse and turn a msgType 0 event into a failure with errno -1. On code
 * 0 the body is saved to the Account singleton and, when a callback is set, copied into a Bundle
 * of profile fields for onResult(true); otherwise the Bundle carries errno and errmsg. setCallback
 * must be called before a request for onStart and onResult to be delivered.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;
import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 用户信息获取处理类
 *
 */
public class UserInfoFetcher {

    /** 用户信息响应键 */
    class UserInfoKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String SEX = "SEX";
        static final String PHONE = "phone";
        static final String NICK = "nick";
        static final String AVATAR = "avatar";
    }

    /** 签名请求参数键 */
    class SignParams {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String SIGN = "sign";
    }

    /** HTTP 请求对象 */
    private com.torbedor.net.HttpRequest request;
    
    /** 请求回调接口 */
    private UserInfoCallback callback;

    /**
     * 解析用户信息响应
     */
    private void parseUserInfo(String response, Bundle bundle) {
        try {
            JSONObject json = new JSONObject(response);
            // optString yields an empty string for a missing key, so every bundle entry is present
            // even when the body lacks it; the phone is read from bindPhone, not from the phone
            // key.
            String nick = json.optString(UserInfoKeys.NICK);
            String phone =  json.optString("bindPhone");
            bundle.putString(UserInfoKeys.NICK, nick);
            bundle.putString("avatar", Util.convertAvatar(json.optString(UserInfoKeys.AVATAR)));
            bundle.putString("bindPhone", phone);
            bundle.putString("bindWechat", json.optString("bindWechat"));
            bundle.putString("bindQQ", json.optString("bindQQ"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建签名请求参数
     */
    protected Map<String, String> buildSignedParams() {
        // TreeMap keeps keys in alphabetical order (session_id, timestamp, user_name), and this is
        // the order in which the map reaches getSortedParamStr.
        SortedMap<String, String> requestMap = new TreeMap<String, String>();
        requestMap.put(SignParams.USER_NAME, Account.getInstance().getUserName());
        requestMap.put(SignParams.SESSION_ID, Account.getInstance().getDefaultValue());
        requestMap.put(SignParams.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sign = Util.getSortedParamStr(requestMap);
        // The sign is computed over the three entries before it is added, so it does not cover
        // itself; only its encrypted form is sent.
        requestMap.put(SignParams.SIGN, Account.getInstance().encryptText(sign));
        return requestMap;
    }

    /**
     * 发起用户信息请求
     */
    public void requestK12UserInfo() {
        // Unlike requestUserInfo, this request sends the token and device fields unsigned.
        // channelId and versionId are put after appendCommonParams, so they take precedence if it
        // wrote the same keys.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("device", DeviceInfor.mModelNumber);
        params.put("userName", Account.getInstance().getUserName());
        params.put("token", Account.getInstance().getToken());
        params.put("imei", DeviceInfor.getIMEI());
        AccountRequestBase.appendCommonParams(params);

        // 添加设备信息
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        
        // The HttpRequest stays local rather than going into the request field; msgType 5 carries
        // the reply String, msgType 0 fails with errno -1, and other types are ignored.
        com.torbedor.net.HttpRequest httpRequest = new com.torbedor.net.HttpRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 5:
                        parseUserInfoResponse((String) obj);
                        break;

                    case 0:
                        if (callback != null) {
                            Bundle errData = new Bundle();
                            errData.putInt("errno", -1);
                            callback.onResult(false, errData);
                        }
                        break;
                }
            }
        });
        
        if (callback != null) {
            callback.onStart();
        }
        httpRequest.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO), params);
    }

    /**
     * 发起用户信息请求
     */
    public void requestUserInfo() {
        // Each call builds fresh parameters, so each request gets a new timestamp and signature.
        Map<String, String> params = buildSignedParams();
        com.torbedor.net.HttpRequest httpRequest = new com.torbedor.net.HttpRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 5:
                        parseUserInfoResponse((String) obj);
                        break;

                    case 0:
                        if (callback != null) {
                            Bundle errData = new Bundle();
                            errData.putInt("errno", -1);
                            callback.onResult(false, errData);
                        }
                        break;
                }
            }
        });
        
        if (callback != null) {
            callback.onStart();
        }
        httpRequest.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }
    
    /**
     * 解析用户信息响应
     * 
     * @return 是否解析成功
     */
    protected boolean parseUserInfoResponse(String response) {
        String msg = "";
        Bundle errData = new Bundle();
        // errno starts at 0 and stays 0 if the reply is not valid JSON, so the failure bundle can
        // then carry errno 0 with an empty errmsg.
        int errno = 0;

        try {
            JSONObject json = new JSONObject(response);
            errno = json.getInt(UserInfoKeys.CODE);
            if (errno == 0) {
                // getJSONObject throws rather than returning null when body is missing or not an
                // object, so that case goes to the catch and reports failure with errno 0.
                JSONObject body = json.getJSONObject(UserInfoKeys.BODY);
                if (body != null) {
                    // 保存用户信息
                    Account.getInstance().updateUserFromJson(body.toString());
                    if (callback != null) {
                        parseUserInfo(body.toString(), errData);
                        callback.onResult(true, errData);
                    }
                    return true;
                }
            } else {
                // A nonzero code becomes errno, and msg takes the server message, which is empty
                // if absent.
                msg = json.optString(UserInfoKeys.MSG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 回调通知失败
        if (callback != null) {
            // A reply such as {"code":3,"msg":"x"} yields a failure bundle with errno 3 and errmsg
            // "x".
            errData.putInt("errno", errno);
            errData.putString("errmsg", msg);
            callback.onResult(false, errData);
        }
        return false;
    }
    
    /**
     * 设置回调
     */
    public void setCallback(UserInfoCallback callback) {
        this.callback = callback;
    }
}
