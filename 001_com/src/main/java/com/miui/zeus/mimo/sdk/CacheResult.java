package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;

/** The outcome of a cache operation: its data, or the step that failed and why. */
public class CacheResult<T> {
    private final T data;
    private final DiagnosisStep step;
    private final String errorMessage;

    /**
     * Private, so results are made only through success and error.
     */
    private CacheResult(T data, DiagnosisStep step, String errorMessage) {
        this.data = data;
        this.step = step;
        this.errorMessage = errorMessage;
    }

    public static <T> CacheResult<T> success(T data) {
        return new CacheResult<>(data, null, null);
    }

    public static <T> CacheResult<T> error(DiagnosisStep step, String errorMessage) {
        return new CacheResult<>(null, step, errorMessage);
    }

    /**
     * Success means no failed step: an error made with a null step counts as success, and success
     * data may itself be null.
     */
    public boolean isSuccess() {
        return step == null;
    }

    public T getData() {
        return data;
    }

    public DiagnosisStep getStep() {
        return step;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
