package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * When the app may ask the user to rate it: once, and only after the user has read long enough
 * (the value handed over with the shelf's message, in ms).
 */
public final class GuideDialogBase {

    /** Reading time after which the rating dialog may show: 30 minutes. */
    public static final long MIN_READ_TIME_MS = 30 * 60 * 1000L;
    static final String KEY_EVALUATION_SHOWN = "key_evaluation_dialog_shown";

    private GuideDialogBase() {
    }

    public static boolean shouldShowEvaluation(Long readTimeMs) {
        // A null or short reading time never allows the dialog; 29 minutes is 1,740,000 ms, below
        // the 1,800,000 needed.
        if (readTimeMs == null || readTimeMs < MIN_READ_TIME_MS) {
            return false;
        }
        // Once markEvaluationShown has run, this flag keeps the dialog from showing again.
        return !SPHelper.getInstance().getBoolean(KEY_EVALUATION_SHOWN, false);
    }

    /**
     * The same rule as shouldShowEvaluation, under a second name.
     */
    public static boolean shouldShowRateDialog(Long readTimeMs) {
        return shouldShowEvaluation(readTimeMs);
    }

    static void markEvaluationShown() {
        SPHelper.getInstance().setBoolean(KEY_EVALUATION_SHOWN, true);
    }
}
