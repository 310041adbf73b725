package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.http.Error;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Runs an HttpRequest over HttpURLConnection; a non-2xx status or an exception is a failure. */
public class MimoHttpClient {

    public ApiResult<HttpResponse> executeWithTimeout(HttpRequest request, int timeoutMillis) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(request.isGet() ? "GET" : "POST");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!request.isGet() && request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                return ApiResult.failure(Error.SERVER,
                        new LoadError(DiagnosisStep.KEY_FAIL_WHEN_HTTP_RESPONSE, code, connection.getResponseMessage()));
            }
            return ApiResult.success(new HttpResponse(connection, code));
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            return ApiResult.failure(Error.NETWORK, new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST, null, e));
        }
    }
}
