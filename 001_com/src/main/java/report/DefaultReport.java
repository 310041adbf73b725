/*
 * Report that adds no fields or files of its own, so prepare sends only common fields and queued
 * files, at error severity.
 */
package report;

import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.util.Map;

public class DefaultReport extends BaseReport {
    public DefaultReport(ReportField reportField, Map<String, String> extras) {
        super(reportField, extras);
    }

    @Override
    public void collectData() {}

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }
}
