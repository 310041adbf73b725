package com.torbedor.iReader.tools;

import android.content.Context;

import com.torbedor.iReader.app.DeviceInfor;

/**
 * The Android id the app may read (after the privacy terms), and no made-up substitute: the
 * pseudo id is always empty.
 */
public class DeviceIdUtil {

    public static String getAndroidId(Context context) {
        String id = DeviceInfor.getAndroidId();
        return id == null ? "" : id;
    }

    public static String getPseudoAndroidId(Context context) {
        return "";
    }
}
