package com.torbedor.app;

import com.torbedor.iReader.app.Device;

/**
 * Build values the modules' requests carry.
 */
public class AppInfo {

    /** The app's id that the modules' requests carry. */
    public static String appId() {
        return Device.APP_ID;
    }

    /** The p29 request parameter of the build. */
    public static String getP29() {
        // Never null; a missing value gives an empty parameter.
        return Device.P29 == null ? "" : Device.P29;
    }
}
