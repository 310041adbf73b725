/*
 * Shared base for account request handlers, made of three parts. Static helpers add a millisecond
 * timestamp and a sign to a request map in place. They differ in what they hash, which clock they
 * trust, and whether Security or the account's encryption makes the sign. A generation check lets
 * only the newest request act on its reply: invalidate() stamps a handler as current in
 * sLastSyncTime, and any later invalidate() or resetLastSyncTime() makes older handlers fail
 * isValid(). parseLoginResponse fills mCode and mMsg and, on success, checks the login type
 * against a user change before saving the account.
 */
package com.torbedor.iReader.account;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseAccountHandler implements LoginStateCallback {

    public static final int RESULT_FAILED = -1;
    public static final int RESULT_ACCOUNT_CHANGED = -2;
    public static final int RESULT_TIME_INVALID = -10;
    static final String KEY_TIMESTAMP = "timestamp";
    static final String KEY_SIGN = "sign";
    /**
     * This is the largest gap allowed between the device clock and the engine clock before the
     * engine time is used: 900000 ms, or 15 minutes.
     */
    static final long TIME_TOLERANCE_MS = 900000L;
    protected String mNeedBindToken = "";
    protected String mUserName;
    protected boolean mSkipSave;
    protected boolean mNewlyBind;
    protected boolean mMergedFlag;
    protected String mPcodeSid;
    protected UserInfo mLoginRecord;
    protected IAccountChangeCallback mAccountCallback;
    protected int mCode;
    protected String mMsg;
    protected LoginType mLoginType;

    /**
     * Generation stamp shared by all handlers and guarded by the class lock. A handler is current
     * while its own mSyncTime equals this value.
     */
    private static long sLastSyncTime;
    private long mSyncTime;

    public static final String TAG = "AccountHandler";

    /**
     * The URL's query parameters are hashed together with params, but only timestamp and sign are
     * added to params. Values in params win over query values with the same key, since putAll runs
     * after the query is parsed.
     */
    public static void signWithUrl(String url, Map<String, String> params) {
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        Map<String, String> allParams = parseUrlParams(url);
        allParams.putAll(params);

        params.put(KEY_SIGN, Security.hash(Util.getSortedParamStr(allParams)));
    }

    public static void signParams(Map<String, String> params) {
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // The timestamp is put in first so that the hash covers it.
        params.put(KEY_SIGN, Security.hash(Util.getSortedParamStr(params)));
    }

    public static void signWithServerTime(String url, Map<String, String> params) {
        long local = System.currentTimeMillis();
        long server = core.getTimeStamp();
        long minus = Math.abs(local - server);
        LOG.E("time_stamp" + TAG, "local = " + local + ", server = " + server + ", 求差minus = " + minus);
        LOG.E("time_stamp" + TAG, "local = " + DATE.getDateYMDHMS(local) + ", server = " + DATE.getDateYMDHMS(server));

        long timestamp;
        // Example: local 1,000,000 and server 2,000,000 give minus 1,000,000, which is above
        // 900,000, so the server time is used. A server value of 0 or less always falls back to
        // local time.
        if (server > 0 && minus > TIME_TOLERANCE_MS) {
            // 本地时间错误, 用引擎时间替换
            LOG.E("time_stamp" + TAG, "本地时间错误，使用引擎时间：server = " + server);
            timestamp = server;
            params.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        } else {
            LOG.E("time_stamp" + TAG, "本地时间正确，使用本地时间：server = " + local);
            timestamp = local;
            params.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        }
        Map<String, String> allParams = parseUrlParams(url);
        allParams.putAll(params);

        params.put(KEY_SIGN, Security.hash(Util.getSortedParamStr(allParams)));
    }

    /**
     * Makes the same clock choice as signWithServerTime, but hashes only params, with no URL
     * query.
     */
    public static void signWithServerTimeNoUrl(Map<String, String> params) {
        long local = System.currentTimeMillis();
        long server = core.getTimeStamp();
        long minus = Math.abs(local - server);
        LOG.E("time_stamp" + TAG, "local = " + local + ", server = " + server + ", 求差minus = " + minus);
        LOG.E("time_stamp" + TAG, "local = " + DATE.getDateYMDHMS(local) + ", server = " + DATE.getDateYMDHMS(server));

        long timestamp;
        if (server > 0 && minus > TIME_TOLERANCE_MS) {
            // 本地时间错误, 用引擎时间替换
            LOG.E("time_stamp" + TAG, "本地时间错误，使用引擎时间：server = " + server);
            timestamp = server;
            params.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        } else {
            LOG.E("time_stamp" + TAG, "本地时间正确，使用本地时间：server = " + local);
            timestamp = local;
            params.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        }

        params.put(KEY_SIGN, Security.hash(Util.getSortedParamStr(params)));
    }

    /**
     * 用于H5网页的签名
     *
     * @param params 签名参数
     * @return 签名
     */
    public static String buildH5Sign(Map<String, String> params) {
        // Null or empty input yields null instead of a sign, and so does an empty sorted string.
        if (params == null || params.isEmpty()) {
            return null;
        }
        String sortedParams = Util.getSortedParamStr(params);
        if (!TextUtils.isEmpty(sortedParams)) {
            return Security.hash2H5(sortedParams);
        }

        return null;
    }

    /**
     * Unlike signParams, the sign comes from the account's encryptText rather than Security.hash.
     */
    public static void signWithAccount(Map<String, String> params) {
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sortedParams = Util.getSortedParamStr(params);
        String signed = Account.getInstance().encryptText(sortedParams);
        params.put(KEY_SIGN, signed);
    }

    /**
     * Moves the shared stamp forward without updating any handler. Every handler invalidated
     * before this now fails isValid and ignores its pending reply.
     */
    public static void resetLastSyncTime() {
        synchronized (BaseAccountHandler.class) {
            sLastSyncTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Returns a new mutable map so callers can putAll into it. An empty URL or a URL without a
     * query gives an empty map, and null values are skipped. For a repeated key, getQueryParameter
     * keeps the first value.
     */
    private static Map<String, String> parseUrlParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }
        Uri uri = Uri.parse(url);
        Map<String, String> allParams = new HashMap<>();
        Set<String> keys = uri.getQueryParameterNames();
        if (keys == null || keys.isEmpty()) {
            return allParams;
        }
        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            if (value == null) {
                continue;
            }
            allParams.put(key, value);
        }
        return allParams;
    }

    /**
     * Nothing runs until the network warning has been confirmed. After that, an invalid user is
     * registered, or else a valid user without an eid fetches one, never both.
     */
    public static void checkAccountState() {
        if (!PrivacyDialogHelper.isNetWarnConfirmed()) {
            return;
        }

        if (!Account.getInstance().isUserValid()) {
            K12Registrar registrar = new K12Registrar();
            registrar.regist();
        } else if (!Account.getInstance().hasZyEid()) {
            ZyEidFetcher eidFetcher = new ZyEidFetcher();
            eidFetcher.fetch(Account.getInstance().getUserName());
        }
    }

    private String getCurrentUserName() {
        // During NeedBindPhone the name being compared is the pending bind token, not the stored
        // user name.
        return mLoginType == LoginType.NeedBindPhone ? mNeedBindToken : Account.getInstance().getUserName();
    }

    @Override
    public boolean isValid() {
        synchronized (BaseAccountHandler.class) {
            return sLastSyncTime == mSyncTime;
        }
    }

    /**
     * Called when a request starts: this handler becomes current and every earlier handler becomes
     * invalid.
     */
    @Override
    public void invalidate() {
        synchronized (BaseAccountHandler.class) {
            mSyncTime = SystemClock.uptimeMillis();
            sLastSyncTime = mSyncTime;
        }
    }

    /**
     * False for ChangePwd, BundPhone and NeedBindPhone. parseLoginResponse forbids these types to
     * change the user name and skips the change callback for them.
     */
    protected boolean isLoginTypeAllowed() {
        return mLoginType != LoginType.ChangePwd
                && mLoginType != LoginType.BundPhone
                && mLoginType != LoginType.NeedBindPhone;
    }

    protected boolean isUserChanged(String newUserName) {
        return !getCurrentUserName().equals(newUserName);
    }

    /**
     * 解析登陆接口响应数据
     *
     * @param response 登陆接口返回
     * @return result of login operation
     */
    protected boolean parseLoginResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // mCode and mMsg are set before the success check, so a caller can read the server's
            // code and message after a false return. A missing msg throws, and that also ends in
            // false.
            mCode = json.getInt(ResponseKeys.KEY_CODE);
            mMsg = json.getString(ResponseKeys.KEY_MSG);
            if (mCode == 0) {
                JSONObject body = json.getJSONObject(ResponseKeys.KEY_BODY);
                String name = body.getString(ResponseKeys.KEY_NAME);
                String regType = body.getString(ResponseKeys.KEY_REG_TYPE);
                String token = body.optString(ResponseKeys.KEY_TOKEN, "");
                String nick = body.optString(ResponseKeys.KEY_NICK, "");
                String avatar = body.optString(ResponseKeys.KEY_AVATAR, "");
                String zyeid = body.optString(ResponseKeys.KEY_ZYEID, "");
                // 解析下合并账号相关参数
                mPcodeSid = body.optString(ResponseKeys.KEY_PCODE_SID, null);
                mNewlyBind = body.optBoolean(ResponseKeys.KEY_IS_NEWLY_BIND, false);
                mMergedFlag = body.optBoolean(ResponseKeys.KEY_MERGED_FLAG, false);
                body.optString(ResponseKeys.KEY_PHONE, "");

                // 非绑定手记帐号，登录成功后不可更新用户名
                if (!isLoginTypeAllowed() && isUserChanged(name)) {
                    mCode = RESULT_ACCOUNT_CHANGED;
                    return false;
                }

                // For the other types, the callback may veto the switch from the current name to
                // the returned one. That returns false with mCode still 0.
                if (mAccountCallback != null && isLoginTypeAllowed()) {
                    if (!mAccountCallback.onBeforeAccountChange(Account.getInstance().getUserName(), name)) {
                        return false;
                    }
                }

                // Forget flows, and handlers with skip-save set, report success without changing
                // any stored account data.
                if (mLoginType != LoginType.Forget && !mSkipSave) {
                    // 更新本地帐号
                    Account.getInstance().updateAccountInfo(mLoginRecord, name, regType, nick, avatar, token);
                    Account.getInstance().setZyEid(zyeid);
                    // 更新上次登录信息
                    Account.getInstance().saveLastLogin(mUserName, mLoginType);
                    // 确保已注册
                    checkAccountState();
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        mAccountCallback = callback;
    }

    public void setSkipSave(boolean skipSave) {
        mSkipSave = skipSave;
    }

    /**
     * HTTP响应JSON中的Key
     */
    class ResponseKeys {
        /**
         * 返回码
         */
        static final String KEY_CODE = "code";

        /**
         * 返回码描述信息
         */
        static final String KEY_MSG = "msg";

        /**
         * 响应体
         */
        static final String KEY_BODY = "body";

        /**
         * 用户名
         */
        static final String KEY_NAME = "name";

        /**
         * 用户注册类型
         */
        static final String KEY_REG_TYPE = "reg_type";

        /**
         * 用户昵称
         */
        static final String KEY_NICK = "nick";

        /**
         * 用户头像
         */
        static final String KEY_AVATAR = "avatar";

        /**
         * 用户token
         */
        static final String KEY_TOKEN = "token";

        /**
         * 用户手机号
         */
        static final String KEY_NEW_PHONE = "newphone";

        /**
         * 合并账号标识
         */
        static final String KEY_PCODE_SID = "pcode_sid";

        /**
         * 是否新绑定
         */
        static final String KEY_IS_NEWLY_BIND = "is_newly_bind";

        /**
         * 合并标记
         */
        static final String KEY_MERGED_FLAG = "merged_flag";

        /**
         * Saved through setZyEid after a login that saves. An absent key stores an empty string.
         */
        static final String KEY_ZYEID = "zyeid";

        /**
         * 该用户手机号
         */
        static final String KEY_PHONE = "phone";
    }
}
