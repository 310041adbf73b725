package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;

/**
 * Where an ad load or a resource load failed: the step, and either a message and/or a throwable
 * (result type 1), a detail code and message (type 2), or the step alone (type 0).
 */
public class LoadError {
    private final DiagnosisStep step;
    private final String errorMessage;
    private final Throwable throwable;
    private final int detailCode;
    private final String detailMessage;
    private final int resultType;

    /**
     * Result type 0: the step alone.
     */
    public LoadError(DiagnosisStep step) {
        this(step, null, null);
    }

    public LoadError(DiagnosisStep step, String errorMessage) {
        this(step, errorMessage, null);
    }

    public LoadError(DiagnosisStep step, String errorMessage, Throwable throwable) {
        this.step = step;
        this.errorMessage = errorMessage;
        this.throwable = throwable;
        this.detailCode = 0;
        this.detailMessage = null;
        // Must follow the field assignments, since getErrorMessage reads them. A throwable with a
        // message also makes type 1. A throwable without one, or nothing at all, stays type 0.
        this.resultType = TextUtils.isEmpty(getErrorMessage()) ? 0 : 1;
    }

    public LoadError(DiagnosisStep step, int detailCode, String detailMessage) {
        this.step = step;
        this.errorMessage = null;
        this.throwable = null;
        this.detailCode = detailCode;
        this.detailMessage = detailMessage;
        // Type 2 even when detailMessage is null or empty.
        this.resultType = 2;
    }

    public DiagnosisStep getStep() {
        return step;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /** The message given, else the throwable's. */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        }
        // An empty given message falls back to the throwable's as well.
        return throwable == null ? null : throwable.getMessage();
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public int getResultType() {
        return resultType;
    }

    /** The step and what is known of the failure, for the log and the report. */
    public String buildReport() {
        StringBuilder builder = new StringBuilder();
        if (step != null) {
            builder.append(step.name());
        }
        // Type 2 gives the code and reason, e.g. "KEY_FAIL_WHEN_HTTP_RESPONSE 404 Not Found". A
        // null detail message prints as "null".
        String message = resultType == 2 ? detailCode + " " + detailMessage : getErrorMessage();
        if (!TextUtils.isEmpty(message)) {
            builder.append(' ').append(message);
        }
        return builder.toString();
    }
}
