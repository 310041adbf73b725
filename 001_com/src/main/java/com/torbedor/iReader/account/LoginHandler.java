/*
 * Runs one account login or phone-verification request and reports its outcome through a
 * LoginAttemptCallback. login() marks this handler as the current request, records the type and
 * user name, and picks the endpoint. It then posts the map from buildParams over a new
 * HttpsChannel. buildParams collects the fields for each type, encrypts the phone number and code
 * for the phone-based types, and signs the core fields. It then appends business fields that the
 * signature does not cover. Replies for a handler that is no longer current are dropped. Other
 * replies go to parseLoginResponse, which hands the body to K12PlatformLogin or, for a phone
 * change or binding, updates the user directly.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.antifraud.AntiFraudManager;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.app.APP;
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

import org.json.JSONObject;

public class LoginHandler extends BaseAccountHandler {
    /**
     * Each event is checked with isValid first. A reply that arrives after a newer login() or
     * resetLastSyncTime() has started is ignored and never reaches the callback.
     */
    private OnHttpsEventListener mHttpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int msgType, Object msgObj) {
            // 0: 请求失败，5: 收到响应数据
            switch (msgType) {
                case 0:
                    if (!isValid())
                        return;
                    if (mCallback != null) {
                        // Failure is reported as RESULT_FAILED with whatever mMsg holds at that
                        // moment and no response text.
                        mCallback.onLoginResult(false, null, RESULT_FAILED, mMsg, null, false, false);
                    }
                    break;
                case 5:
                    if (!isValid())
                        return;
                    String resp = (String) msgObj;
                    parseLoginResponse(resp);
                    break;
            }
        }
    };
    /**
     * Replaced on each login(), so it holds only the latest channel.
     */
    private HttpsChannel mHttpsChannel;

    /**
     * Merged into params before signing, so these keys are signed and replace any built field with
     * the same name.
     */
    private Map<String, String> mExtraParams;
    /**
     * The last map built by login(), returned by getParams.
     */
    private Map<String, String> mParams;
    private LoginAttemptCallback mCallback;

    /**
     * Sent as loginSource, outside the signature, when it is not empty.
     */
    private String mLoginSource;
    private boolean mIsForget;
    private boolean mDisableCheck;

    public LoginHandler() {
    }

    /**
     * The meaning of username and password depends on the type. For the phone family they are the
     * phone number and code. For TorbedorId they are the user name and password, and for AuthCode
     * the user name and authorization code. For UMVerifyLogin, username is the access token and
     * password is not sent.
     */
    private Map<String, String> buildParams(LoginType loginType, String username, String password, String token) {
        Map<String, String> params = new ArrayMap<>();
        Map<String, String> bizParams = new ArrayMap<>();

        JSONObject pInfoJson = null;
        // Phone-based types send a pInfo block. A random key is encrypted with the RSA public key.
        // The JSON of phone and code is AES-encrypted with that key and Base64-encoded.
        if (loginType == LoginType.Phone || loginType == LoginType.Forget || loginType == LoginType.ChangePwd ||
                loginType == LoginType.NeedBindPhone || loginType == LoginType.NeedVerify ||
                loginType == LoginType.ChangePhoneNew || loginType == LoginType.BundPhone) {
            // 手机号码登录需要加密处理
            try {
                // nextInt(89999999) gives 0 to 89,999,998, so adding 10,000,000 yields 10,000,000
                // to 99,999,998, which is always eight digits.
                String desKey = String.valueOf(new SecureRandom().nextInt(89999999) + 10000000);
                String encryptedKey = RsaCipher.encrypt(desKey, "MIGfMA0GCSsYWKv2FZVRWAQCI5FDEMCLoRBIiDKKai2jk2umaLV3KNImPHTgQrSe1kXRGd2hG/aoZuuR5Z+gMzf70NsbiBZZrTUZReTgvkWyH2ILP04DE7t3u/kecCBtMikeoC2gOsg64KBMF9qYLZfylVW/wxmYZCTBmfv5nlh4glHUVe4VGeKh8eSnP43BrzOAvuS+Wi9ejReB2JZWHBYD");
                JSONObject rawPhoneInfo = new JSONObject();
                rawPhoneInfo.put(LoginParamKeys.KEY_PHONE, username);
                rawPhoneInfo.put(LoginParamKeys.KEY_PCODE, password);
                byte[] encryptData = AesCipher.encrypt(rawPhoneInfo.toString().getBytes("UTF-8"), desKey);
                String encodeData = BASE64.encode(encryptData);
                pInfoJson = new JSONObject();
                pInfoJson.put(LoginParamKeys.KEY_DES_KEY, encryptedKey);
                pInfoJson.put(LoginParamKeys.KEY_DATA, encodeData);
            } catch (Exception exception) {
                // 加密失败时不上报pInfo
            }
            // Runs even if building pInfo failed. From here on, username is the RSA-encrypted
            // phone number, and that is what the phone field below carries.
            username = RsaCipher.encrypt(username, "MIGfMA0GCSsYWKv2FZVRWAQCI5FDEMCLoRBIiDKKai2jk2umaLV3KNImPHTgQrSe1kXRGd2hG/aoZuuR5Z+gMzf70NsbiBZZrTUZReTgvkWyH2ILP04DE7t3u/kecCBtMikeoC2gOsg64KBMF9qYLZfylVW/wxmYZCTBmfv5nlh4glHUVe4VGeKh8eSnP43BrzOAvuS+Wi9ejReB2JZWHBYD");
        }
        // pInfo goes into bizParams, so it is added after signing and the sign does not cover it.
        if (pInfoJson!=null) {
            bizParams.put(LoginParamKeys.KEY_P_INFO, pInfoJson.toString());
        }
        switch (loginType) {
            case Phone:
                // 手机号码登录，校验验证码参数
                params.put(LoginParamKeys.KEY_PHONE, username);
                params.put(LoginParamKeys.KEY_CHANNEL_ID, Device.CHANNEL_ID);
                // 手机快捷登录版本号
                params.put(LoginParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(LoginParamKeys.KEY_DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(LoginParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
                // The current account's user name goes in bizParams, unsigned, beside the signed
                // phone fields.
                bizParams.put(LoginParamKeys.KEY_USER_NAME, Account.getInstance().getUserName());
                break;
            case TorbedorId:
                params.put(TorbedorIdParamKeys.KEY_USER_NAME, username);
                params.put(TorbedorIdParamKeys.KEY_PASSWORD, password);
                params.put(TorbedorIdParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
                params.put(TorbedorIdParamKeys.KEY_CHANNEL_ID, Device.CHANNEL_ID);
                params.put(TorbedorIdParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(TorbedorIdParamKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
                break;
            case AuthCode:
                params.put(AuthCodeParamKeys.KEY_USER_NAME, username);
                params.put(AuthCodeParamKeys.KEY_AUTH_CODE, password);
                params.put(AuthCodeParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
                params.put(AuthCodeParamKeys.KEY_CHANNEL_ID, Device.CHANNEL_ID);
                params.put(AuthCodeParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
                // AuthCode always sends refresh_mytoken as "0".
                params.put(AuthCodeParamKeys.KEY_REFRESH_MYTOKEN, "0");
                params.put(AuthCodeParamKeys.KEY_P1, Account.getInstance().getUserId());
                break;
            case Forget:
            case ChangePwd:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify:
            case ChangePhoneNew:
                // 校验验证码参数
                params.put(LoginParamKeys.KEY_PHONE, username);
                params.put(LoginParamKeys.KEY_CHANNEL_ID, Device.CHANNEL_ID);
                // 手机快捷登录版本号
                params.put(LoginParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(LoginParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
                params.put(LoginParamKeys.KEY_DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                // Binding and changing the phone also send the current account name and token as
                // signed fields.
                if (loginType == LoginType.BundPhone || loginType == LoginType.ChangePhoneNew) {
                    params.put(LoginParamKeys.KEY_USER_NAME, Account.getInstance().getAccountName());
                    params.put(LoginParamKeys.KEY_TOKEN, Account.getInstance().getToken());
                }
                break;
            // Only the channel, version, device and IMEI fields are signed here. The user name,
            // access token, newP4 and p1 travel unsigned in bizParams.
            case UMVerifyLogin:
                params.put(UmVerifyParamKeys.KEY_CHANNEL_ID, Device.CHANNEL_ID);
                params.put(UmVerifyParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(UmVerifyParamKeys.KEY_DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(UmVerifyParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
                bizParams.put(UmVerifyParamKeys.KEY_USER_NAME, Account.getInstance().getUserName());
                bizParams.put(UmVerifyParamKeys.KEY_ACCESS_TOKEN, username);
                bizParams.put(UmVerifyParamKeys.KEY_NEW_P4, "501656");
                bizParams.put(UmVerifyParamKeys.KEY_P1, Account.getInstance().getUserId());
                break;
            default:
                break;
        }
        // 添加额外参数
        if (mExtraParams != null && !mExtraParams.isEmpty()) {
            params.putAll(mExtraParams);
        }

        // Signing happens here. Anything added to params or bizParams after this line is sent but
        // not hashed, including smboxid, loginSource and utdId.
        signParams(params);

        // The box id is added only for these types, not for BundPhone or ChangePhoneNew. It is
        // added only when not empty, and it is URL-encoded.
        if (loginType == LoginType.Phone || loginType == LoginType.Forget || loginType == LoginType.ChangePwd ||
                loginType == LoginType.NeedBindPhone || loginType == LoginType.NeedVerify || loginType == LoginType.UMVerifyLogin) {
            // 手机号码登录,忘记密码，需要获取设备信息
            String smboxId = AntiFraudManager.getBoxId();
            if (!TextUtils.isEmpty(smboxId))
                bizParams.put("smboxid", DeviceInfor.urlEncode(smboxId));
        }

        if (!TextUtils.isEmpty(mLoginSource)) {
            // 登陆来源
            bizParams.put("loginSource", mLoginSource);
        }
        // 设备ID
        params.put("utdId", UTDevice.getUtdid(APP.getAppContext()));

        // bizParams are merged last, so they replace any same-named key already in params.
        if (!bizParams.isEmpty())
            params.putAll(bizParams);

        return params;
    }

    /**
     * Replaces the base parser entirely. The user-change check, the change callback and the
     * account saving in BaseAccountHandler.parseLoginResponse do not run on this path. Outcomes
     * are reported through mCallback when it is set.
     */
    @Override
    protected boolean parseLoginResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            mCode = json.getInt(ResponseKeys.KEY_CODE);
            mMsg = json.getString(ResponseKeys.KEY_MSG);
            // A non-zero code stops here with the raw response, code and msg. mPcodeSid,
            // mNewlyBind and mMergedFlag are not filled by this parser and keep whatever values
            // they had.
            if (mCode != 0) {
                if (mCallback != null) {
                    mCallback.onLoginResult(false, response, mCode, mMsg, mPcodeSid, mNewlyBind, mMergedFlag);
                }
                return false;
            }
            if (mLoginType != LoginType.ChangePhoneNew && mLoginType != LoginType.BundPhone) {
                // A missing body throws here, and the catch below reports it as a failure.
                JSONObject body = json.getJSONObject(ResponseKeys.KEY_BODY);
                K12PlatformLogin platformLogin = new K12PlatformLogin();
                platformLogin.setCallback(new LoginResultListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onFinish3(boolean b, int i, String s) {
                        if (mCallback != null) {
                            mCallback.onLoginResult(b, response, i, s, mPcodeSid, mNewlyBind, mMergedFlag);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        platformLogin.callback = null;
                        if (mCallback != null) {
                            mCallback.onLoginResult(false, response, mCode, mMsg, mPcodeSid, mNewlyBind, mMergedFlag);
                        }
                    }
                });
                platformLogin.onResponse(body);
                // The return value reflects only the handover of the body, not the platform
                // login's result.
                return true;
            } else if (mCallback != null) {
                JSONObject userInfo = json.optJSONObject("body");
                if (userInfo != null)
                    Account.getInstance().updateUserFromJson(userInfo.toString());
                mCallback.onLoginResult(true, response, mCode, mMsg, mPcodeSid, mNewlyBind, mMergedFlag);
            }
            return true;
        } catch (Throwable e) {
            if (mCallback != null) {
                mCallback.onLoginResult(false, response, mCode, mMsg, mPcodeSid, mNewlyBind, mMergedFlag);
            }
            LOG.e(e);
        }
        return false;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * 发起登录
     *
     * @param loginType 登录类型，详见{@link LoginType}
     * @param ukey      userName，电子邮箱或手机号码
     * @param pkey      pwd，帐号密码、验证码等
     */
    public void login(LoginType loginType, String ukey, String pkey, String token) {
        // Empty ukey or pkey returns with no request, no invalidate and no callback, so a request
        // already pending stays current.
        if (TextUtils.isEmpty(ukey) || TextUtils.isEmpty(pkey))
            return;

        // Done first, so replies to any earlier login on this or another handler are ignored.
        invalidate();

        String url = null;
        // Phone, Forget, ChangePwd, NeedBindPhone and NeedVerify share the K12 phone login
        // endpoint, with the box id appended. UMVerifyLogin also appends the box id. TorbedorId,
        // AuthCode, BundPhone and ChangePhoneNew use appendURLParamNoSign.
        switch (loginType) {
            case Phone:
                mUserName = ukey;
                mLoginType = LoginType.Phone;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case TorbedorId:
                mUserName = ukey;
                mLoginType = LoginType.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case AuthCode:
                // AuthCode leaves mUserName as it was.
                mLoginType = LoginType.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case Forget:
                mUserName = ukey;
                mIsForget = true;
                mLoginType = LoginType.Forget;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePwd:
                mUserName = ukey;
                mLoginType = LoginType.ChangePwd;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case BundPhone:
                mUserName = ukey;
                mLoginType = LoginType.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
                break;
            case NeedBindPhone:
                mUserName = ukey;
                // For this type, the bind token becomes the name that getCurrentUserName compares
                // against.
                mNeedBindToken = token;
                mLoginType = LoginType.NeedBindPhone;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                mUserName = ukey;
                mLoginType = LoginType.NeedVerify;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePhoneNew:
                mUserName = ukey;
                mLoginType = LoginType.ChangePhoneNew;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
                break;
            case UMVerifyLogin:
                mUserName = ukey;
                mLoginType = LoginType.UMVerifyLogin;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
                break;
        }

        // buildParams gets the raw ukey and pkey, and mLoginType has already been set by the
        // switch for the listed types.
        Map<String, String> params = buildParams(loginType, ukey, pkey, token);
        mParams = params;
        mHttpsChannel = new HttpsChannel(mHttpListener);
        if (mCallback != null) {
            // The loading state is shown before the post is sent.
            mCallback.showLoading();
        }
        mHttpsChannel.onPost(url, params);
    }

    /**
     * 设置登录回调
     *
     * @param callback {@link LoginAttemptCallback} instance.
     */
    public void setCallback(LoginAttemptCallback callback) {
        mCallback = callback;
    }

    public void setLoginSource(String loginSource) {
        mLoginSource = loginSource;
    }

    public void setDisableCheck(boolean disableCheck) {
        mDisableCheck = disableCheck;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.mExtraParams = extraParams;
    }

    /**
     * camelCase names for the phone-family and phone-change requests, plus the keys of the pInfo
     * block.
     */
    class LoginParamKeys {
        /**
         * 用户手机号码
         */
        static final String KEY_PHONE = "phone";

        /**
         * Key for the code or password inside the encrypted pInfo JSON.
         */
        static final String KEY_PCODE = "pCode";
        /**
         * 设备IMEI
         */
        static final String KEY_IMEI = "imei";

        /**
         * 设备型号
         */
        static final String KEY_DEVICE = "device";
        /**
         * 设备NEW P1
         */
        static final String KEY_P1 = "p1";

        /**
         * 上报的渠道
         */
        static final String KEY_CHANNEL_ID = "channelId";

        /**
         * 终端版本号
         */
        static final String KEY_VERSION_ID = "versionId";

        /**
         * 终端版本号
         */
        static final String KEY_VER = "ver";

        /**
         * 用户名
         */
        static final String KEY_USER_NAME = "userName";

        static final String KEY_IS_BIND_ME = "isBindMe";
        /**
         * 是否合并账号标识
         */
        static final String KEY_IS_MERGE_ME = "isMergeMe";

        static final String KEY_VERIFY_LOGIN = "verifyLogin";

        /**
         * The current account token, sent only for BundPhone and ChangePhoneNew.
         */
        static final String KEY_TOKEN = "token";

        /**
         * Keys of the pInfo block: the RSA-encrypted random key, the Base64 AES data, and the
         * block itself inside bizParams.
         */
        static final String KEY_DES_KEY = "DesKey";
        static final String KEY_DATA = "Data";
        static final String KEY_P_INFO = "pInfo";
    }

    /**
     * snake_case names for the TorbedorId password login request.
     */
    class TorbedorIdParamKeys {
        /**
         * 用户名
         */
        static final String KEY_USER_NAME = "user_name";

        /**
         * 用户密码
         */
        static final String KEY_PASSWORD = "password";

        /**
         * IMEI码
         */
        static final String KEY_IMEI = "imei";

        /**
         * 设备信息
         */
        static final String KEY_DEVICE = "device";

        /**
         * 上报的渠道
         */
        static final String KEY_CHANNEL_ID = "channel_id";

        /**
         * 终端版本号
         */
        static final String KEY_VERSION_ID = "version_id";

        /**
         * 终端版本号
         */
        static final String KEY_VER = "ver";

        /**
         * 是否合并账号标识
         */
        static final String KEY_IS_MERGEME = "is_mergeme";
    }

    /**
     * snake_case names for the AuthCode login request.
     */
    class AuthCodeParamKeys {
        /**
         * 用户名
         */
        static final String KEY_USER_NAME = "user_name";
        /**
         * 授权码
         */
        static final String KEY_AUTH_CODE = "auth_code";
        /**
         * IMEI码
         */
        static final String KEY_IMEI = "imei";

        /**
         * 设备信息
         */
        static final String KEY_DEVICE = "device";

        /**
         * 上报的渠道
         */
        static final String KEY_CHANNEL_ID = "channel_id";

        /**
         * 终端版本号
         */
        static final String KEY_VERSION_ID = "version_id";

        /**
         * 终端版本号
         */
        static final String KEY_VER = "ver";

        /**
         * 刷新自己的token
         */
        static final String KEY_REFRESH_MYTOKEN = "refresh_mytoken";

        /**
         * 是否合并账号标识
         */
        static final String KEY_IS_MERGEME = "is_mergeme";

        /**
         * 设备NEW P1
         */
        static final String KEY_P1 = "p1";
    }

    /**
     * UMVerifyLogin 登录参数
     */
    class UmVerifyParamKeys {
        /**
         * 上报的渠道
         */
        static final String KEY_CHANNEL_ID = "channelId";
        /**
         * 终端版本号
         */
        static final String KEY_VERSION_ID = "versionId";

        /**
         * 设备型号
         */
        static final String KEY_DEVICE = "device";
        /**
         * 设备NEW P1
         */
        static final String KEY_P1 = "p1";
        /**
         * 设备IMEI
         */
        static final String KEY_IMEI = "imei";

        /**
         * The current account's user name, sent unsigned.
         */
        static final String KEY_USER_NAME = "userName";

        /**
         * Carries the ukey passed to login for UMVerifyLogin.
         */
        static final String KEY_ACCESS_TOKEN = "accessToken";

        static final String KEY_NEW_P4 = "newP4";

    }

}
