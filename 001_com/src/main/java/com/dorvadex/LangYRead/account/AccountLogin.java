/*
 * Builds and sends one account request for the chosen login method, then turns the server's JSON
 * reply into a single result callback. The login method selects the endpoint URL and, through
 * buildParams, the request fields; phone-style methods send the phone number and code inside a
 * DES-encrypted block whose random key is RSA-encrypted. Replies come back through httpListener
 * into parseResponse, which either ends at once or hands the body to AccountInfoParser and reports
 * through its listener. Setters for the callback, extra parameters and login source must be called
 * before login, because login reads them while it builds and sends the request.
 */
package com.dorvadex.LangYRead.account;

import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.dorvadex.ddRead.util.SmBoxIdProvider;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DesUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtils;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.HttpRequest;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

public class AccountLogin extends BaseLogin {
    /**
     * Replaced by a new HttpRequest on every login call, so it holds only the most recent request.
     */
    private HttpRequest mRequest;
    private Map<String, String> mExtraParams;
    private boolean mIsForget;//忘记密码
    private boolean mKeepSession;
    private Map<String, String> mResultParams;
    private String mLoginSource;//登录来源
    /**
     * Every outcome goes through this callback: onLoginStart just before sending, then
     * onLoginResult with success or failure; while it is null, results are dropped.
     */
    private LoginCallback callback;

    public Map<String, String> getResultParams() {
        return mResultParams;
    }

    /**
     * Reads code and msg into the inherited result fields; a non-zero code, a missing field or any
     * throw reports failure and returns false, while a true return only means the reply was
     * accepted, not that the account parse succeeded.
     */
    @Override
    protected boolean parseResponse(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            this.resultCode = jo.getInt("code");
            this.resultMsg = jo.getString("msg");
            if (resultCode != 0) {
                if (callback != null) {
                    callback.onLoginResult(false, data, resultCode, resultMsg, extraData, extraFlag, extraFlag2);
                }
                return false;
            }
            //k12仅仅调用绑定接口，不需要请求用户信息接口，直接返回结果
            if (loginMethod == LoginMethod.ChangePhoneNew || loginMethod == LoginMethod.BundPhone) {
                // For these two methods, when a callback is set, the optional body is stored as
                // user info before success is reported, and the account-info parse below is
                // skipped.
                if (callback != null) {
                    JSONObject body = jo.optJSONObject("body");
                    if (body != null) {
                        AccountManager.getInstance().saveUserInfo(body.toString());
                    }
                    callback.onLoginResult(true, data, resultCode, resultMsg, extraData, extraFlag, extraFlag2);
                }
                return true;
            }
            // getJSONObject throws when body is absent, which lands in the catch and reports
            // failure with the code and msg already read.
            JSONObject body = jo.getJSONObject("body");
            final AccountInfoParser parser = new AccountInfoParser();
            // The final result comes from this listener, not from the return value; onResult
            // forwards the parser's own code and message rather than the login reply's.
            parser.setListener(new AccountInfoListener() {
                @Override
                public void onResult(boolean result, int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onLoginResult(result, data, errCode, errMsg, extraData, extraFlag, extraFlag2);
                    }
                }

                @Override
                public void onFailure() {
                    // Clears the parser's listener before reporting, so this failure is reported
                    // through this listener at most once.
                    parser.mListener = null;
                    if (callback != null) {
                        callback.onLoginResult(false, data, resultCode, resultMsg, extraData, extraFlag, extraFlag2);
                    }
                }

                @Override
                public void onComplete() {
                }
            });
            parser.parse(body);
            return true;
        } catch (Throwable e) {
            if (callback != null) {
                callback.onLoginResult(false, data, resultCode, resultMsg, extraData, extraFlag, extraFlag2);
            }
            LOG.e(e);
        }
        return false;
    }

    /**
     * Field names for password login, sent in snake_case, unlike the camelCase names of the phone
     * requests.
     */
    class PasswordParams {
        static final String userNameKey = "user_name";
        // 密码
        static final String passwordKey = "password";
        static final String imeiKey = "imei";
        static final String channelIdKey = "channel_id";
        static final String deviceKey = "device";
        static final String versionIdKey = "version_id";
        static final String verKey = "ver";
        static final String isMergeMeKey = "is_mergeme";
    }

    /**
     * Mixes plain request keys with the keys of the encrypted block: phone and pCode go inside the
     * DES payload, DesKey and Data are the fields of pInfo, and phone is also reused for the
     * RSA-encrypted top-level phone field.
     */
    class PhoneParams {
        // 手机号
        static final String phoneKey = "phone";
        static final String pCodeKey = "pCode";
        static final String imeiKey = "imei";
        static final String p1Key = "p1";
        static final String deviceKey = "device";
        static final String channelIdKey = "channelId";
        static final String versionIdKey = "versionId";
        static final String verKey = "ver";
        static final String verifyLoginKey = "verifyLogin";
        static final String isMergeMeKey = "isMergeMe";
        static final String userNameKey = "userName";
        static final String token = "token";
        static final String isBindMeKey = "isBindMe";
        static final String desKeyKey = "DesKey";
        static final String dataKey = "Data";
        static final String pInfoKey = "pInfo";
    }

    /**
     * Field names for auth-code login; refresh_mytoken is always sent as "0" by buildParams.
     */
    class AuthCodeParams {
        static final String userNameKey = "user_name";
        static final String authCodeKey = "auth_code";
        static final String imeiKey = "imei";
        static final String channelIdKey = "channel_id";
        static final String deviceKey = "device";
        static final String versionIdKey = "version_id";
        static final String verKey = "ver";
        static final String isMergeMeKey = "is_mergeme";
        static final String refreshTokenKey = "refresh_mytoken";
        static final String p1Key = "p1";
    }

    /**
     * Field names for the one-click verify login, where the account argument is sent as the access
     * token.
     */
    class UmVerifyParams {
        static final String userName = "userName";
        static final String accessToken = "accessToken";
        static final String newP4 = "newP4";
        static final String p1Key = "p1";
        static final String imei = "imei";
        static final String versionId = "versionId";
        static final String channelId = "channelId";
        static final String device = "device";
    }

    /**
     * Fills two maps: params for plain fields and body for fields merged last, so on a shared key
     * the body value replaces anything set earlier, including extra and common parameters.
     */
    private Map<String, String> buildParams(LoginMethod method, String account, String pwd, String bindAccount) {
        String param = account;
        Map<String, String> params = new ArrayMap<>();
        Map<String, String> body = new ArrayMap<>();
        JSONObject pInfo = null;
        // Only these seven methods get the encrypted pInfo block and an RSA-encrypted account; for
        // the other three, param stays the account as given.
        if (method == LoginMethod.Phone || method == LoginMethod.Forget
                || method == LoginMethod.ChangePwd || method == LoginMethod.NeedBindPhone || method == LoginMethod.NeedVerify
                || method == LoginMethod.ChangePhoneNew || method == LoginMethod.BundPhone) {
            try {
                // 随机8位DES密钥，经RSA加密后上传
                String desKey = String.valueOf(new SecureRandom().nextInt(89999999) + 10000000);
                String desKeyEncrypt = RsaUtils.encrypt(desKey, "MIGfMA0GCSsYWKv2FZVRWAQCI5FDEMCLoRBIiDKKai2jk2umaLV3KNImPHTgQrSe1kXRGd2hG/aoZuuR5Z+gMzf70NsbiBZZrTUZReTgvkWyH2ILP04DE7t3u/kecCBtMikeoC2gOsg64KBMF9qYLZfylVW/wxmYZCTBmfv5nlh4glHUVe4VGeKh8eSnP43BrzOAvuS+Wi9ejReB2JZWHBYD");
                JSONObject phoneInfo = new JSONObject();
                phoneInfo.put(PhoneParams.phoneKey, account);
                phoneInfo.put(PhoneParams.pCodeKey, pwd);
                // The phone and code JSON is DES-encrypted as UTF-8 bytes with the eight-digit
                // key, then Base64-encoded so it can travel as a string.
                String dataEncrypt = BASE64.encode(DesUtils.encrypt(phoneInfo.toString().getBytes("UTF-8"), desKey));
                pInfo = new JSONObject();
                pInfo.put(PhoneParams.desKeyKey, desKeyEncrypt);
                pInfo.put(PhoneParams.dataKey, dataEncrypt);
            } catch (Exception e) {
                // do nothing
            }
            // Runs outside the try, so a failure to encrypt here is not caught by the catch above
            // and leaves buildParams with an exception.
            param = RsaUtils.encrypt(account, "MIGfMA0GCSsYWKv2FZVRWAQCI5FDEMCLoRBIiDKKai2jk2umaLV3KNImPHTgQrSe1kXRGd2hG/aoZuuR5Z+gMzf70NsbiBZZrTUZReTgvkWyH2ILP04DE7t3u/kecCBtMikeoC2gOsg64KBMF9qYLZfylVW/wxmYZCTBmfv5nlh4glHUVe4VGeKh8eSnP43BrzOAvuS+Wi9ejReB2JZWHBYD");
        }
        // If the try failed before pInfo was created, no pInfo field is sent and the request
        // carries only the RSA-encrypted phone.
        if (pInfo != null) {
            body.put(PhoneParams.pInfoKey, pInfo.toString());
        }
        switch (method) {
            case Phone:
                params.put(PhoneParams.phoneKey, param);
                params.put(PhoneParams.channelIdKey, Device.channelId);
                params.put(PhoneParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(PhoneParams.deviceKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(PhoneParams.imeiKey, DeviceInfor.getIMEI());
                body.put(PhoneParams.userNameKey, AccountManager.getInstance().getUserName());
                break;
            // Password login sends both the account and the password as given, with neither of
            // them encrypted.
            case TorbedorId:
                params.put(PasswordParams.userNameKey, param);
                params.put(PasswordParams.passwordKey, pwd);
                params.put(PasswordParams.imeiKey, DeviceInfor.getIMEI());
                params.put(PasswordParams.channelIdKey, Device.channelId);
                params.put(PasswordParams.versionIdKey, Device.APP_UPDATE_VERSION);

                // The device model goes into this request without the urlEncode used by the other
                // methods.
                params.put(PasswordParams.deviceKey, DeviceInfor.mModelNumber);
                break;
            case AuthCode:
                params.put(AuthCodeParams.userNameKey, param);
                params.put(AuthCodeParams.authCodeKey, pwd);
                params.put(AuthCodeParams.imeiKey, DeviceInfor.getIMEI());
                params.put(AuthCodeParams.channelIdKey, Device.channelId);
                params.put(AuthCodeParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(AuthCodeParams.refreshTokenKey, "0");
                params.put(AuthCodeParams.p1Key, AccountManager.getInstance().getP1());
                break;
            case NeedBindPhone:
            case NeedVerify:
            case Forget:
            case ChangePwd:
            case ChangePhoneNew:
            // These six methods share one field set; bind and change-phone add the bind user name
            // and current token so the server can attach the number to the existing account.
            case BundPhone:
                params.put(PhoneParams.phoneKey, param);
                params.put(PhoneParams.channelIdKey, Device.channelId);
                params.put(PhoneParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(PhoneParams.imeiKey, DeviceInfor.getIMEI());
                params.put(PhoneParams.deviceKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                if (method == LoginMethod.BundPhone || method == LoginMethod.ChangePhoneNew) {
                    params.put(PhoneParams.userNameKey, AccountManager.getInstance().getUserNameForBind());
                    params.put(PhoneParams.token, AccountManager.getInstance().getToken());
                }
                break;
            // newP4 and p1 are put in body, so they are applied after the common parameters and
            // replace any same-named values.
            case UMVerifyLogin:
                body.put(UmVerifyParams.userName, AccountManager.getInstance().getUserName());
                body.put(UmVerifyParams.accessToken, param);
                body.put(UmVerifyParams.newP4, "501656");
                body.put(UmVerifyParams.p1Key, AccountManager.getInstance().getP1());
                params.put(UmVerifyParams.channelId, Device.channelId);
                params.put(UmVerifyParams.versionId, Device.APP_UPDATE_VERSION);
                params.put(UmVerifyParams.device, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(UmVerifyParams.imei, DeviceInfor.getIMEI());
                break;
        }
        // Extra parameters are applied before the common parameters and body, so either of those
        // can replace an extra value with the same key.
        if (mExtraParams != null && !mExtraParams.isEmpty()) {
            params.putAll(mExtraParams);
        }

        addCommonParams(params);
        // The smboxid field goes only to these six methods and only when a non-empty id is
        // available; ChangePhoneNew, BundPhone, password and auth-code login never carry it.
        if (method == LoginMethod.Phone || method == LoginMethod.Forget || method == LoginMethod.ChangePwd
                || method == LoginMethod.NeedBindPhone || method == LoginMethod.NeedVerify || method == LoginMethod.UMVerifyLogin) {
            String smBoxId = SmBoxIdProvider.getSmBoxId();
            if (!TextUtils.isEmpty(smBoxId)) {
                body.put("smboxid", DeviceInfor.urlEncode(smBoxId));
            }
        }
        if (!TextUtils.isEmpty(mLoginSource)) {
            body.put("loginSource", mLoginSource);
        }
        // utdId is put directly into params after the common parameters, so it replaces any utdId
        // they or the extra parameters set.
        params.put("utdId", UTDevice.getUtdid(APP.getAppContext()));
        if (!body.isEmpty()) {
            params.putAll(body);
        }

        return params;
    }

    /**
     * bindAccount is stored only for NeedBindPhone; every method needs a non-empty account and
     * pwd.
     */
    public void login(LoginMethod method, String account, String pwd, String bindAccount) {
        // An empty account or pwd returns without a callback, so the caller gets neither
        // onLoginStart nor a result.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return;
        }
        // Runs before the switch, so the fields it clears are set again for the new attempt before
        // anything reads them.
        reset();
        String url = null;
        switch (method) {
            case Phone:
                this.account = account;
                loginMethod = LoginMethod.Phone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case TorbedorId:
                this.account = account;
                loginMethod = LoginMethod.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case AuthCode:
                loginMethod = LoginMethod.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case Forget:
                this.account = account;
                mIsForget = true;
                loginMethod = LoginMethod.Forget;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePwd:
                this.account = account;
                loginMethod = LoginMethod.ChangePwd;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case BundPhone:
                this.account = account;
                loginMethod = LoginMethod.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
                break;
            case NeedBindPhone:
                this.account = account;
                this.loginVertifyBindMobile = bindAccount;
                loginMethod = LoginMethod.NeedBindPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                this.account = account;
                loginMethod = LoginMethod.NeedVerify;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePhoneNew:
                this.account = account;
                loginMethod = LoginMethod.ChangePhoneNew;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
                break;
            case UMVerifyLogin:
                this.account = account;
                loginMethod = LoginMethod.UMVerifyLogin;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
                break;
        }
        // The parameters are built after loginMethod is set and before sending, and the response
        // handler later uses loginMethod to choose its path.
        Map<String, String> param = buildParams(method, account, pwd, bindAccount);
        mRequest = new HttpRequest(httpListener);
        // onLoginStart fires before send, so the start callback comes before any result.
        if (callback != null) {
            callback.onLoginStart();
        }
        mRequest.send(url, param);
    }

    /**
     * Event 0 and event 5 are handled; other events are ignored, and both handled events are
     * dropped once the login is no longer attached.
     */
    private HttpEventListener httpListener = new HttpEventListener() {
        @Override
        public void onHttpEvent(int event, Object data) {
            switch (event) {
                case 0: // 连接失败
                    if (!isAttached()) {
                        return;
                    }
                    if (callback != null) {
                        // A connection failure reports code -1 with no data, together with
                        // whatever message resultMsg holds at that time.
                        callback.onLoginResult(false, null, -1, resultMsg, null, false, false);
                    }
                    break;
                case 5: // 收到数据
                    if (!isAttached()) {
                        return;
                    }
                    String json = (String) data;
                    parseResponse(json);
                    break;
            }
        }
    };

    /**
     * Read while the body is built, so it applies only to logins started after this call; an empty
     * source sends no loginSource field.
     */
    public void setLoginSource(String source) {
        this.mLoginSource = source;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void setKeepSession(boolean keepSession) {
        mKeepSession = keepSession;
    }

    /**
     * Stores the caller's map itself; its entries are applied to each later request and can be
     * replaced there by common or body fields with the same key.
     */
    public void setExtraParams(Map<String, String> params) {
        mExtraParams = params;
    }
}
