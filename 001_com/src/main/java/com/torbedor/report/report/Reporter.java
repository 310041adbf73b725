/*
 * Sends one built report; ReporterFactory picks the implementation from the report's severity.
 */
package com.torbedor.report.report;

import report.BaseReport;

public interface Reporter {
    void report(BaseReport baseReport);
}
