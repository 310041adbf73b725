package com.torbedor.iReader.read.util;

import com.torbedor.iReader.app.APP;

/**
 * Called when a screen has come back to the front (after its onResume): the app counts as in
 * front again, as the shelf screen marks it on its own resume.
 */
public class ResumeHelper {

    /**
     * Only ever sets the flag to true.
     */
    public static void onPostResume() {
        APP.sIsFontground = true;
    }
}
