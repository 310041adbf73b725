/*
 * Lists the report kinds. Each pairs a numeric code, a name used in preference keys, a display
 * label, and the BaseReport subclass that ReportManager builds by reflection.
 */
package com.torbedor.report.report;

import app.openbook.OpenBookFailReport;
import report.BaseReport;
import report.DefaultReport;

public enum ReportField {
    DOWNLOAD_BOOK(1, "download_book", "下载书籍", DefaultReport.class),
    OPEN_BOOK(2, "openBook", "打开图书", OpenBookFailReport.class),
    SHARE(4, "share", "分享", DefaultReport.class);

    private final int mCode;
    /**
     * Must have a public (ReportField, Map) constructor, because ReportManager looks it up with
     * getConstructor.
     */
    private final Class<? extends BaseReport> mCollector;
    /**
     * Used as the suffix of the daily-limit keys, so each kind needs its own name to keep separate
     * counters.
     */
    private final String mName;
    private final String mValue;

    ReportField(int code, String name, String value, Class<? extends BaseReport> collector) {
        mCode = code;
        mName = name;
        mValue = value;
        mCollector = collector;
    }

    public int getCode() {
        return mCode;
    }

    public Class<? extends BaseReport> getCollector() {
        return mCollector;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
