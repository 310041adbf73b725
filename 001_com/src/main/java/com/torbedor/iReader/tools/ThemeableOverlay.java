package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The basic mode the user can switch on: no gold tasks or operator pop-ups, and cached data
 * preferred over new requests.
 */
public class ThemeableOverlay {

    public static final String KEY_BASIC_MODE = "basic_mode_enabled";

    public static boolean isEnabled() {
        // Off until the user turns it on.
        return SPHelper.getInstance().getBoolean(KEY_BASIC_MODE, false);
    }

    public static void setEnabled(boolean enabled) {
        SPHelper.getInstance().setBoolean(KEY_BASIC_MODE, enabled);
    }

    /** Whether cached data is used instead of asking the server again. */
    public static boolean preferCache() {
        // Being offline prefers the cache even when basic mode is off.
        return isEnabled() || NetUtil2.isOffline();
    }
}
