package com.evvolin.ssp.open;

/** An error the SDK reports: a code and a message. */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    /**
     * The message may be null; toString then prints "null".
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ", " + errorMessage + "}";
    }
}
