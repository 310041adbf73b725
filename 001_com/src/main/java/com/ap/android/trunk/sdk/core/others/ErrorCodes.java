package com.ap.android.trunk.sdk.core.others;

/**
 * The message of an SDK error code, as handed to the host with the APAdError.
 */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    /**
     * Any int gives a message, e.g. 1002 gives "ad error 1002".
     */
    public static String getErrorMsg(int code) {
        return "ad error " + code;
    }
}
