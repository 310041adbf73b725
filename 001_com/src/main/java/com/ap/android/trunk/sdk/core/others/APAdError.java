package com.ap.android.trunk.sdk.core.others;

/**
 * Why an ad could not be loaded, assembled or shown: the SDK's error code and its message.
 */
public class APAdError {
    private final int code;
    private final String msg;

    public APAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Prints as APAdError{code, msg}; a null message prints as "null".
        return "APAdError{" + code + ", " + msg + "}";
    }
}
