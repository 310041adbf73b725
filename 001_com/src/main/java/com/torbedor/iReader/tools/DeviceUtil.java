package com.torbedor.iReader.tools;

import android.content.Context;

/**
 * Device facts offered to forms.
 */
public class DeviceUtil {

    /**
     * The phone number to prefill a login form with. The device's number is not read, so the
     * answer is always empty and the user types the number.
     */
    public static String getPhoneNumber(Context context) {
        return "";
    }
}
