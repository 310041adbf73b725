package com.miui.zeus.mimo.sdk.diagnosis;

/**
 * The steps of an ad load the diagnosis log can name as where it went wrong.
 */
public enum DiagnosisStep {
    KEY_FAIL_WHEN_NO_NETWORK,
    KEY_EXCEPTION_WHEN_START_AD_REQUEST,
    KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST,
    KEY_EXCEPTION_WHEN_CREATE_AD_VIEW,
    KEY_EXCEPTION_WHEN_DOWNLOAD_TO_FILE,
    KEY_FAIL_WHEN_DOWNLOAD_COMMIT_FILE_CACHE
}
