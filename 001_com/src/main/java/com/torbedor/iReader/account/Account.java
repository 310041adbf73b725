/*
 * Holds one process-wide user record and copies it to three stores: SPHelper preference keys, a
 * CRC-checked backup file in the backup directory, and a separate JSON backup of the last login.
 * login first restores the saved token package, then loadUser tries preferences, the backup file
 * and older legacy files in turn, and falls back to a guest record keyed by the device id. Every
 * update path changes mUserInfo, rebuilds the cached URL query string, persists, and wraps
 * user-name changes in AccountNotifier before and after calls. Token packages are
 * RSA/AES-decrypted and checked against a device list before they are kept.
 */
package com.torbedor.iReader.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.app.net.api.HttpKt;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppPreferenceHelper;
import com.torbedor.iReader.app.AppSessionHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.tools.AesCipher;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.RsaCipher;
import com.torbedor.iReader.tools.RsaUtils;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance is the only way to obtain the shared instance that
 * all record state lives in.
 */
public class Account {
    private static final String APP_KEY = "YOUR_APP_KEY";
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";

    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Bit tested against the decrypted package's flag in handleTokenResponse; when set, the
     * device-list check is skipped.
     */
    private static final int DEFAULT_FLAG = 1;
    private static final long TIMEOUT_MS = 120 * 1000L;

    private static final String BACKUP_DB_NAME = "ireader2.db"; // 备份数据库名
    private static final String LG_DB_NAME = "ireaderlg.db"; // 登录备份数据库名
    private static Account sAccount;
    /**
     * Replaced with a fresh list each time a token package decrypts; filled from its device_list
     * array.
     */
    private ArrayList<String> mDeviceList;
    private UserInfo mUserInfo = new UserInfo();
    /**
     * Query fragment cached by buildUrlParams; it is null until the first rebuild from login,
     * setZyEid or an update method.
     */
    private String mUrlParams;
    /**
     * Lets only the first login call record its result in mIsLoginSuccess; later calls leave that
     * flag as it is.
     */
    private boolean mFirstLoadLogin = true;
    /**
     * Starts true, so isLoginSuccessful reports true before login has ever run.
     */
    private boolean mIsLoginSuccess = true;
    private UserInfoListener userInfoListener;

    private Account() {

    }

    /**
     * 用户信息请求结果回调
     */
    public interface AccountCallback {
        /**
         * requestUserInfo calls this once after a code-200 body has been applied to the record.
         */
        void onSuccess();
        /**
         * requestUserInfo calls this on a transport failure event, a non-200 code or a body that
         * fails to parse as JSON.
         */
        void onFailure();
    }

    /**
     * Returns true only when one of the three sources yields a valid record, and each hit writes
     * the record back to the stores it did not come from, so the next launch finds it in
     * preferences. The same UserInfo is passed to every loader, so fields set by a source that
     * failed, such as ken from preferences, remain unless a later loader overwrites them. On a
     * full miss a guest record is still installed and persisted, and the method returns false.
     */
    private boolean loadUser(Context context) {
        UserInfo info = new UserInfo();
        loadFromPreferences(context, info);
        if (info.isValid()) {
            mUserInfo = info;
            // The URL fragment must be rebuilt after mUserInfo is replaced, or requests would keep
            // the previous user's parameters.
            buildUrlParams();
            saveBackupFile(info);
            return true;
        }
        // 从备份文件加载
        loadFromBackupFile(context, info);
        if (info.isValid()) {
            mUserInfo = info;
            buildUrlParams();
            saveToPreferences(info);
            return true;
        }
        // 从过期的旧版本加载
        loadFromExpireVersionFile(context, info);
        if (info.isValid()) {
            mUserInfo = info;
            buildUrlParams();
            saveToPreferences(info);
            saveBackupFile(info);
            return true;
        }
        // 什么都没有时，初始化数据
        if (StringUtil.isEmpty(info.userId)) {
            // 游客时用设备号替代
            info.userId = getDeviceId(context);
            // getDeviceId already falls back to the same constant, so this branch matters only
            // when the encoded device id comes back empty.
            if (TextUtils.isEmpty(info.userId)) {
                info.userId = "ffffffffffffffffffffffff";
            }
        }
        if (StringUtil.isEmpty(info.userName)) {
            // 游客时用空
            info.userName = "";
        }
        // Guest record: saved everywhere so the same guest identity is loaded next time.
        mUserInfo = info;
        buildUrlParams();
        saveToPreferences(info);
        saveBackupFile(info);
        return false;
    }

    /**
     * 从过期的旧版本文件加载登录信息
     */
    private void loadFromExpireVersionFile(Context context, UserInfo info) {
        String oldBackupFile = PATH.getBackupDir() + "-1563768418.db";
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                "IREADER_USER_REQ_INFOR", APP.getPreferenceMode());
        info.userName = preferences.getString("USER_NAME", ""); // 旧账号
        info.userType = preferences.getString("USER_TYPE", "");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        info.userId = getDeviceId(context);
        if (info.isValid()) {
            return;
        }
        String id_file = StorageUtil.getRootPath() + "RMS/iReader_id.rms"; // id文件
        // Only an empty device id triggers reading the 18-byte id file; bytes 4 through 17 (14
        // bytes) are taken as the id and the first 4 are skipped.
        if (info.userId.length() == 0 && FILE.getSize(id_file) == 18) {
            byte[] buf = new byte[18];
            if (FILE.readData(id_file, 0,  18, buf, 0)) { // 有id文件就读取，以便与原来版本兼容
                try {
                    info.userId = new String(buf, 4, 14, "UTF-8"); // 发现了原有的id
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The legacy backup file is scanned line by line; values found here override what the
        // legacy preferences gave.
        if (!FILE.isExist(oldBackupFile))
            return;
        BufferedReader bufreader = null;
        try {
            bufreader = new BufferedReader(new FileReader(oldBackupFile));
            String temp = null;
            while (true) {
                temp = bufreader.readLine();
                if (temp == null)
                    break;
                int begin = temp.indexOf("<username>");
                int end = temp.indexOf("</username>");
                if (begin >= 0 && end >= 0) {
                    // The offset 10 skips the opening tag: for "<username>bob</username>" begin is
                    // 0, so substring(10, 13) gives "bob". When a line holds both tags, only the
                    // user name is taken.
                    info.userName = temp.substring(begin + 10, end);
                } else {
                    begin = temp.indexOf("<Rgt>");
                    end = temp.indexOf("</Rgt>");
                    if (begin >= 0 && end >= 0) {
                        // The offset 5 skips the "<Rgt>" tag in the same way.
                        info.userType = temp.substring(begin + 5, end);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.E("ireader2", "loadFromExpireVersion file error");
        }
        // Closing is outside the try, so the reader is released both after a normal read and after
        // a caught error.
        if (bufreader != null) {
            try {
                bufreader.close();
            } catch (Throwable e) {
            }
        }
    }


    /**
     * Reads the file that saveBackupFile writes; the CRLF line order there must match the indices
     * used here.
     */
    private void loadFromBackupFile(Context context, UserInfo info) {
        if (!StorageUtil.isStorageAvailable())
            return;
        String backupFile = PATH.getBackupDir() + BACKUP_DB_NAME;
        int size = (int) FILE.getSize(backupFile);
        if (size <= 2) // 文件大小不小于2
            return;
        // The buffer is two bytes shorter than the file, matching the length FileLoadDataCRC is
        // asked to fill.
        byte[] buffer = new byte[size - 2];
        try {
            long crc = Common.FileLoadDataCRC(backupFile, buffer, buffer.length);
            // A negative result abandons the load; if the native call throws instead, the error is
            // printed and parsing goes on with the buffer as filled.
            if (crc < 0) { // 数据不正确
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String text;
        try {
            text = new String(buffer, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        String[] list = text.split("\r\n");
        // Fewer than four lines means the file is not usable, and info is left untouched.
        if (list.length < 4)
            return;
        info.userName = list[0].substring(list[0].indexOf('=') + 1);
        info.userType = list[2].substring(list[2].indexOf('=') + 1);
        info.userId = getDeviceId(context);
        // Only a five-line file carries the ZyEid entry in list[4].
        if (list.length == 5) {
            // 表示有zyeid
            info.zyEid = list[4].substring(list[4].indexOf('=') + 1);
        }
    }

    /**
     * Pulls every field from SPHelper with "" as the default, so no field is left null here;
     * keyUnset is true whenever "Userk" is empty, and saveToPreferences sets it to "1" once a ken
     * exists.
     */
    private void loadFromPreferences(Context context, UserInfo info) {
        info.userId = getDeviceId(context); // 设备号
        info.ken = SPHelper.getInstance().getString("UserKEN", "");// 登录令牌
        info.userName = SPHelper.getInstance().getString("UserName", "");// 用户名
        info.userType = SPHelper.getInstance().getString("UserType", "");// 用户类型
        info.nickName = SPHelper.getInstance().getString("Nickname", "");// 昵称
        info.avatar = SPHelper.getInstance().getString("UserAvatar", "");// 头像
        info.phone = SPHelper.getInstance().getString("UserPhone", "");// 电话
        info.wechat = SPHelper.getInstance().getString("UserWechat", "");// 微信
        info.qq = SPHelper.getInstance().getString("UserQQ", "");// QQ
        info.keyUnset = TextUtils.isEmpty(SPHelper.getInstance().getString("Userk", ""));// 令牌k是否未设置
        // 读取 zyeid
        String v = SPHelper.getInstance().getString("UserZy", "");
        // The stored value is Base64 of a JSON record transformed in place by DataEncode with the
        // IMEI hash as key; the same key is needed to decode it.
        if (!TextUtils.isEmpty(v)) {
            byte[] buf = BASE64.decode(v);
            if (buf != null) {
                // A decode failure is only printed; parsing is still tried and an unreadable
                // result ends in the outer catch.
                try {
                    Common.DataDecode(buf, buf.length, DeviceInfor.getIMEI().hashCode());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    String value = new String(buf, "utf-8");
                    JSONObject json = new JSONObject(value);
                    String zyeid = json.optString(UserFields.ZYEID_KEY);
                    String user = json.optString(UserFields.USER_KEY);
                    // 截取 zyeid 用户名一致再赋值
                    if (user.equals(info.userName)) {
                        info.zyEid = zyeid;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取上次登录信息
     */
    private LoginInfo readLastLogin() {
        // Returns null when the backup is missing, too short or unparsable, or when it holds no
        // uid; the type defaults to 0 when absent.
        JSONObject json = readLoginBackup();
        if (json == null)
            return null;
        JSONObject lastjs = json.optJSONObject(LastLoginFields.LAST_KEY);
        String uid = null;
        int type = 0;
        if (lastjs != null) {
            uid = lastjs.optString(LastLoginFields.UID_KEY);
            type = lastjs.optInt(LastLoginFields.TYPE_KEY);
        }
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new LoginInfo(uid, type);
    }

    /**
     * 读取上次登录备份信息，包含上次登录账号和手机号列表
     */
    private JSONObject readLoginBackup() {
        // The CRC call's result is not checked here; a bad payload surfaces as a JSON parse error
        // and a null return.
        String backupFile = PATH.getBackupDir() + LG_DB_NAME;
        int size = (int) FILE.getSize(backupFile);
        if (size <= 2) // 文件大小不小于2
            return null;
        byte[] buffer = new byte[size - 2];
        Common.FileLoadDataCRC(backupFile, buffer, buffer.length);
        try {
            String text = new String(buffer, "utf-8");
            return new JSONObject(text);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取at
     */
    private boolean restoreSession(Context context) {
        return restoreAccessToken(context);
    }

    /**
     * Takes the package from "AT", else from slot 1 of AppPreferenceHelper, copying it back into
     * "AT". handleTokenResponse catches its own errors and returns early on empty input, so this
     * returns true even when no token exists; false only if reading the stores throws.
     */
    private boolean restoreAccessToken(Context context) {
        try {
            String token = SPHelper.getInstance().getString("AT", "");
            if (StringUtil.isEmpty(token)) {
                if (AppPreferenceHelper.hasValue(1)) {
                    token = AppPreferenceHelper.getValue(1);
                    if (!StringUtil.isEmpty(token)) {
                        SPHelper.getInstance().setString("AT", token);
                    }
                }
            }
            // startUp true means the package is verified and may be cleared, but it is not saved
            // again.
            handleTokenResponse(token, true);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes five CRLF-separated lines in the order loadFromBackupFile expects: name at index 0,
     * type at 2, ZyEid at 4.
     */
    private boolean saveBackupFile(UserInfo info) {
        if (!StorageUtil.isStorageAvailable())
            return false;
        StringBuilder sb = new StringBuilder();
        sb.append("UserName=" + info.userName + "\r\n");
        sb.append("Password=" + "123456" + "\r\n");
        sb.append("UserType=" + info.userType + "\r\n");
        sb.append("UserID=" + info.userId);
        // The last line gets no trailing CRLF, so splitting on load yields exactly five entries.
        sb.append("\r\n");
        sb.append("ZyEid=" + info.zyEid);
        String backupFile = PATH.getBackupDir() + BACKUP_DB_NAME;
        byte[] buffer;
        try {
            buffer = sb.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("account", "getBytes error");
            return false;
        }
        try {
            long crc = Common.FileSaveDataCRC(backupFile, buffer, buffer.length);
            // A failed write removes the file, so a later load falls through to the legacy sources
            // rather than reading half-written data; the method still returns true here.
            if (crc < 0) { // 保存更新失败的话，删除备份，不影响正常账号
                FILE.delete(backupFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes every field to SPHelper and always returns true.
     */
    private boolean saveToPreferences(UserInfo info) {
        if (!TextUtils.isEmpty(info.ken)) {
            SPHelper.getInstance().setString("Userk", "1");// 令牌k
            // Sets the flag on mUserInfo, not on info; every caller passes mUserInfo or has just
            // assigned info to it, so they are the same object.
            mUserInfo.keyUnset = false;
        }
        SPHelper.getInstance().setString("UserKEN", info.ken);// 登录令牌
        SPHelper.getInstance().setString("UserName", info.userName);// 用户名
        SPHelper.getInstance().setString("UserType", info.userType);// 用户类型
        SPHelper.getInstance().setString("UserID", info.userId);// 设备号
        SPHelper.getInstance().setString("Nickname", info.nickName);// 昵称
        SPHelper.getInstance().setString("UserAvatar", info.avatar);// 头像
        SPHelper.getInstance().setString("UserPhone", info.phone);// 电话
        SPHelper.getInstance().setString("UserWechat", info.wechat);// 微信
        SPHelper.getInstance().setString("UserQQ", info.qq);// QQ
        // A null zyEid leaves any stored "UserZy" as it is, while an empty string is saved;
        // setZyEid turns null into "" so clearing takes effect.
        if (info.zyEid != null) {
            // 包含zyeid才保存
            try {
                JSONObject json = new JSONObject();
                // The user name is stored alongside so loadFromPreferences can reject the value
                // for a different account.
                json.put(UserFields.USER_KEY, info.userName);
                json.put(UserFields.ZYEID_KEY, info.zyEid);
                byte[] buffer = json.toString().getBytes("utf-8");
                Common.DataEncode(buffer, buffer.length, DeviceInfor.getIMEI().hashCode());
                String v = BASE64.encode(buffer);
                SPHelper.getInstance().setString("UserZy", v);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * @return 生成的session_id
     */
    @SuppressLint("DefaultLocale")
    private String generateSessionId() {
        // Builds an 18-digit id: two digits each for year modulo 100, month, day, hour, minute and
        // second, then six random digits from a Random seeded with the current milliseconds.
        int yy, mm, dd;
        int h, mi, s, r;
        Calendar calendar = Calendar.getInstance();
        yy = calendar.get(Calendar.YEAR);
        // Calendar months run from 0, so 1 is added to give 1 to 12.
        mm = calendar.get(Calendar.MONTH) + 1;
        dd = calendar.get(Calendar.DAY_OF_MONTH);
        h = calendar.get(Calendar.HOUR_OF_DAY);
        mi = calendar.get(Calendar.MINUTE);
        s = calendar.get(Calendar.SECOND);
        Random rand = new Random(System.currentTimeMillis());
        r = Math.abs(rand.nextInt()) % 1000000;
        String session_id = String.format("%02d%02d%02d%02d%02d%02d%06d", yy % 100, mm, dd, h, mi, s, r);
        return session_id;
    }

    /**
     * Creation is locked on the class so concurrent first calls get a single instance; the field
     * is read again after the lock is released.
     */
    public static Account getInstance() {
        synchronized (Account.class) {
            if (null == sAccount) {
                sAccount = new Account();
            }
        }
        return sAccount;
    }

    /**
     * Capacity is a size hint only. With a zyEid the fragment starts "zyeid=", otherwise it starts
     * with "&usr=". Example: name "bob", type "1", id "X", no zyEid, key unset and no ken gives
     * "&usr=bob&rgt=1&p1=X".
     */
    private void buildUrlParams() {
        boolean isOnlineTokenAvailable = isOnlineTokenAvailable();
        final StringBuilder urlParams = new StringBuilder(isOnlineTokenAvailable ? 135 : 96);
        if (hasZyEid()) {
            urlParams.append("zyeid=");
            urlParams.append(mUserInfo.zyEid);
            urlParams.append("&usr=");
            urlParams.append(mUserInfo.userName);
            urlParams.append("&rgt=");
            urlParams.append(mUserInfo.userType);
            urlParams.append("&p1=");
            urlParams.append(mUserInfo.userId);
        } else {
            urlParams.append("&usr=");
            urlParams.append(mUserInfo.userName);
            urlParams.append("&rgt=");
            urlParams.append(mUserInfo.userType);
            urlParams.append("&p1=");
            urlParams.append(mUserInfo.userId);
        }
        // "ku" is added once a key has ever been set or a ken is held; "kt" carries the ken itself
        // and needs it to be present.
        if (!mUserInfo.keyUnset || isOnlineTokenAvailable) {
            urlParams.append("&ku=");
            urlParams.append(mUserInfo.userName);
        }
        if (isOnlineTokenAvailable) {
            urlParams.append("&kt=");
            urlParams.append(mUserInfo.ken);
        }

        mUrlParams = urlParams.toString();

        // Errors from the notification are swallowed so a rebuild never fails the update that
        // triggered it.
        try {
            HttpKt.http().notifyUrlParams();
        } catch (Exception e) {
        }
    }

    /**
     * The device id is read only after the privacy dialog has been agreed to, and is URL-encoded
     * because it goes into query strings; refusal or an exception gives the fixed fallback id.
     */
    private String getDeviceId(Context context) {
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            try {
                String d = UTDevice.getUtdid(context);
                return Util.urlEncode(d);
            } catch (Exception e) {
                LOG.e("Could not get device id");
            }
        }
        return "ffffffffffffffffffffffff";
    }

    public boolean isUserValid() {
        return mUserInfo.isValid();
    }

    public boolean isLoginSuccessful() {
        return mIsLoginSuccess;
    }

    public boolean isOnlineTokenAvailable() {
        return mUserInfo.hasKen();
    }

    /**
     * Same result as isOnlineTokenAvailable.
     */
    public boolean isKenAvailable() {
        return isOnlineTokenAvailable();
    }

    public boolean hasZyEid() {
        return !TextUtils.isEmpty(mUserInfo.zyEid);
    }

    /**
     * The session is restored before the user is loaded. sessionRestored is almost always true, so
     * the first callback argument mostly follows userLoaded; the second is always userLoaded.
     */
    public void login(Context context, LoginCallback loaderCallback) {
        boolean sessionRestored;
        boolean userLoaded;

        sessionRestored = restoreSession(context);
        userLoaded = loadUser(context);

        if (mFirstLoadLogin) {
            mFirstLoadLogin = false;
            mIsLoginSuccess = userLoaded;
        }

        if (loaderCallback != null) {
            loaderCallback.onLoadFinish(sessionRestored && userLoaded, userLoaded);
        }
    }

    /**
     * Drops the ken from memory and from both token stores, then rebuilds the URL fragment so "kt"
     * disappears. Listeners are told the new name is "", while mUserInfo.userName itself is not
     * changed here.
     */
    public void clearLoginState() {
        String nOldName = getUserName();
        AccountNotifier.getInstance().notifyBeforeChange(nOldName, "");
        mUserInfo.ken = "";
        AppSessionHelper.clearSession();
        // 登出清掉token
        SPHelper.getInstance().setString("UserKEN", "");
        SPHelper.getInstance().setString("AT", "");
        AppPreferenceHelper.removeValue(1);
        buildUrlParams();
        APP.setSwitchUser(true);
        AccountNotifier.getInstance().notifyAfterChange(nOldName, "");
    }

    /**
     * With reloadUser the key flag is cleared and the record reset. mUrlParams was rebuilt in
     * clearLoginState before the reset, so it keeps the prior values until the next rebuild.
     */
    public void logout(boolean reloadUser) {
        clearLoginState();
        if (reloadUser) {
            SPHelper.getInstance().setString("Userk", "");
            mUserInfo.keyUnset = true;
            mUserInfo.reset();
            ShelfRecordManager.getInstance().checkTouristOnStart();
            new K12Registrar().regist();
        }
    }

    /**
     * 针对k12项目的登出方法
     */
    public void logoutForK12(boolean reloadUser, com.torbedor.iReader.account.AccountCallback callback) {
        clearLoginState();
        if (reloadUser) {
            SPHelper.getInstance().setString("Userk", "");
            SPHelper.getInstance().setString("signUser", "");
            mUserInfo.keyUnset = true;
            mUserInfo.reset();
            ShelfRecordManager.getInstance().checkTouristOnStart();
            K12Registrar k12Registrar = new K12Registrar();
            k12Registrar.setRegistListener(callback);
            URL.URL_ACCOUNT_K12_REGIST = URL.URL_UC_HTTPS_BASE + "/dj_user/out/login/issuedId";
            k12Registrar.regist();
        }
    }

    /**
     * 添加账号变化监听器
     */
    public void addCallback(IAccountChangeCallback callback) {
        AccountNotifier.getInstance().addCallback(callback);
    }

    /**
     * 保存当前的联网登录账号，方便下次登录使用
     */
    public void saveLastLogin(String uid, LoginType type) {
        if (TextUtils.isEmpty(uid) || type == null) {
            uid = "";
            type = LoginType.Phone;
        }
        try {
            String backupFile = PATH.getBackupDir() + LG_DB_NAME;
            JSONObject last = new JSONObject();
            last.put(LastLoginFields.UID_KEY, uid);
            // The type is stored by ordinal, so reordering LoginType constants would change how
            // existing files map back.
            last.put(LastLoginFields.TYPE_KEY, type.ordinal());
            JSONArray phones = null;
            JSONObject json = readLoginBackup();
            if (json != null) {
                phones = json.optJSONArray(LastLoginFields.PHONES_KEY);
            }
            if (phones == null) {
                phones = new JSONArray();
            }
            // Only phone logins with a uid join the phone list, and a uid already present is not
            // added again, so the list keeps first-seen order without duplicates.
            if (type == LoginType.Phone && !TextUtils.isEmpty(uid)) {
                boolean needAdd = true;
                for (int i = 0; i < phones.length(); ++i) {
                    Object v = phones.get(i);
                    if (uid.equals(v)) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    phones.put(uid);
                }
            }
            JSONObject jsobj = new JSONObject();
            jsobj.put(LastLoginFields.LAST_KEY, last);
            jsobj.put(LastLoginFields.PHONES_KEY, phones);
            byte[] buffer = jsobj.toString().getBytes("utf-8");
            // The file is rewritten whole; the phone list read above is carried over into it.
            Common.FileSaveDataCRC(backupFile, buffer, buffer.length);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setUserInfoListener(UserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    /**
     * The package holds DesKey, a Base64 RSA-wrapped AES key opened with PUBLIC_KEY, and Data, the
     * AES-encrypted JSON. Any failure (bad JSON, missing field, decryption error) is only printed,
     * and nothing is saved or cleared.
     */
    public void handleTokenResponse(String tokenString, boolean startUp) {
        if (TextUtils.isEmpty(tokenString)) {
            return;
        }

        try {
            JSONObject packageJSON = new JSONObject(tokenString);

            String deskey = packageJSON.getString(ResponseFields.DES_KEY_FIELD);
            String data = packageJSON.getString(ResponseFields.DATA_FIELD);

            byte[] bDesKey = BASE64.decode(deskey);
            String key = RsaCipher.decrypt(bDesKey, PUBLIC_KEY);
            String sData = AesCipher.decrypt(data, key);
            JSONObject json = new JSONObject(sData);

            mDeviceList = new ArrayList<>();
            // A missing flag counts as 0, so the device check applies. Example: flag 3 gives 3 & 1
            // = 1 and any device passes; flag 2 gives 0 and the check runs.
            int flag = json.has(ResponseFields.FLAG_FIELD) ? json.getInt(ResponseFields.FLAG_FIELD) : 0;
            boolean allowAnyDevice = (flag & DEFAULT_FLAG) != 0;
            JSONArray array = json.getJSONArray(ResponseFields.DEVICE_LIST_FIELD);
            int arraySize = array.length();
            for (int i = 0; i < arraySize; ++i) {
                String deviceId = array.optString(i);
                if (deviceId != null) {
                    mDeviceList.add(deviceId);
                }
            }

            // The current device is identified by the first 10 characters of the MD5 of its
            // trimmed model string; with no model the check is skipped.
            String model = DeviceInfor.mModelNumber;
            String currentDevice = null;
            if (!TextUtils.isEmpty(model)) {
                String temp = model.trim();
                if (!TextUtils.isEmpty(temp)) {
                    currentDevice = MD5.getMD5(temp);
                }
                if (!TextUtils.isEmpty(currentDevice)) {
                    currentDevice = currentDevice.substring(0, ResponseFields.MD5_PREFIX_LENGTH);
                }
            }

            // A package whose device list lacks this device is removed from both stores and not
            // kept.
            if (!allowAnyDevice && !TextUtils.isEmpty(currentDevice) && !mDeviceList.contains(currentDevice)) {
                // device not trusted
                SPHelper.getInstance().setString("AT", "");
                AppPreferenceHelper.removeValue(1);
                return;
            }

            // At startup the package already came from the stores, so it is written back only when
            // it arrives from a login response.
            if (!startUp) {
                SPHelper.getInstance().setString("AT", packageJSON.toString());
                AppPreferenceHelper.saveValue(1, packageJSON.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null becomes "" so hasZyEid is false and saveToPreferences still writes the cleared value.
     */
    public void setZyEid(String zyEid) {
        if (zyEid == null) {
            mUserInfo.zyEid = "";
        } else {
            mUserInfo.zyEid = zyEid;
        }
        buildUrlParams();
        saveToPreferences(mUserInfo);
        saveBackupFile(mUserInfo);
    }

    public String encryptText(String text) {
        return RsaCipher.encrypt(text, PUBLIC_KEY);
    }

    public void removeCallback(IAccountChangeCallback callback) {
        AccountNotifier.getInstance().removeCallback(callback);
    }

    /**
     * Order: notify before, copy and override fields, verify the token, rebuild the URL fragment,
     * persist, notify after. Listeners on the before call still see the old record.
     */
    public void updateAccountInfo(UserInfo from, String userName,
                                  String userType, String nickName, String avatar, String token) {
        String nOldName = mUserInfo.userName;
        AccountNotifier.getInstance().notifyBeforeChange(nOldName, userName);
        mUserInfo.copyFrom(from);
        mUserInfo.userName = userName;
        // 已联网登录时标记已同意隐私协议，并刷新设备号
        if (!StringUtil.isEmpty(userName) && getInstance().isKenAvailable()) {
            PrivacyDialogHelper.markPrivacyAgreed();
            mUserInfo.userId = getDeviceId(APP.getAppContext());
        }
        mUserInfo.userType = userType;
        mUserInfo.nickName = nickName;
        mUserInfo.avatar = Util.convertAvatar(avatar);
        handleTokenResponse(token, false);
        buildUrlParams();
        saveToPreferences(mUserInfo);
        saveBackupFile(mUserInfo);
        AccountNotifier.getInstance().notifyAfterChange(nOldName, userName);
    }

    /**
     * Returns true when the real-name check is switched off; otherwise a bound phone is required.
     */
    public boolean isRealNameChecked() {
        boolean checkRealName = SPHelper.getInstance().getBoolean("checkRealName", false);
        if (!checkRealName)
            return true;
        return !StringUtil.isEmpty(mUserInfo.phone);
    }

    public void updateUserName(String userName, String userType) {
        String oldUserName = mUserInfo.userName;
        AccountNotifier.getInstance().notifyBeforeChange(oldUserName, userName);
        mUserInfo.userName = userName;
        mUserInfo.userType = userType;
        buildUrlParams();
        saveToPreferences(mUserInfo);
        saveBackupFile(mUserInfo);
        AccountNotifier.getInstance().notifyAfterChange(oldUserName, userName);
    }

    /**
     * Same sequence as updateAccountInfo but sets the ken directly; the analytics login call runs
     * after listeners have been told.
     */
    public void updateUserDetails(String id, String ken, String avatar,
                                  String lgname, String grpid, String nickName, String token, String phone) {
        String oldUserName = mUserInfo.userName;
        AccountNotifier.getInstance().notifyBeforeChange(oldUserName, lgname);
        mUserInfo.ken = ken;
        mUserInfo.userName = lgname;
        mUserInfo.userType = grpid;
        mUserInfo.nickName = nickName;
        mUserInfo.phone = phone;
        mUserInfo.avatar = Util.convertAvatar(avatar);
        handleTokenResponse(token, false);
        buildUrlParams();
        saveToPreferences(mUserInfo);
        saveBackupFile(mUserInfo);
        AccountNotifier.getInstance().notifyAfterChange(oldUserName, lgname);
        SensorsDataHelper.login2(lgname);
    }


    /**
     * Returns null unless the user is valid and holds a ken. The JSON payload is RSA-encrypted as
     * the signature and also AES-encrypted with a fresh key that is itself RSA-wrapped; any
     * exception gives null.
     */
    public String buildSignedToken(String appId) {
        if (!isUserValid() || !isKenAvailable()) {
            return null;
        }
        try {
            byte[] data;
            String sign;
            String sData;

            SecureRandom random = new SecureRandom();

            JSONObject tokenJson = new JSONObject();
            tokenJson.put("appid", appId);
            tokenJson.put("username", getUserName());
            tokenJson.put("time", System.currentTimeMillis());
            sData = tokenJson.toString();

            sign = encryptText(sData);
            // nextInt(89999999) yields 0 to 89999998, so the key is always an 8-digit decimal from
            // 10000000 to 99999998.
            String key = String.valueOf(random.nextInt(89999999) + 10000000);
            String sKey = RsaCipher.encrypt(key, Account.PUBLIC_KEY);
            JSONObject js = new JSONObject();
            js.put("ver", 1);
            js.put("key", sKey);
            data = sData.getBytes("UTF-8");
            data = AesCipher.encrypt(data, key);
            String so = BASE64.encode(data);
            js.put("data", so);
            js.put("sign", sign);
            JSONObject json = new JSONObject();
            // The uid is the MD5 of "appId&userName", e.g. "abc&bob" for appId "abc" and user
            // "bob".
            json.put("uid", MD5.getMD5(appId + "&" + getUserName()));
            json.put("token", js.toString());
            return json.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Writes the parsed fields to preferences only; the backup file and URL fragment are not
     * refreshed here.
     */
    public void updateUserFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            UserInfo.parseJson(json, mUserInfo);
            saveToPreferences(mUserInfo);
            if (userInfoListener != null) {
                userInfoListener.onUserInfoChanged(mUserInfo.nickName, mUserInfo.avatar);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an invalid user; the result depends only on APP_KEY and the user name.
     */
    public String getMd5Sign(String actName) {
        if (isUserValid()) {
            // MD5(key&user&key)
            return MD5.getMD5(String.format("%s&%s&%s", APP_KEY, getUserName(), APP_KEY));
        }
        return null;
    }

    /**
     * Persists only when the nick or avatar differs. The URL fragment is not rebuilt because it
     * holds neither field.
     */
    public void updateNickAvatar(String nick, String avatar) {
        if (mUserInfo == null) {
            return;
        }
        if (!StringUtil.isEqual(mUserInfo.nickName, nick) || !StringUtil.isEqual(mUserInfo.avatar, avatar)) {
            mUserInfo.nickName = nick;
            mUserInfo.avatar = Util.convertAvatar(avatar);
            saveToPreferences(mUserInfo);
            saveBackupFile(mUserInfo);
        }
    }

    public String getBackupFilePath() {
        return PATH.getBackupDir() + BACKUP_DB_NAME;
    }

    /**
     * The QQ value goes to preferences only; it is not part of the backup file or URL fragment.
     */
    public void setQq(String qq) {
        mUserInfo.qq = qq;
        saveToPreferences(mUserInfo);
    }

    public String getPhone() {
        return mUserInfo.phone;
    }

    /**
     * The WeChat value goes to preferences only, like setQq.
     */
    public void setWechat(String wechat) {
        mUserInfo.wechat = wechat;
        saveToPreferences(mUserInfo);
    }

    public String getUserName() {
        return mUserInfo.userName;
    }

    public String getQq() {
        return mUserInfo.qq;
    }

    /**
     * 设置用户绑定的手机号。
     *
     * @param phone
     */
    public void setPhone(String phone) {
        // Saved to preferences only; isRealNameChecked reads this field.
        mUserInfo.phone = phone;
        saveToPreferences(mUserInfo);
    }

    public String getWechat() {
        return mUserInfo.wechat;
    }

    public String getLoginName() {
        return mUserInfo.userName;
    }

    /**
     * Event 0 reports failure and event 5 carries the body; other event codes are ignored. An
     * empty body returns without calling either callback method.
     */
    public HttpChannel requestUserInfo(AccountCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel downloader, int what, Object paramInt) {
                switch (what) {
                    case 0:
                        if (null != callback) {
                            callback.onFailure();
                        }
                        break;
                    case 5:
                        String json = (String) paramInt;
                        if (StringUtil.isEmpty(json)) {
                            return;
                        }
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                // A 200 code applies the whole body to the record and to
                                // preferences before onSuccess.
                                updateUserFromJson(json);

                                if (null != callback) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            if (null != callback) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // The request is started before the channel is returned to the caller.
        channel.getUrlString(URL.appendURLParamNoSign(URL.URL_USER_INFOR));
        return channel;
    }

    public String getNickname() {
        return mUserInfo.nickName;
    }

    public boolean isUserKeyUnset() {
        return mUserInfo.keyUnset;
    }

    public LoginInfo getLastLogin() {
        return readLastLogin();
    }

    public String getDisplayName() {
        return mUserInfo.nickName;
    }

    /**
     * Appends the user name and, when present, the zyEid to the URL and RSA-encrypts the whole
     * string; an empty URL gives null.
     */
    public String signUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("&usr=");
        sb.append(mUserInfo.userName);
        if (hasZyEid()) {
            sb.append("&zyeid=");
            sb.append(mUserInfo.zyEid);
        }
        return RsaUtils.encrypt(sb.toString(), Account.PUBLIC_KEY);
    }


    public String getUrlParams() {
        return mUrlParams;
    }

    public String getDefaultValue() {
        return "";
    }

    public void refresh() {
    }

    /**
     * Never returns null; a missing avatar becomes "".
     */
    public String getAvatar() {
        String avatar = mUserInfo.avatar;
        return avatar == null ? "" : avatar;
    }

    public String getUserId() {
        return mUserInfo.userId;
    }

    /**
     * Multiplies 1701 by each byte of the name. Example "A" (65): 1701 × 65 = 110565, and 110565 %
     * 65535 = 45030. An empty name gives 1701; bytes above 0x7F are negative in Java and int
     * overflow wraps, so the result can be negative.
     */
    public int computeUserHash() {
        int n = 1701;
        byte[] b = getUserName().getBytes();
        for (int i = 0; i < b.length; ++i) {
            n *= b[i];
        }
        return n % 65535;
    }

    public String getPhoneNumber() {
        return mUserInfo.phone;
    }

    public String getUserType() {
        return mUserInfo.userType;
    }

    public String getZyEid() {
        return mUserInfo.zyEid;
    }

    public String getToken() {
        return mUserInfo.ken;
    }

    public String getAccountName() {
        return mUserInfo.userName;
    }

    /**
     * Field names inside the token package that handleTokenResponse reads, and the MD5 prefix
     * length used to match devices.
     */
    class ResponseFields {
        static final String DES_KEY_FIELD = "DesKey";
        static final String DATA_FIELD = "Data";
        static final String FLAG_FIELD = "flag";
        static final String DEVICE_LIST_FIELD = "device_list";
        static final String SESSION_ID_FIELD = "session_id";
        static final String RSA_PUBLIC_KEY_FIELD = "rsa_public_key";
        static final int MD5_PREFIX_LENGTH = 10;
    }

    /**
     * Layout of the last-login file: {"last":{"uid":…,"type":…},"phones":[…]}.
     */
    class LastLoginFields {
        public static final String LAST_KEY = "last";
        public static final String PHONES_KEY = "phones";
        public static final String UID_KEY = "uid";
        public static final String TYPE_KEY = "type";
    }

    /**
     * Keys of the JSON record stored encoded under "UserZy".
     */
    class UserFields{
        public static final String ZYEID_KEY = "zyeid";
        public static final String USER_KEY = "user";
    }

}
