package cn.jy.ad.code;

import android.text.TextUtils;

import java.io.FileWriter;

/** Drops a crash report that repeats the last one, and appends text to the crash log file. */
public final class ReportFilter {
    private static final ReportFilter INSTANCE = new ReportFilter();

    /** The crash log file, set when the native handler starts; null for none. */
    public String logPath;

    private String lastReport;

    public static ReportFilter getInstance() {
        return INSTANCE;
    }

    /** True when the report should not be sent. */
    public synchronized boolean filter(String report) {
        // Only the latest report is remembered, so A, B, A sends all three. An empty or null
        // report is always dropped.
        if (TextUtils.isEmpty(report) || report.equals(lastReport)) {
            return true;
        }
        lastReport = report;
        return false;
    }

    public void appendText(String text) {
        // Opens in append mode. A null logPath or a failed write is caught here, so nothing is
        // logged and the caller is not told.
        try (FileWriter writer = new FileWriter(logPath, true)) {
            writer.write(text);
        } catch (Exception ignored) {
        }
    }
}
