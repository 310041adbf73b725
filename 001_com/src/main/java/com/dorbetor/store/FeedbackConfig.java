package com.dorbetor.store;

/**
 * The shared feedback material: the ad data (with its image url) that feedback views report.
 */
public final class FeedbackConfig {
    /**
     * Public and not final, so any caller may replace this instance.
     */
    public static AdData feedbackData = new AdData();

    private FeedbackConfig() {
    }
}
