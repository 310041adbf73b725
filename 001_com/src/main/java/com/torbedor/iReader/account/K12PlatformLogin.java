/*
 * Signs a user in with a third-party platform token. loginWithParams wraps the platform fields in
 * a JSON payload and AES-encrypts it with a random 8-digit key, which is itself RSA-encrypted. It
 * then adds device and account parameters, signs them and posts them over HTTPS. The reply is
 * parsed by the inherited parseLoginResponse and reported to the LoginResultListener together with
 * mCode and mMsg. onResponse instead takes an already parsed JSON object and runs
 * handleLoginResponse, which checks account switching and saves the account. setNick, setAvatar
 * and setMergeMe affect a request only if called before login.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.AesCipher;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaCipher;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import app.welfare.ThirdWelfareManager;

public class K12PlatformLogin extends BaseAccountHandler {

    private HttpsChannel channel;
    /**
     * Receives onLoading, onDismiss and onFinish3; each notification is skipped while this is
     * null.
     */
    public LoginResultListener callback;

    private String nick;
    private String avatar;
    /**
     * When true, the request also carries is_mergeme=1.
     */
    private boolean mergeMe;

    /**
     * Key names used inside the encrypted platform payload, plus DesKey and Data for the outer
     * JSON that carries it.
     */
    class PlatformRequestKeys {
        static final String desKeyKey = "DesKey";
        static final String dataKey = "Data";
        static final String uidKey = "uid";
        static final String pkgNameKey = "pkg_name";
        static final String platformKey = "platform";
        static final String authModeKey = "auth_mode";
        static final String authTokenKey = "auth_token";
        static final String expiresInKey = "expires_in";
        static final String refreshTokenKey = "refresh_token";
        static final String refreshExpiresInKey = "refresh_expires_in";
        static final String nickKey = "nick";
        static final String avatarKey = "avatar";
    }

    /**
     * Form parameter names of the POST body.
     */
    class BindRequestKeys {
        static final String bindInfoKey = "bindinfo";
        static final String imeiKey = "imei";
        static final String deviceKey = "device";
        static final String channelIdKey = "channel_id";
        static final String versionIdKey = "version_id";
        static final String verKey = "ver";
        static final String userNameKey = "user_name";
        static final String isBindMeKey = "is_bindme";
        static final String isMergeMeKey = "is_mergeme";
    }

    /**
     * Drops a reply with onDismiss whenever isValid() is false. Event 0 is reported as a failure
     * with code -1 and an empty message, and event 5 carries the reply text.
     */
    private OnHttpsEventListener listener = new OnHttpsEventListener() {

        @Override
        public void onHttpEvent(int what, Object msg) {
            switch (what) {
                case 0:
                    LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                    if (!isValid()) {
                        if (callback != null) {
                            callback.onDismiss();
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onFinish3(false, -1, "");
                    }
                    break;
                case 5:
                    if (!isValid()) {
                        if (callback != null) {
                            callback.onDismiss();
                        }
                        return;
                    }
                    boolean ret = parseLoginResponse((String) msg);
                    LOG.I("LOG", "Ret:" + ret + " mErrorno:" + mCode);
                    if (callback != null) {
                        callback.onFinish3(ret, mCode, mMsg);
                    }
                    break;
            }
        }

    };


    /**
     * Returns the signed POST parameters, or null if any step throws.
     */
    private Map<String, String> buildRequestParams(String platform, int authMode, String uid,
                                                   String authToken, String expiresIn,
                                                   String refreshToken, String refreshExpiresIn) {
        Map<String, String> params = new ArrayMap<>();
        try {

            Random random = new SecureRandom();

            JSONObject platJson = new JSONObject();
            platJson.put(PlatformRequestKeys.pkgNameKey, DeviceInfor.getApkPackageName());
            platJson.put(PlatformRequestKeys.platformKey, platform);
            platJson.put(PlatformRequestKeys.authModeKey, authMode);
            platJson.put(PlatformRequestKeys.uidKey, uid);
            platJson.put(PlatformRequestKeys.authTokenKey, authToken);
            platJson.put(PlatformRequestKeys.expiresInKey, expiresIn);
            // Nick, avatar and the refresh fields are added only when non-empty, so a plain login
            // sends no refresh fields.
            if (!TextUtils.isEmpty(nick)) {
                platJson.put(PlatformRequestKeys.nickKey, nick);
            }
            if (!TextUtils.isEmpty(avatar)) {
                platJson.put(PlatformRequestKeys.avatarKey, avatar);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                platJson.put(PlatformRequestKeys.refreshTokenKey, refreshToken);
            }
            if (!TextUtils.isEmpty(refreshExpiresIn)) {
                platJson.put(PlatformRequestKeys.refreshExpiresInKey, refreshExpiresIn);
            }
            String plain = platJson.toString();

            // nextInt(89999999) yields 0 to 89,999,998, so adding 10,000,000 gives a key between
            // 10,000,000 and 99,999,998, always eight digits.
            String desKey = String.valueOf(random.nextInt(89999999) + 10000000); // 8位
            String orgPubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";
            // The same key string is RSA-encrypted for transport and used directly as the AES key
            // for the payload.
            String desKey64 = RsaCipher.encrypt(desKey, orgPubKey);
            byte[] encData = AesCipher.encrypt(plain.getBytes("UTF-8"), desKey);

            JSONObject bindJson = new JSONObject();
            // bindinfo holds only the RSA-encrypted key and the Base64 text of the AES ciphertext.
            bindJson.put(PlatformRequestKeys.desKeyKey, desKey64);
            bindJson.put(PlatformRequestKeys.dataKey, BASE64.encode(encData));

            // The outer parameters add device data and the current account's user name; is_bindme
            // is always "1".
            params.put(BindRequestKeys.bindInfoKey, bindJson.toString());
            params.put(BindRequestKeys.imeiKey, DeviceInfor.getIMEI());
            params.put(BindRequestKeys.verKey, "1.0");
            params.put(BindRequestKeys.channelIdKey, Device.channelId);
            params.put(BindRequestKeys.versionIdKey, Device.APP_UPDATE_VERSION);
            params.put(BindRequestKeys.deviceKey, DeviceInfor.mModelNumber);
            params.put(BindRequestKeys.userNameKey, Account.getInstance().getUserName());
            params.put(BindRequestKeys.isBindMeKey, "1");
            if (mergeMe){
                params.put(BindRequestKeys.isMergeMeKey, "1");
            }
            // Signing is done on the parameters here; the URL in loginWithParams is built with
            // appendURLParamNoSign.
            signParams(params);
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies a login reply. Returns false on any exception, when the account callback refuses the
     * switch, or, with mCode -2, when the login type forbids a different user.
     */
    private boolean handleLoginResponse(JSONObject jObj) {

        try {
            String userName = jObj.optString("userName");
            String token = jObj.optString("token");
            String zyEid = jObj.optString("zyeId");
            String regType = jObj.optString("regType");

            // The whole reply goes to ThirdWelfareManager before the account checks, so this
            // happens even if the login is then rejected.
            ThirdWelfareManager.saveSignUser(jObj);

            UserInfo user = new UserInfo();
            String usrMsg = jObj.optString("usrMsg");
            UserInfo.parse(usrMsg, user);
            // The reply's token is stored on the parsed user as ken.
            user.ken = token;

            //如果禁止用户切换，或者存在账号时,判断账号
            if (!isLoginTypeAllowed() && isUserChanged(userName)) {
                mCode = -2;
                return false;
            }
            //有可能在交互界面弹出，确认用户是否同意切换账号
            if (mAccountCallback != null && isLoginTypeAllowed() && !mAccountCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                return false;
            }
            // 非忘记密码时，保存登录信息
            if (mLoginType != LoginType.Forget && !mSkipSave) {
                Account.getInstance().updateAccountInfo(user, userName, regType, user.nickName, user.avatarUrl, "");
                Account.getInstance().setZyEid(zyEid);
                Account.getInstance().saveLastLogin(mUserName, mLoginType);
                checkAccountState();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setNick(String nick) {
        this.nick = nick;
    }


    /**
     * Same as loginWithParams, without the refresh-token fields.
     */
    public void login(String platform, int authMode, String uid, String authToken, String expiresIn) {
        loginWithParams(platform, authMode, uid, authToken, expiresIn, null, null);
    }

    public void loginWithParams(String platform, int authMode, String uid, String authToken,
                                String expiresIn, String refreshToken, String refreshExpiresIn) {
        // A missing platform, uid or token dismisses the callback, and no request is sent.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(authToken)) {
            if (callback != null) {
                callback.onDismiss();
            }
            return;
        }

        // Runs before the new channel is built; replies are later checked with isValid() before
        // use.
        invalidate();
        Map<String, String> params = buildRequestParams(platform, authMode, uid, authToken, expiresIn, refreshToken, refreshExpiresIn);
        channel = new HttpsChannel(listener);
        if (callback != null) {
            // onLoading is sent before the post is started.
            callback.onLoading();
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PLATFORM_LOGIN);
        channel.onPost(url, params);
    }

    /**
     * Handles a reply obtained elsewhere; null dismisses the callback instead of reporting a
     * failure.
     */
    public void onResponse(JSONObject jObj) {
        if (jObj == null) {
            if (callback != null) {
                callback.onDismiss();
            }
            return;
        }
        boolean ret = handleLoginResponse(jObj);
        if (callback != null) {
            callback.onFinish3(ret, mCode, mMsg);
        }
    }

    /**
     * Reports success with the current mCode and mMsg without making any request.
     */
    public void notifyLoginSuccess() {
        if (callback != null) {
            callback.onFinish3(true, mCode, mMsg);
        }
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCallback(LoginResultListener callback) {
        this.callback = callback;
    }

    public void setMergeMe(boolean mergeMe){
        this.mergeMe = mergeMe;
    }
}
