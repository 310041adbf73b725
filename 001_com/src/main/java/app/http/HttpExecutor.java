package app.http;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Makes one request with HttpURLConnection and gives the answer's status and streams. */
class HttpExecutor {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    HttpResponse get(String url, Map<String, String> headers) {
        return execute("GET", url, null, null, headers);
    }

    HttpResponse post(String url, String body, String contentType, Map<String, String> headers) {
        byte[] bytes = null;
        try {
            bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        } catch (IOException ignore) {
        }
        return execute("POST", url, bytes, contentType == null ? "application/x-www-form-urlencoded" : contentType, headers);
    }

    /**
     * A multipart upload of the file, the list of files (all under fieldName) and the named files,
     * with the form fields. fileName, when set, names the single file in the form.
     */
    HttpResponse upload(String url, File file, List<File> files, Map<String, File> uploadMaps, String fieldName,
                         String fileName, Map<String, String> params, Map<String, String> headers,
                         ResponseCallback callback) {
        HttpResponse response = new HttpResponse();
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection conn = open("POST", url, headers);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(8192);
            List<Object[]> parts = new ArrayList<>();
            String field = TextUtils.isEmpty(fieldName) ? "file" : fieldName;
            if (file != null) {
                parts.add(new Object[]{field, TextUtils.isEmpty(fileName) ? file.getName() : fileName, file});
            }
            if (files != null) {
                for (File f : files) {
                    parts.add(new Object[]{field, f.getName(), f});
                }
            }
            if (uploadMaps != null) {
                for (Map.Entry<String, File> e : uploadMaps.entrySet()) {
                    parts.add(new Object[]{e.getKey(), e.getValue().getName(), e.getValue()});
                }
            }
            long total = 0;
            for (Object[] p : parts) {
                total += ((File) p[2]).length();
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
                    }
                }
                long sent = 0;
                byte[] buf = new byte[8192];
                for (Object[] p : parts) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                            + "\"; filename=\"" + p[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    InputStream in = new FileInputStream((File) p[2]);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            sent += n;
                            if (callback != null) {
                                callback.onProgress(sent, total);
                            }
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            read(conn, response);
        } catch (IOException e) {
            response.exception = e;
        }
        return response;
    }

    private HttpResponse execute(String method, String url, byte[] body, String contentType, Map<String, String> headers) {
        HttpResponse response = new HttpResponse();
        try {
            HttpURLConnection conn = open(method, url, headers);
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            read(conn, response);
        } catch (IOException e) {
            response.exception = e;
        }
        return response;
    }

    private static HttpURLConnection open(String method, String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
        }
        return conn;
    }

    private static void read(HttpURLConnection conn, HttpResponse response) throws IOException {
        response.statusCode = conn.getResponseCode();
        response.contentLength = conn.getContentLengthLong();
        if (response.statusCode >= 400) {
            response.errorStream = conn.getErrorStream();
        } else {
            response.stream = conn.getInputStream();
        }
    }
}
