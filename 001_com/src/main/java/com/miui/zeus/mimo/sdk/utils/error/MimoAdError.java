package com.miui.zeus.mimo.sdk.utils.error;

/**
 * An error told to the media app: a code and its message.
 */
public class MimoAdError {
    /**
     * The ad's view could not be built or shown.
     */
    public static final MimoAdError ERROR_3001 = new MimoAdError(3001, "ad view failed to render");

    /**
     * The fields are final, so shared constants such as ERROR_3001 never change.
     */
    public final int errorCode;
    public final String errorMessage;

    public MimoAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // e.g. MimoAdError{3001, ad view failed to render}
        return "MimoAdError{" + errorCode + ", " + errorMessage + "}";
    }
}
