package report;

import android.util.Log;

import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed book-open protocol: its error code and message and the protocol text, sent as an
 * open-book report. getInstance().reportException logs a failed upload of the monitor files.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    /**
     * One shared instance, so values set for one failure stay in the next report until they are
     * overwritten.
     */
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private int errorCode;
    private String errorMessage = "";
    private String protocol = "";

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        // Null is stored as "" so the report map never carries a null value.
        this.errorMessage = errorMessage == null ? "" : errorMessage;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol == null ? "" : protocol;
    }

    /**
     * Sends the report; the daily limit of ReportManager applies. flush is kept for callers that
     * want it sent at once, which is always the case here.
     */
    public void report(boolean flush) {
        Map<String, String> params = new HashMap<>();
        // The code is sent as decimal text, and it is "0" if setErrorCode was never called.
        params.put(BaseReport.sceneReasonCode, String.valueOf(errorCode));
        params.put(BaseReport.sceneReason, errorMessage);
        params.put("protocol", protocol);
        ReportManager.report(ReportField.OPEN_BOOK, params);
    }

    public void reportException(String url, Throwable throwable, int code) {
        // This only logs. Nothing is uploaded or retried here.
        Log.e(TAG, "upload failed, code " + code + ", url " + url, throwable);
    }
}
