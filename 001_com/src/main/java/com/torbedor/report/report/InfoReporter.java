/*
 * Shows the report's tag as a toast; ReporterFactory uses it for INFO severity.
 */
package com.torbedor.report.report;

import com.torbedor.iReader.app.APP;
import report.BaseReport;

public class InfoReporter implements Reporter {
    @Override
    public void report(BaseReport baseReport) {
        APP.showToast(baseReport.getTag());
    }
}
