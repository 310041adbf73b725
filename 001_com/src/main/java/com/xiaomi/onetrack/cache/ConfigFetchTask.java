package com.xiaomi.onetrack.cache;

/**
 * Runs the report-config check once on the OneTrack thread.
 */
final class ConfigFetchTask implements Runnable {
    @Override
    public void run() {
        // Each run does one check; post the task again for another.
        ReportConfig.report();
    }
}
