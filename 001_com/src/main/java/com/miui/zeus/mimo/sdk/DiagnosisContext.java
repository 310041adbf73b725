package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;

/** The step an ad load is stuck at, with its record, for the diagnosis log's summary. */
public class DiagnosisContext {
    private final LoadError record;

    public DiagnosisContext(LoadError record) {
        this.record = record;
    }

    /**
     * Null when there is no record, so callers must allow a null step.
     */
    public DiagnosisStep getCurrentStep() {
        return record == null ? null : record.getStep();
    }

    public LoadError getRecord() {
        return record;
    }
}
