/*
 * Sends password change or reset requests to the account server and reports the outcome to a
 * single PwdChangeCallback. Each public request method builds a map of form fields, signs it,
 * creates a new HttpsChannel bound to httpListener, calls onStart on the callback if one is set,
 * and then posts the map to its own URL. The reply comes back through httpListener, which parses
 * the body on success or reports failure with code -1 on a network error. The callback must be set
 * before a request starts for it to receive onStart.
 */
package com.torbedor.iReader.account;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountPWDChanger extends BaseAccountHandler {

    /**
     * Names the three ways a password can be set; the request methods below take their own
     * arguments rather than a ChangeType value.
     */
    public enum ChangeType {
        /**
         * 通过手机验证码设置或重置密码
         */
        RestByPcodeSid,
        /**
         * 通过密码修改密码
         */
        ChangeByOldPwd,
        /**
         * 通过手机验证码修改密码
         */
        ChangeByPcode

    }

    /**
     * Form field names that the request methods put into the POST map.
     */
    class RequestKeys {
        static final String KEY_USER_NAME = "user_name";
        static final String KEY_OLD_PWD = "old_pwd";
        static final String KEY_NEW_PWD = "new_pwd";
        static final String KEY_PCODE_SID = "pcode_sid";
        static final String KEY_PASSWORD = "password";
        static final String KEY_SESSION_ID = "session_id";
        static final String KEY_DEVICE = "device";
        static final String KEY_VERSION_ID = "version_id";
        static final String KEY_CHANNEL_ID = "channel_id";
        static final String KEY_PHONE = "phone";
        static final String KEY_PCODE = "pcode";
    }

    class ResponseKeys {
        static final String KEY_CODE = "code";
        static final String KEY_MSG = "msg";
        static final String KEY_BODY = "body";
    }

    /**
     * Replaced by a new channel on each request, so only the most recent one is referenced here.
     */
    private HttpsChannel channel;
    private PwdChangeCallback listener;
    /**
     * Receives the HTTP events of every channel this class creates; message types other than 5 and
     * 0 are ignored.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int msgType, Object data) {
            switch (msgType) {
                // request succeeded, parse the response body
                case 5:
                    // Parsing decides success, and the callback then gets that result together
                    // with the current mCode and mMsg values.
                    boolean ret = parseLoginResponse((String) data);

                    if (listener != null) {
                        listener.onPwdChangeResult(ret, mCode, mMsg);
                    }

                    break;
                // network error
                case 0:
                    // A network failure is reported with code -1 instead of a server code.
                    if (listener != null) {
                        listener.onPwdChangeResult(false, -1, mMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only for 6 to 16 characters made of ASCII letters and digits with at least one
     * of each. For example "abc123" passes, while "abcdef" (no digit) and "ab12" (too short) fail.
     * On failure it shows the format error toast itself, so callers just return without notifying
     * the callback.
     */
    private boolean isPasswordValid(String password) {
        boolean isValidate = true;

        String match = "^(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,16}$";
        Pattern p = Pattern.compile(match);
        Matcher m = p.matcher(password);

        if (!m.matches()) {
            isValidate = false;
            APP.showToast(R.string.login_pwd_format_error);
        }
        return isValidate;
    }

    /**
     * 用户使用旧密码修改密码
     */
    public void changePwdByOldPwd(String oldPwd, String newPwd) {
        if (!isPasswordValid(newPwd)) {
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(RequestKeys.KEY_USER_NAME, Account.getInstance().getUserName());
        map.put(RequestKeys.KEY_OLD_PWD, oldPwd);
        map.put(RequestKeys.KEY_NEW_PWD, newPwd);
        map.put(RequestKeys.KEY_SESSION_ID, Account.getInstance().getDefaultValue());
        map.put(RequestKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        map.put(RequestKeys.KEY_VERSION_ID, Device.getVersionId());
        map.put(RequestKeys.KEY_CHANNEL_ID, Device.getChannelId());
        // Signed last, once the map holds every field.
        signParams(map);

        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_PWD), map);
    }

    /**
     * 通过手机验证码修改密码
     */
    public void changePwdByPcodeSid(String pcodeSid, String password) {
        if (!isPasswordValid(password)) {
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(RequestKeys.KEY_PCODE_SID, pcodeSid);
        map.put(RequestKeys.KEY_PASSWORD, password);
        map.put(RequestKeys.KEY_SESSION_ID, Account.getInstance().getDefaultValue());
        map.put(RequestKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        map.put(RequestKeys.KEY_VERSION_ID, Device.getVersionId());
        map.put(RequestKeys.KEY_CHANNEL_ID, Device.getChannelId());
        signParams(map);

        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_SID), map);
    }

    /**
     * 密码重置
     *
     * @param pcodeSid 验证码
     * @param password 设置的密码
     */
    public void resetPassword(String pcodeSid, String password) {

        // Only the code id and password are put here, without the session, device, version and
        // channel fields that the other two requests add.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(RequestKeys.KEY_PCODE_SID, pcodeSid);
        map.put(RequestKeys.KEY_PASSWORD, password);

        signParams(map);

        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PASSWORD_REST), map);
    }

    public void setPwdChangeCallback(PwdChangeCallback callback) {
        this.listener = callback;
    }
}
