package com.torbedor.iReader.networkDiagnose.task;

import android.os.SystemClock;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a GET and keeps the first few KB of the body. A non-2xx status is a failure.
 */
public class HttpDiagnoseTask extends DiagnoseTask<HttpDiagnoseResult> {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;
    private static final int MAX_BODY = 8 * 1024;

    private final String url;

    public HttpDiagnoseTask(DiagnoseCallback<HttpDiagnoseResult> callback, String url) {
        super(callback);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected HttpDiagnoseResult execute() throws Exception {
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s each; the read timeout applies to each read, not to the whole body.
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            // Sends the request (GET by default) and waits for the status.
            int code = conn.getResponseCode();
            // A non-2xx status, such as 304 or 404, fails before the body is read.
            if (code < 200 || code >= 300) {
                throw new DiagnoseException("http " + code, SystemClock.elapsedRealtime() - start);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[1024];
                int n;
                // Reads of 1024 bytes stop once 8192 are kept, and the last read is cut to what
                // fits; the rest of the body is never read.
                while (out.size() < MAX_BODY && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, Math.min(n, MAX_BODY - out.size()));
                }
            } finally {
                in.close();
            }
            // The cut at 8 KB can split a multi-byte UTF-8 character at the end.
            return new HttpDiagnoseResult(code, out.toString("UTF-8"), SystemClock.elapsedRealtime() - start);
        } catch (DiagnoseException e) {
            throw e;
        } catch (Exception e) {
            throw new DiagnoseException(e, SystemClock.elapsedRealtime() - start);
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure.
                conn.disconnect();
            }
        }
    }
}
