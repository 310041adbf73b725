// Stand-in for the Umeng one-key login SDK (not served by a registry): one-key login by the phone number of the SIM. No carrier
// service is reachable here, so the environment check and every token request fail (code 600011, no token)
// and nobody is signed in. The page settings are kept.
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMVerifyHelper {
    public static final String CODE_FAILED = "600011";
    private final UMTokenResultListener listener;
    private final Map<String, UMAuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private String authSdkInfo;
    private boolean loggerEnable;
    private UMAuthUIConfig uiConfig;
    private UMAuthUIControlClickListener clickListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    private static String failure(String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", CODE_FAILED);
            o.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    public void setAuthSDKInfo(String info) {
        this.authSdkInfo = info;
    }

    public void setLoggerEnable(boolean enable) {
        this.loggerEnable = enable;
    }

    /**
     * The failure reaches the listener before this call returns, unlike the Umeng SDK, whose
     * answer comes later, after its carrier request.
     */
    public void checkEnvAvailable(int type) {
        if (listener != null) {
            listener.onTokenFailed(failure("one-key login not available"));
        }
    }

    public void getLoginToken(Context context, int timeoutMs) {
        if (listener != null) {
            listener.onTokenFailed(failure("one-key login not available"));
        }
    }

    public void accelerateLoginPage(int timeoutMs, UMPreLoginResultListener preLoginListener) {
        if (preLoginListener != null) {
            preLoginListener.onTokenFailed("", failure("one-key login not available"));
        }
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        this.clickListener = listener;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        this.uiConfig = config;
    }

    public void addAuthRegistViewConfig(String id, UMAuthRegisterViewConfig config) {
        registerViews.put(id, config);
    }

    public void removeAuthRegisterViewConfig() {
        registerViews.clear();
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
