package com.dorbetor.store;

/**
 * Keeps the time of a slot's last click, beside the exposure times of {@link UrlConfig.ReportUrls}.
 */
public final class ClickReporter {
    private ClickReporter() {
    }

    public static void report(AdData ad) {
        AdConfig config = ad == null ? null : ad.getBaseAdConfig();
        if (config == null) {
            return;
        }
        // The key is the click prefix plus the slot id, so each slot keeps only its latest click
        // time.
        CountdownTimeProvider.saveTime(UrlConfig.ReportUrls.clickUrl + config.slotId, System.currentTimeMillis());
    }
}
