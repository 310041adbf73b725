package com.torbedor.iReader.app;

/**
 * Device identifiers as the analytics events carry them: EncodeUtil's form.
 */
public class DeviceIdUtil {

    public static String encode(String id) {
        // A null or empty id comes back as "".
        return EncodeUtil.encode(id);
    }
}
