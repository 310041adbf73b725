package com.torbedor.iReader.app;

/**
 * Device ids (IMEI, Android id) in the form the request parameters carry: trimmed, lower case,
 * and "" for none or for an id made only of zeros (what emulators and restricted devices report).
 */
public final class DeviceIdFormatter {

    private DeviceIdFormatter() {
    }

    public static String format(String id) {
        if (id == null) {
            return "";
        }
        String s = id.trim();
        // An all-zero id such as "000000" becomes "", the same as no id.
        if (s.isEmpty() || s.matches("0+")) {
            return "";
        }
        // Locale.US, so letters lower-case the same whatever the device locale.
        return s.toLowerCase(java.util.Locale.US);
    }
}
