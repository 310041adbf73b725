package cn.jy.ad.code;

import android.content.Context;

import org.json.JSONObject;

/** Posts one report event to the SDK's report path; a failure is dropped. */
public final class ReportSender extends ApiRequestBase {
    private final JSONObject body = new JSONObject();

    private ReportSender(String key, String value) {
        AdHashUtil.putValue(body, key, value);
    }

    public static void send(Context context, String key, String value) {
        // Each call builds a fresh sender, so the body holds only this one pair.
        new ReportSender(key, value).send();
    }

    @Override
    public ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest();
        request.path = AdStrings.REPORT_PATH;
        request.method = 2;
        request.body = body.toString();
        return request;
    }

    /**
     * The reply is not read and errors are ignored, so the caller never learns the outcome.
     */
    @Override
    public void onResponse(int status, String body) {
    }

    @Override
    public void onError(int code, String message) {
    }
}
