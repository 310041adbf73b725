package com.torbedor.report;

/**
 * How serious a report is; it picks the reporter that sends it.
 */
public enum Severity {
    /**
     * Listed from least to most serious.
     */
    INFO,
    WARNING,
    ERROR
}
