/*
 * Runs third-party authorization and sends its result to the account server, either to sign in or
 * to bind to the current account. loginWithType starts the authorization activity with
 * payCallback; that callback hands the raw result to thirdAuthListener when authorType is
 * TYPE_SHARE and a listener is set, and otherwise routes it through onAuthorCallback. On a granted
 * authorization, loginByOAuth posts the platform uid and token and hands a successful body to
 * K12PlatformLogin, while bindByOAuth posts the same fields and reports to the BindCallback. Set
 * authorType, the callbacks, loginSource and from before starting, since the handlers read them
 * only when results arrive.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.AuthorBindUtil;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.PayCallback;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

import app.antifraud.AntiFraudManager;

/**
 * 第三方授权登录与账号绑定.
 */
public class ThirdPartyLoginManager {

    /**
     * Receives bind progress and results; only bindByOAuth calls it.
     */
    private BindCallback callback;

    /**
     * 第三方登录
     */
    public static final int TYPE_LOGIN = 0;

    /**
     * 账号绑定
     */
    public static final int TYPE_BIND = 1;

    /**
     * 授权结果直接交给外部回调
     */
    public static final int TYPE_SHARE = 2;

    /**
     * Read when a result arrives, not when authorization starts, so changing it mid-flow changes
     * where the result goes.
     */
    private int authorType = TYPE_LOGIN;

    private PayCallback thirdAuthListener;// TYPE_SHARE 时接收授权结果的回调

    /**
     * Passed to the authorization activity and receives every authorization result it delivers.
     */
    private PayCallback payCallback = new PayCallback() {

        @Override
        public void onPayResult(String channel, int state, AuthInfo authInfo, String rawMessage) {
            if (authorType == TYPE_SHARE && thirdAuthListener != null) {
                thirdAuthListener.onPayResult(channel, state, authInfo, rawMessage);
            } else {
                onAuthorCallback(channel, state, authInfo, rawMessage);
            }
        }
    };

    /**
     * Sent as "loginSource" only when non-empty.
     */
    private String loginSource;// 登录来源

    /**
     * Reported as source_detail in login tracking events.
     */
    private String from;

    private K12PlatformLogin platformLogin;

    public ThirdPartyLoginManager(K12PlatformLogin platformLogin) {
        this.platformLogin = platformLogin;
    }

    /**
     * Maps the keys "qq", "weixin" and "tiktok" to a display title for tracking; any other key, or
     * an empty one, gives null.
     */
    private String getAuthorTypeTitle(String authorType) {
        if (TextUtils.isEmpty(authorType))
            return null;
        String authorTypeName = null;
        switch (authorType) {
            case "qq":
                authorTypeName = "QQ登录";
                break;
            case "weixin":
                authorTypeName = "微信登录";
                break;
            case "tiktok":
                authorTypeName = "抖音登录";
                break;
            default:
                break;
        }
        return authorTypeName;
    }

    /**
     * Login and bind build the same body. The first eight fields are signed; userName, authMode,
     * loginSource, utdId and smboxid are put after signParams has run.
     */
    private ArrayMap<String, String> buildAuthParams(boolean bLogin, String authorType,
                                                     String accessToken, String accessSecret) {
        ArrayMap<String, String> loginBody = new ArrayMap<>();
        final String pkgName = APP.getPackageName();
        // The model number is sent URL-encoded, as is smboxid further down.
        String encodeDevice = DeviceInfor.urlEncode(DeviceInfor.mModelNumber);
        String imei = DeviceInfor.getIMEI();

        loginBody.put("pkgName", pkgName);
        loginBody.put("platform", authorType);
        loginBody.put("uid", accessToken);
        loginBody.put("authToken", accessSecret);
        loginBody.put("channelId", Device.CHANNEL_ID);
        loginBody.put("versionId", Device.APP_UPDATE_VERSION);
        loginBody.put("device", encodeDevice);
        loginBody.put("imei", imei);
        BaseAccountHandler.signParams(loginBody);

        loginBody.put("userName", Account.getInstance().getUserName());
        loginBody.put("authMode", "token");

        if (!TextUtils.isEmpty(loginSource)) {
            loginBody.put("loginSource", loginSource);
        }

        String utdId = UTDevice.getUtdid(APP.getAppContext());
        loginBody.put("utdId", utdId);
        String smBoxId = AntiFraudManager.getBoxId();
        if (!TextUtils.isEmpty(smBoxId)) {
            loginBody.put("smboxid", DeviceInfor.urlEncode(smBoxId));
        }
        return loginBody;
    }


    /**
     * For "weibo" with a platformLogin set, the platform login is told of success directly and no
     * server request is made; otherwise returns false so the normal server login runs.
     */
    private boolean handleWeiboAuthor(String authorType) {
        if ("weibo".equals(authorType)) {
            if (platformLogin != null) {
                platformLogin.notifyLoginSuccess();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a popup_Toast tracking event with source, platform title, result and message; JSON
     * errors are swallowed so tracking cannot stop the login flow.
     */
    private void reportLoginEvent(String type, String msg, boolean isSuccess){
        try {
            JSONObject param = new JSONObject();
            param.put("source_detail",from);
            param.put("block","toast");
            param.put("content",getAuthorTypeTitle(type));
            param.put("result",isSuccess?"success":"fail");
            param.put("err_msg",msg);
            SensorsDataHelper.trackEvent("popup_Toast",param);
            // The event is logged only in debuggable builds.
            if(PluginRely.isDebuggable()){
                LOG.D("login_event","loginAuthorFailEvent: "+ param.toString());
            }
        } catch (Exception e) {
        }
    }
    //授权结果(登录 或者 绑定)
    private void onAuthorCallback(String channel, int state, AuthInfo authInfo,
                                  String rawMessage) {
        // State 3 reports a failed sign-in, 2 recycles the share instance and records a
        // cancel-authorization event, 1 forwards the uid and token to the server; other states are
        // ignored.
        switch (state) {
            case 3: {
                if (authorType == TYPE_LOGIN) { //登录才打点
                    reportLoginEvent(channel,rawMessage,false);
                }
                // the platform login's listener learns the sign-in failed
                if (platformLogin != null && platformLogin.callback != null) {
                    platformLogin.callback.onFinish3(false, -1, rawMessage);
                }
                break;
            }
            case 2: {
                Share.getInstance().recycle();
                if (authorType == TYPE_LOGIN) { //登录才打点
                    reportLoginEvent(channel,"取消授权",false);
                }
                break;
            }
            case 1: {
                // authInfo is read only in this branch, and expires is only logged. In TYPE_SHARE
                // mode this branch is reached only when no thirdAuthListener is set, and then
                // neither server call runs.
                String id = authInfo.uid;
                String accessToken = authInfo.accessToken;
                String expires = String.valueOf(authInfo.expires);
                if (authorType == TYPE_LOGIN) {
                    loginByOAuth(channel, id, accessToken);
                } else if (authorType == TYPE_BIND) {
                    bindByOAuth(channel, id, accessToken);
                }
                LOG.I("Author", "AuthorCallbackBundler authorType:" + channel + " uid:" + id
                        + " expires:" + expires);
                break;
            }
        }
    }

    /**
     * Signals onLoading, posts the auth fields to the bind URL and ends with one onResult: code 0
     * in the server JSON is success with its msg; a network error passes the error data's text,
     * and unparsable JSON passes false with an empty message.
     */
    public void bindByOAuth(final String authorType, String id, String accessToken) {
        if (callback != null) {
            callback.onLoading();
        }
        final ArrayMap<String, String> loginBody = buildAuthParams(false, authorType, id, accessToken);
        OnHttpsEventListener httpsListener = new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case AbsHttpsChannel.EVENT_ON_ERROR: {
                        LOG.E("AuthorCallbackBundler ", "bindByOAuth AuthorCallbackBundler EVENT_ON_ERROR data:"
                                + data.toString());
                        if (callback != null) {
                            callback.onResult(false, data.toString());
                        }
                    }
                    break;
                    case AbsHttpsChannel.EVENT_ON_FINISH_STRING: {
                        LOG.E("AuthorCallbackBundler ", "bindByOAuth AuthorCallbackBundler EVENT_ON_FINISH_STRING data:"
                                + data.toString());
                        try {
                            String jsonStr = (String) data;
                            JSONObject json = new JSONObject(jsonStr);

                            // A missing code defaults to -1, so a response without one counts as a
                            // failed bind.
                            int code = json.optInt("code", -1);
                            String msg = json.optString("msg", "");

                            if (callback != null) {
                                callback.onResult(code == 0, msg);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onResult(false, "");
                            }
                            LOG.e(e);
                        }
                    }
                        break;
                }
            }
        };
        HttpsChannel loginTask = new HttpsChannel(httpsListener);
        String url = URL.URL_ACCOUNT_BINDBYOAUTH;
        // Bind uses appendURLParamNoSign, while login uses appendURLParamAndBoxID.
        String finalUrl = URL.appendURLParamNoSign(url);
        loginTask.onPost(finalUrl, loginBody);
    }

    /**
     * On success the body goes to platformLogin; on failure the msg is only toasted and logged,
     * and no BindCallback is notified.
     */
    public void loginByOAuth(final String authorType, String id, String accessToken) {
        // The "weibo" key is settled locally, with no request and no tracking event.
        if (handleWeiboAuthor(authorType)) {
            return;
        }
        final ArrayMap<String, String> loginBody = buildAuthParams(true, authorType, id, accessToken);
        OnHttpsEventListener httpsListener = new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case AbsHttpsChannel.EVENT_ON_ERROR: {
                        // ThirdPartyLoginManager.this is needed because the authorType parameter,
                        // which holds the platform key, shadows the int field.
                        if (ThirdPartyLoginManager.this.authorType == TYPE_LOGIN) { //登录才打点
                            reportLoginEvent(authorType,"EVENT_ON_ERROR",false);
                        }
                        LOG.E("AuthorCallbackBundler ", "get AuthorCallbackBundler EVENT_ON_ERROR data:"
                                + data.toString());
                    }
                    break;
                    case AbsHttpsChannel.EVENT_ON_FINISH_STRING: {
                        LOG.E("AuthorCallbackBundler ", "get AuthorCallbackBundler EVENT_ON_FINISH_STRING data:"
                                + data.toString());
                        try {
                            String jsonStr = (String) data;
                            JSONObject json = new JSONObject(jsonStr);

                            int code = json.optInt("code", -1);
                            String msg = json.optString("msg");
                            // Code 0 with a missing body throws and is tracked as a parse failure
                            // rather than passed to platformLogin.
                            if (code == 0) {
                                JSONObject body = json.getJSONObject("body");
                                if (platformLogin != null) {
                                    platformLogin.onResponse(body);
                                }
                            } else {
                                // A non-zero code only shows the server msg as a toast; no
                                // listener is called.
                                APP.showToast(msg);
                                if (ThirdPartyLoginManager.this.authorType == TYPE_LOGIN) { //登录才打点
                                    reportLoginEvent(authorType,msg,false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ThirdPartyLoginManager.this.authorType == TYPE_LOGIN) { //登录才打点
                                reportLoginEvent(authorType,"解析异常",false);
                            }
                        }
                    }
                        break;
                }
            }
        };
        HttpsChannel loginTask = new HttpsChannel(httpsListener);
        String url = URL.URL_ACCOUNT_LOGINBYOAUTH;
        String finalUrl = URL.appendURLParamAndBoxID(url);
        loginTask.onPost(finalUrl, loginBody);
    }

    /**
     * Choose TYPE_LOGIN, TYPE_BIND or TYPE_SHARE before starting; the default is TYPE_LOGIN.
     */
    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    public void setCallback(BindCallback callback) {
        this.callback = callback;
    }

    /**
     * Used only while authorType is TYPE_SHARE; it then receives every raw result and
     * onAuthorCallback is bypassed.
     */
    public void setThirdAuthorListener(PayCallback callback) {
        this.thirdAuthListener = callback;
    }

    public void setLoginSource(String source) {
        loginSource = source;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Starts authorization with an empty token.
     */
    public void login(Context context, String authorType) {
        loginWithType(context, "", authorType);
    }

    public void loginWithType(final Context context, String token, String authorType) {
        // Only the "alipay" key, matched in any case, sets the pending tag before the activity
        // starts.
        if ("alipay".equalsIgnoreCase(authorType)) {
        AuthorBindUtil.initPendingTag();
        }
        ThirdAuthHelper.startAuthActivity(context, token, authorType, payCallback);
    }

}
