package com.miui.zeus.mimo.sdk.diagnosis;

import mimo_1011.strings.codec.StringDecoder;

/**
 * The steps of an ad load the diagnosis log can name as where it went wrong. Each step tells its
 * reason from a throwable (level 1), from an error code and message (level 2), or by itself (level 3),
 * and a suggestion.
 */
public enum DiagnosisStep {
    /**
     * The first argument is the reason level: 1 uses a throwable, 2 an error code and message, 3
     * the step alone.
     */
    KEY_FAIL_WHEN_NO_NETWORK(3, StringDecoder.decode(new byte[]{}, "")),
    KEY_EXCEPTION_WHEN_START_AD_REQUEST(1, StringDecoder.decode(new byte[]{}, "")),
    KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST(1, StringDecoder.decode(new byte[]{}, "")),
    KEY_EXCEPTION_WHEN_BUILD_HTTP_REQUEST(1, StringDecoder.decode(new byte[]{}, "")),
    KEY_FAIL_WHEN_HTTP_RESPONSE(2, StringDecoder.decode(new byte[]{}, "")),
    KEY_EXCEPTION_WHEN_CREATE_AD_VIEW(1, StringDecoder.decode(new byte[]{}, "")),
    KEY_EXCEPTION_WHEN_DOWNLOAD_TO_FILE(1, StringDecoder.decode(new byte[]{}, "")),
    KEY_FAIL_WHEN_DOWNLOAD_COMMIT_FILE_CACHE(3, StringDecoder.decode(new byte[]{}, ""));

    private final int reasonLevel;
    private final String suggest;

    DiagnosisStep(int reasonLevel, String suggest) {
        this.reasonLevel = reasonLevel;
        this.suggest = suggest;
    }

    public int getReasonLevel() {
        return reasonLevel;
    }

    public String getThrowableReason(Throwable throwable) {
        // Gives the name alone for a null throwable, else the name, a space and the throwable's
        // toString.
        return throwable == null ? name() : name() + " " + throwable;
    }

    public String getErrorReason(int errorCode, String errorMessage) {
        // For example, "KEY_FAIL_WHEN_HTTP_RESPONSE 404 Not Found". A null message prints as
        // "null".
        return name() + " " + errorCode + " " + errorMessage;
    }

    public String getErrorReason() {
        return name();
    }

    public String getSuggest() {
        return suggest;
    }

    public String getSuggest(int errorCode) {
        return suggest;
    }
}
