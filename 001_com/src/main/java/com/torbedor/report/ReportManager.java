/*
 * Takes report requests and limits each report kind to three per calendar day, using counters kept
 * in preferences. It then builds the report object by reflection on a background task and passes
 * it to the reporter chosen by the report's severity. Open-book reports are also passed to a
 * silent uploader before the limit is checked. The class also holds the report host base URLs that
 * uploads pick from at random.
 */
package com.torbedor.report;

import app.openbook.OpenBookSilentUploader;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;
import com.torbedor.report.report.Reporter;
import com.torbedor.report.report.ReporterFactory;
import report.BaseReport;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Random;

public class ReportManager {

    /**
     * The limit applies to each ReportField separately, because the preference keys include the
     * field name.
     */
    private static final int MAX_DAILY_REPORTS = 3; // 每天上传的最大日志数
    private static final String DAY_TIME_KEY_PREFIX = "day_report_time";
    /**
     * Full keys look like "day_report_count_share", made from the prefix, "_" and the field name.
     */
    private static final String DAY_COUNT_KEY_PREFIX = "day_report_count";

    private static final String[] SERVER_URLS = new String[]{
            "https://domain01.reporthost01.example/",
            "https://domain02.reporthost01.example/",
            "https://domain01.reporthost02.example/"
    };

    private ReportManager() {
        throw new AssertionError();
    }

    /**
     * 获取随机服务端域名.
     *
     * @return 域名
     */
    public static String randomServerUrl() {
        Random random = new Random();
        // The bound 3 is written out to match SERVER_URLS; adding a host means changing it too.
        int index = random.nextInt(3);
        return SERVER_URLS[index];
    }

    /**
     * Synchronized so that reading, testing and writing back the day counter cannot interleave
     * between threads.
     */
    public static synchronized void report(final ReportField reportField, final Map<String, String> params) {
        if (reportField == null || params == null) {
            return;
        }
        // The open-book uploader runs before the daily limit is checked, so it sees every
        // open-book report.
        if (reportField.getCode() == ReportField.OPEN_BOOK.getCode()) {
            OpenBookSilentUploader.getInstance().postUpload(params);
        }
        String dayTime = SPHelperTemp.getInstance().getString(DAY_TIME_KEY_PREFIX + "_" + reportField.getName(), "");
        // A stored date that differs from today, including the empty default on first use, resets
        // that kind's counter to 0.
        int cmpDay = DATE.compareYMD(DATE.getDateYMD(), dayTime);
        if (cmpDay != 0) {
            SPHelperTemp.getInstance().setString(DAY_TIME_KEY_PREFIX + "_" + reportField.getName(), DATE.getDateYMD());
            SPHelperTemp.getInstance().setInt(DAY_COUNT_KEY_PREFIX + "_" + reportField.getName(), 0);
        }
        int count = SPHelperTemp.getInstance().getInt(DAY_COUNT_KEY_PREFIX + "_" + reportField.getName(), 0);
        // The fourth call in one day finds count 3 and returns without reporting.
        if (count >= MAX_DAILY_REPORTS) {
            return;
        }
        // The counter goes up before the task runs, so a report that fails later still uses up one
        // of the day's slots.
        SPHelperTemp.getInstance().setInt(DAY_COUNT_KEY_PREFIX + "_" + reportField.getName(), ++count);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getConstructor finds only public constructors, so each collector class needs
                    // a public (ReportField, Map) constructor.
                    BaseReport report = (BaseReport) reportField.getCollector()
                            .getConstructor(ReportField.class, Map.class)
                            .newInstance(reportField, params);
                    // A null or unknown severity gives no reporter, and the report is silently
                    // dropped.
                    Reporter r = ReporterFactory.create(report.getSeverity());
                    if (r != null) {
                        r.report(report);
                    }
                } catch (NoSuchMethodException e) {
                    LOG.e("NoSuchMethodException", e);
                } catch (InstantiationException e) {
                    LOG.e("InstantiationException", e);
                } catch (IllegalAccessException e) {
                    LOG.e("IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    LOG.e("InvocationTargetException", e);
                } catch (Throwable throwable) {
                    LOG.e("Exception", throwable);
                }
            }
        });
    }
}
