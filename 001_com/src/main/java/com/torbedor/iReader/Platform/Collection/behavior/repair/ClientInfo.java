/*
 * Static helpers that gather device, SIM, app and account details for behavior reporting, and that
 * turn request parameters into signatures and query strings. buildClientData gathers most of the
 * getters here into one ArrayMap: device id, version, resolution, operator and SIM serial.
 * signParams and getClientDataSign produce MD5 digests over parameters. Device and SIM identifiers
 * are read only after PrivacyDialogHelper reports consent; otherwise they come back empty. Most
 * getters catch their own exceptions and fall back to an empty string, -1 or a default code, so
 * callers get a value rather than an exception.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import app.eyecare.PermissionUtils;
import app.event.EventNames;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class ClientInfo {

    /**
     * 禁止实例化
     */
    private ClientInfo() {
        // Throwing here, on top of keeping the constructor private, also makes any reflective
        // attempt to create an instance fail.
        throw new AssertionError();
    }

    public static final int MODE_ZERO = 0;

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;

    /**
     * desc:判断当前值是否命中过滤条件，"-1"表示不过滤
     */
    public static boolean matchesDeviceFilter() {

        // The sentinel "-1" in UploadSettings.allowNetworkType turns the filter off; any other
        // setting is read as a comma-separated list of network type numbers.
        if (UploadSettings.allowNetworkType.equals("-1")) {
            return true;
        }

        // The current network type from Device.getNetType() is compared as a string against each
        // listed entry, ignoring case.
        String deviceId = String.valueOf(Device.getNetType());
        String[] wCondition = UploadSettings.allowNetworkType.split(",");

        int length = wCondition == null ? 0 : wCondition.length;
        if (length == 0) {
            return UploadSettings.allowNetworkType.equalsIgnoreCase(deviceId);
        }

        // For example, a setting of "1,3" with a net type of 3 matches on the second entry, while
        // a net type of 2 runs through the loop and returns false.
        for (int i = 0; i < length; i++) {
            if (wCondition[i].equalsIgnoreCase(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a canonical string from params sorted by key, skipping empty keys and null values.
     * Entries are joined as key=value with '&', and the method returns the MD5 of that string. The
     * value under excludeKey is reversed first, so {b=2, topic=abc, a=1} with excludeKey "topic"
     * is hashed as "a=1&b=2&topic=cba". Callers must add the sign entry only after this call, or
     * it would be hashed into itself.
     */
    public static String signParams(Map<String, String> params, String excludeKey){
        List<String> oParams = new ArrayList<String>(params.keySet());
        // Sorting makes the digest independent of the map's iteration order, so the same entries
        // always give the same digest.
        Collections.sort(oParams);

        StringBuilder buffer = new StringBuilder();
        for (String oKey : oParams){
            if (TextUtils.isEmpty(oKey)){
                continue;
            }

            String oValue = params.get(oKey);
            if (oValue == null){
                continue;
            }

            // The separator is written only once something is already in the buffer, so skipped
            // entries never leave a leading or doubled '&'.
            if (buffer.length() > 0){
                buffer.append("&");
            }

            buffer.append(oKey).append("=");
            if (oKey.equals(excludeKey)){
                oValue = new StringBuffer(oValue).reverse().toString();
            }
            buffer.append(oValue);
        }

        return MD5.getMD5(buffer.toString());
    }

    /**
     * Builds a session id from the current local time and a random suffix, hashes it together with
     * the account user name, and stores the result in SPHelperTemp before returning it.
     */
    @SuppressLint("DefaultLocale")
    public static String generateSessionId(Context context) {
        String session = null;
        try {
            session = "";
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int mon = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            Random random = new Random(System.currentTimeMillis());
            int rand = Math.abs(random.nextInt()) % 1000000;
            // Every field is zero-padded, giving 18 digits: two each for year mod 100, month, day,
            // hour, minute and second, then six for the random value, so a random value of 42
            // becomes the suffix "000042".
            session = String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, mon, day, hour, min, sec, rand);
            // Putting the user name and '_' in front before hashing makes ids from different
            // accounts differ, even when the time and random digits are the same.
            session = MD5.getMD5(Account.getInstance().getUserName() + "_" + session);
            LOG.d("sessionId::" + session);
        } catch (Exception e) {
            // Any failure still yields a value, "unknown", instead of null.
            session = "unknown";
            LOG.e("generateSession::" + e);
        } finally {
            // The finally block stores whatever value was produced under "session_id", so the
            // stored id and the returned id always match, including the "unknown" case.
            SPHelperTemp.getInstance().setString("session_id", session);
        }
        return session;
    }

    /**
     * Returns the label the package manager reports for this app's own package, or an empty string
     * when the package cannot be found.
     */
    public static String getAppName(Context ctx) {
        try {
            PackageManager mPackageMng = ctx.getPackageManager();
            ApplicationInfo mAppInfo = mPackageMng.getApplicationInfo(ctx.getPackageName(), 0);
            return (String) mPackageMng.getApplicationLabel(mAppInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("Could not get app name");
        }
        return "";
    }

    /**
     * Assembles the client profile event as a flat string map ready for a form request, tagged
     * with the userClientData topic. It covers app identity and version, device id, user, channel,
     * OS and hardware fields, resolution, network type, operator code and SIM serial. Several keys
     * carry fixed values or empty strings, and every lookup uses BEvent.getAppContext().
     */
    public static ArrayMap<String,String> buildClientData() {
        String appId = getPackageName(BEvent.getAppContext());
        int ver = getVersionCode(BEvent.getAppContext());
        String vername = getVersionName(BEvent.getAppContext());
        String resolution = getResolution(BEvent.getAppContext());
        // The "imei_key" flag in SPHelperTemp is set to true on every call, before the device id
        // is read.
        SPHelperTemp.getInstance().setBoolean("imei_key", true);
        String clID = getDeviceId(BEvent.getAppContext());
        String operator = getSimNetCode(BEvent.getAppContext());
        String iccid = getSimSerial(BEvent.getAppContext());
        int networkType = DeviceInfor.getNetAndApnType(BEvent.getAppContext());

        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("type", "clientData");
        params.put("package_name", appId);
        // app_version comes from Device.APP_UPDATE_VERSION, while version_code and version_name
        // below come from the package manager, so the map holds both kinds of version.
        params.put("app_version", Device.APP_UPDATE_VERSION);
        params.put("device_id", clID);
        params.put("user_id", Account.getInstance().getUserName());
        params.put("rgt", "7");
        params.put("channel_id", Device.CHANNEL_ID);
        params.put("channel_id2", "");
        params.put("channel_inner", "");
        params.put("os_version", android.os.Build.VERSION.RELEASE);
        params.put("app_platform", "501656");
        params.put("resolution", resolution);
        params.put("network", networkType + "");
        params.put("version_code", ver + "");
        params.put("version_name", vername);
        params.put("device_manufacturer", android.os.Build.MANUFACTURER);
        params.put("device_brand", android.os.Build.BRAND);
        params.put("device_model", android.os.Build.MODEL);
        params.put("phone_apn", operator);
        // getSimSerial can pass through a null from the telephony service; mapping it to an empty
        // string keeps the field in the request, since signParams and buildQueryString drop null
        // values.
        params.put("sim_num", iccid == null ? "" : iccid);
        params.put("phone_num", "");
        params.put("topic", EventNames.userClientData);
        return params;
    }

    /**
     * 得到Sign
     */
    public static String getClientDataSign(Context context) {
        try {
            String appVersion = Device.APP_UPDATE_VERSION;
            String channelId = Device.CHANNEL_ID;
            int intVersion = getVersionCode(context);
            String userName = Account.getInstance().getUserName();
            // The digest covers app version, channel id, package version code and user name,
            // joined with no separator. For example, "v1", "c2", 15 and "u9" hash the string
            // "v1c215u9". When the account has no user name, the stored "UserName" preference is
            // used instead, and a failed version lookup contributes "-1".
            String sign = appVersion + channelId + intVersion + (TextUtils.isEmpty(userName) ? SPHelper.getInstance().getString("UserName", "") : userName);
            return MD5.getMD5(sign);
        } catch (Exception e) {
            LOG.e("Could not get clientdata sign");
        }
        return "";
    }

    /**
     * 获取设备ID
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // Without privacy consent no identifier is read and the empty string is returned. After
        // consent, the UTDevice id is URL-encoded so it can go into a query or form value
        // unchanged.
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            try {
                return Util.urlEncode(UTDevice.getUtdid(context));
            } catch (Exception e) {
                LOG.e("Could not get device id");
            }
        }
        return "";
    }

    /**
     * 获取包名
     *
     * @param ctx
     * @return
     */
    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * 获取分辨率
     *
     * @param ctx
     * @return
     */
    public static String getResolution(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // If the window service is missing, the resulting exception is caught below, and the
            // still-empty metrics produce "0x0".
            Display display = wm.getDefaultDisplay();
            // The default-display metrics are filled first so they are ready as the fallback if
            // the reflective call below fails.
            display.getMetrics(dm);
            DisplayMetrics metrics = new DisplayMetrics();
            Class<?> cls = Class.forName("android.view.Display");
            // getRealMetrics is looked up by reflection, so a missing method lands in the catch
            // and the default metrics are used instead.
            Method method = cls.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            // The larger side is always written first, so the result does not depend on
            // orientation: 1080 wide by 2340 high becomes "2340x1080".
            return String.format(Locale.US, "%dx%d", Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
        } catch (Exception e) {
            return String.format(Locale.US, "%dx%d", Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
        }
    }

    /**
     * 获取sim卡序列号
     *
     * @param ctx
     * @return
     */
    public static String getSimSerial(Context ctx) {
        try {
            // Privacy consent and the READ_PHONE_STATE permission are both required; if either is
            // missing, an empty string is returned before the telephony service is touched.
            if(!PrivacyDialogHelper.isPrivacyAgreed() || !PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)){
                return "";
            }

            // Channels named in the no_collect_iccid string resource are excluded; the test is a
            // substring match of the channel id within that resource text.
            if (APP.getString(R.string.no_collect_iccid).contains(Device.CHANNEL_ID)) {
                return "";
            }
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // This can return null, which buildClientData turns into an empty string; exceptions
            // from the telephony call fall to the catch and also yield an empty string.
            return manager.getSimSerialNumber();
        } catch (Exception e) {
            LOG.e("Could not get Sim netCode:", e);
        }
        return "";
    }

    /**
     * 获取运营商代码，无法获取时返回2
     *
     * @param ctx
     * @return
     */
    public static String getSimNetCode(Context ctx) {
        String val = "2";
        try {

            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator is inspected only when a TelephonyManager exists and the SIM reports it
            // is ready; in any other state the default "2" stays.
            if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String operator = manager.getSimOperator();
                if (operator.length() > 0) {
                    // Listed operator codes are folded into the short codes "0", "1" and "3", so
                    // "46001" gives "1"; any other non-empty code is returned unchanged.
                    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                        val = "0";
                    } else if (operator.equals("46001")) {
                        val = "1";
                    } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                        val = "3";
                    } else {
                        val = operator;
                    }
                } else {
                    val = "2";
                }
            }

        } catch (Exception e) {
            LOG.e("Could not get Sim netCode:", e);
        }
        return val;
    }

    /**
     * 日期格式化
     *
     * @param date
     * @return
     */
    public static int getDateInt(long date) {
        // -1 is the sentinel for the current time; any other value is taken as epoch milliseconds.
        java.util.Date date_l = date == -1 ? new java.util.Date() : new java.util.Date(date);
        // Formatting as yyyyMMdd in the default time zone and then parsing gives an eight-digit
        // int equal to year*10000 + month*100 + day, which compares in date order.
        int val = Integer.parseInt(DateFormat.format("yyyyMMdd", date_l).toString());
        return val;
    }

    /**
     * Build a query string using the given parameters
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        // Entries are written in the map's iteration order. Pairs without a key or with a null
        // value are dropped, and only values are URL-encoded, so {q="a b"} gives "q=a+b".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null)
                continue;
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || null == value) {
                continue;
            }
            sb.append(entry.getKey() + "=");
            sb.append(URLEncoder.encode(entry.getValue()) + "&");
        }
        String signature = sb.toString();
        // Each pair was written with a trailing '&', which is cut off here; an empty map, or one
        // whose entries were all skipped, returns an empty string.
        if (signature.length() < 1)
            return "";
        else
            return signature.substring(0, signature.length() - 1);
    }

    /**
     * 获取app版本号
     *
     * @param context
     * @return
     */
    public static Integer getVersionCode(Context context) {
        // A null context or a failed package lookup returns -1 instead of throwing.
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                LOG.e("Could not get versionCode:", e);
            }
        }
        return -1;
    }

    /**
     * 获取app版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Uses the same package lookup as getVersionCode, but falls back to an empty string.
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                LOG.e("Could not get versionName:", e);
            }
        }
        return "";
    }

}
