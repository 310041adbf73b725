/*
 * Reads the device's first and second IMEI from TelephonyManager into static fields, with getters
 * and a restore method that sets both fields directly from saved values. initImei returns the
 * cached value unchanged on Android 10 and later, or on older versions when the phone-state
 * permission is missing. Otherwise it tries getImei per slot on Android 8 and later, then the
 * getDeviceId forms, each call guarded on its own. Non-empty results are trimmed, and a non-empty
 * first IMEI sets state 4 on the identity callback.
 */
package identity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbedor.app.identity.IdentitySdk;

import deviceid.NoteCallback;

public class ImeiHelper {

    public static final String LOG_TAG = "Identity-IMEIHelper-";
    private static String imei = "";
    private static String imei2 = "";

    public static String getImei() {
        return imei;
    }

    public static String getImei2() {
        return imei2;
    }

    /**
     * 获取设备id
     */

    public static String initImei() {
        // From Android 10, reading device identifiers needs a privileged permission, so only a
        // previously restored value, or the initial empty string, is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imei;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int granted = IdentitySdk.getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (granted != PackageManager.PERMISSION_GRANTED) return imei;
        }
        try {
            TelephonyManager mTfm = (TelephonyManager) IdentitySdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // API 26 才开始公开方法
                    imei = mTfm.getImei(0);
                    imei2 = mTfm.getImei(1);
                } catch (Throwable ignored) {
                }
            }
            // Each fallback runs only while its value is still empty: slot 1 via getDeviceId(1),
            // then slot 0, then the no-argument form.
            try {
                if (TextUtils.isEmpty(imei2))
                    imei2 = mTfm.getDeviceId(1);
            } catch (Throwable ignored) {
            }
            try {
                if (TextUtils.isEmpty(imei))
                    imei = mTfm.getDeviceId(0);
            } catch (Throwable ignored) {
            }
            try {
                if (TextUtils.isEmpty(imei))
                    imei = mTfm.getDeviceId();
            } catch (Throwable ignored) {
            }
            // A device that reports only the second slot uses it as the primary value.
            if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imei2)) {
                imei = imei2;
            }
        } catch (Throwable e) {
            NoteCallback.error(LOG_TAG, e.getMessage());
        }
        if (!TextUtils.isEmpty(imei)) {
            imei = imei.trim();
        }
        if (!TextUtils.isEmpty(imei2)) {
            imei2 = imei2.trim();
        }
        // 获取到IMEI时设置身份类型
        if (!TextUtils.isEmpty(imei)) {
            IdentitySdk.getCallback().setState(4);
        }
        NoteCallback.debug(LOG_TAG + "init imei: ", imei);
        NoteCallback.debug(LOG_TAG + "init imei2: ", imei2);
        return imei;
    }

    /***
     * 恢复之前保存的IMEI
     */
    public static void restoreImei(String deviceId, String deviceId2) {
        // Both values are stored as given, without trimming, so getImei returns them unchanged
        // until initImei writes new values.
        imei = deviceId;
        NoteCallback.info(LOG_TAG, "恢复之前保存的IMEI: " + imei);
        imei2 = deviceId2;
        NoteCallback.info(LOG_TAG, "恢复之前保存的IMEI_2: " + imei2);
    }

    private static final String VALID_IMEI_KEY = "sp_key_valid_imei";
    private static final String VALID_IMEI_KEY_2 = "sp_key_valid_imei_2";
}
