/*
 * Maps a severity to a new reporter: INFO to a toast, WARNING to an upload the user confirms, and
 * ERROR to a direct log upload. Null or any other severity gives null, which ReportManager skips.
 */
package com.torbedor.report.report;

import com.torbedor.report.Severity;

public class ReporterFactory {
    public static Reporter create(Severity severity) {
        if (severity == null) return null;

        Reporter reporter;
        // Each call builds a new instance, so upload state such as zipFile and listener is never
        // shared between reports.
        if (severity == Severity.INFO) {
            reporter = new InfoReporter();
        } else if (severity == Severity.WARNING) {
            reporter = new WarningReporter();
        } else if (severity == Severity.ERROR){
            reporter = new LogUploadReporter();
        } else {
            reporter = null;
        }
        return reporter;
    }
}
