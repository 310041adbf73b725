package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

/**
 * What the welcome screen needs before it shows its splash: the app's folders.
 */
public class WelcomePreparer {

    public static void prepare() {
        try {
            // Any failure is logged and swallowed, so the splash still shows.
            PATH.init();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }
}
