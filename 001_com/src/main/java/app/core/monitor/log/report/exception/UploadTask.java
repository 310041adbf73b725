/*
 * Drains the reporter's pending batch under LogReporter.lock and wraps the entries as a data array
 * next to a cached header. It posts the JSON body to the report endpoint only while the flag
 * ApmDelegate.g_2.a.e is set. A failure with a status in the 5xx range blocks further reporting
 * until LogReporter.onTimeEvent clears it.
 */
package app.core.monitor.log.report.exception;

import com.bytedance.apm.internal.ApmDelegate;

import app.event3.AppContextHolder;

import net.HttpUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTask implements Runnable {
    public final LogReporter reporter;

    public UploadTask(LogReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            LinkedList<LogEntry> tmp = new LinkedList<>();
            // Clearing the list and zeroing pendingCount under the same lock keeps the count in
            // step with the size-based count that report writes.
            synchronized (LogReporter.lock) {
                tmp.addAll(reporter.pendingLogs);
                reporter.pendingLogs.clear();
                reporter.pendingCount = 0;
            }
            // Two tasks posted back to back are handled by this check: the second finds nothing
            // and sends no request.
            if (tmp.isEmpty()) {
                return;
            }
            JSONObject jxt = new JSONObject();
            JSONArray array = new JSONArray();
            while (!tmp.isEmpty()) {
                LogEntry it = tmp.poll();
                if (it != null) {
                    // Each message must be JSON object text; otherwise the parse throws into the
                    // outer catch and the drained batch is not sent.
                    array.put(new JSONObject(it.message));
                }
            }
            jxt.put("data", array);
            // The common params are fetched once and then reused for every later upload.
            if (reporter.header == null) {
                reporter.header = AppContextHolder.getCommonParams();
            }
            jxt.put("header", reporter.header);
            String endpoint = LogReporter.endpoint;
            String body = jxt.toString();
            try {
                // When the flag is false, the batch has already been drained and is discarded.
                if (ApmDelegate.g_2.a.e) {
                    HttpUtils.post(HttpUtils.appendParams(endpoint, AppContextHolder.getQueryParams()), body.getBytes(), CompressType.GZIP, "application/json; charset=utf-8", true);
                }
            } catch (Throwable e) {
                // Failures that are not HttpStatusException keep the status at -1 and never block
                // uploads.
                int status = -1;
                if (e instanceof HttpStatusException) {
                    status = ((HttpStatusException) e).statusCode;
                }
                // pause uploading after a server error
                if (status >= 500 && status <= 600) {
                    // The 500 to 600 range is inclusive, and blockedSince starts the thirty-minute
                    // window checked in onTimeEvent.
                    reporter.blockedSince = System.currentTimeMillis();
                    reporter.uploadBlocked = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
