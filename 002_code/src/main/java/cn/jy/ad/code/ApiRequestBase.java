package cn.jy.ad.code;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Sends the request that {@link #buildRequest()} builds on the SDK's background thread, and hands
 * the status and body to {@link #onResponse}, or a failure to {@link #onError}.
 */
public abstract class ApiRequestBase implements Runnable {

    public abstract ApiRequest buildRequest();

    public abstract void onResponse(int status, String body);

    public abstract void onError(int code, String message);

    public void send() {
        // Every request shares the one executor thread, so requests run one at a time, in
        // submission order.
        AsyncExecutor.get().execute(this);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            ApiRequest request = buildRequest();
            connection = (HttpURLConnection) new URL(request.path).openConnection();
            // 10 s to connect and 10 s per read; a timeout ends in onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (request.method == 2) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (request.body != null) {
                    // Output is enabled only when there is a body, so a POST without a body sends
                    // none.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(request.body.getBytes(Charset.forName("UTF-8")));
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // From status 400 up, the body is on the error stream, which may be null; then the
            // body is empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8 whatever charset the response declares.
            onResponse(status, body.toString("UTF-8"));
        } catch (Throwable e) {
            onError(ApiError.HTTP_NETWORK_ERROR.code, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
