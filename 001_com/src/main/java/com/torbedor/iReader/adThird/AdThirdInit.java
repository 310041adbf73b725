package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

/**
 * The one-time start of the third-party push, verify and attribution services. They may start
 * only after the privacy dialog was agreed; until then init does nothing and isInitialized says
 * false, so their callers skip them.
 */
public final class AdThirdInit {

    private static volatile boolean sInitialized;

    private AdThirdInit() {
    }

    public static synchronized void init(Context context) {
        if (sInitialized || context == null) {
            return;
        }
        // Refused before agreement without setting the flag, so a later call after the dialog is
        // agreed still runs.
        if (!PrivacyDialogHelper.isPrivacyAgreed()) {
            return;
        }
        // Set only once both checks passed; later calls return at once.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
