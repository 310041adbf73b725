package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;

/**
 * Steps that follow the welcome screen's initialisation.
 */
public class StartupTools {

    /** The network-change receiver that Android 7 and later deliver only to registered code. */
    public static void afterWelcomeInit() {
        APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
    }
}
