package com.vivo.mobilead.util;

/**
 * Notes the events of ads from other networks that the app's wrappers pass through: an ad of a
 * slot loaded (d), was clicked (a) or was shown (b). The notes go to the ad log; nothing is sent.
 */
public final class q0_2 {
    /**
     * All three events share this tag, so filtering on it shows a slot's loads, shows and clicks
     * together.
     */
    private static final String TAG = "ThirdAdEvent";

    private q0_2() {
    }

    /** An ad of the slot loaded. */
    public static void d(String slotId, int adType) {
        AdLog.debug(TAG, "load slot=" + slotId + " type=" + adType);
    }

    /** An ad of the slot was clicked. */
    public static void a(String slotId, int adType) {
        AdLog.debug(TAG, "click slot=" + slotId + " type=" + adType);
    }

    /** An ad of the slot was shown. */
    public static void b(String slotId, int adType) {
        AdLog.debug(TAG, "show slot=" + slotId + " type=" + adType);
    }
}
