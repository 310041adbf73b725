/*
 * Fetches a third-party authorization code from the account service and blocks the calling thread
 * until the HTTPS request finishes. fetchAuthCode builds a signed parameter map, posts it, and
 * then waits on lock. The channel callback parses any response into authCode and code, then sets
 * done and wakes the waiter. The result is null if no code was parsed.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 第三方授权码获取类
 * 功能：阻塞型请求
 * 注意：不可放在主线程使用，否则将会造成主线程卡顿
 */
public class AuthCodeFetcher {

    /**
     * Set under lock by signalDone; the waiter checks it so that a callback which fires before the
     * wait starts is not missed.
     */
    boolean done;
    HttpsChannel channel;
    Object lock = new Object();
    LoginListener listener;
    String authCode;
    int code;

    private void signalDone() {
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    /**
     * The TreeMap orders keys alphabetically (app_id, package_hash, package_name, session_id,
     * timestamp, user_name), so the string being signed is stable; sign is added only after it is
     * computed, so it is not part of the signed text.
     */
    protected Map<String, String> buildSignedParams(String appId, String packageName, String packageHash) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put(AuthRequestKeys.userNameKey, Account.getInstance().getUserName());
        params.put(AuthRequestKeys.sessionIdKey, Account.getInstance().getDefaultValue());
        params.put(AuthRequestKeys.timestampKey, String.valueOf(System.currentTimeMillis()));
        params.put(AuthRequestKeys.appIdKey, appId);
        params.put(AuthRequestKeys.packageNameKey, packageName);
        params.put(AuthRequestKeys.packageHashKey, packageHash);
        String plain = Util.getSortedParamStr(params);
        params.put(AuthRequestKeys.signKey, Account.getInstance().encryptText(plain));
        return params;
    }

    /**
     * 阻塞直到请求结束，返回解析到的授权码
     */
    public String fetchAuthCode(String appId, String packageName, String packageHash) {
        Map<String, String> params = buildSignedParams(appId, packageName, packageHash);
        new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int what, Object msg) {
                // Event 5 carries the response body as a String; event 0 only releases the waiter,
                // leaving authCode unchanged.
                switch (what) {
                    case 0:
                        signalDone();
                        break;
                    case 5:
                        parseAuthCode((String) msg);
                        signalDone();
                        break;
                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTH_CODE), params);
        // Without the done check, a callback that had already called notifyAll would leave this
        // thread waiting with no further wake-up.
        synchronized (lock) {
            if (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return authCode;
    }

    /**
     * Returns true only when the server code is 0 and body holds auth_code; code keeps the server
     * value even on failure, while malformed JSON or missing keys return false and leave authCode
     * as it was.
     */
    protected boolean parseAuthCode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt(AuthResponseKeys.codeKey);
            if (code == 0) {
                JSONObject body = jsonObject.getJSONObject(AuthResponseKeys.bodyKey);
                authCode = body.getString(AuthResponseKeys.authCodeKey);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * JSON field names read from the authorization response.
     */
    class AuthResponseKeys {
        static final String codeKey = "code";
        static final String msgKey = "msg";
        static final String bodyKey = "body";
        static final String authCodeKey = "auth_code";
    }

    /**
     * Form field names sent in the signed authorization request.
     */
    class AuthRequestKeys {
        static final String userNameKey = "user_name";
        static final String sessionIdKey = "session_id";
        static final String timestampKey = "timestamp";
        static final String appIdKey = "app_id";
        static final String packageNameKey = "package_name";
        static final String packageHashKey = "package_hash";
        static final String signKey = "sign";
    }

}
