/*
 * Performs blocking GET requests described by HttpRequest using HttpURLConnection and returns the
 * response body as a string. execute runs the retry loop; each attempt calls openConnection, which
 * builds the URL with query parameters and applies headers and timeouts, and then readStream,
 * which drains the body. From the request only the URL, headers, params, timeout and retry count
 * are read here.
 */
package app.network;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.tools.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;

public class HttpClient {

    /**
     * Reads the whole stream and always closes it. The collected bytes are decoded at once with
     * the platform charset.
     */
    private static String readStream(InputStream is) throws IOException {
        try {
            String result = "";

            if (is == null) {
                throw new IOException();
            }

            byte[] buffer = new byte[1024];
            int n = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            result = bytes.toString();
            return result;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private static HttpURLConnection openConnection(HttpRequest request) throws IOException {
        StringBuilder url = new StringBuilder(request.getUrl());
        ArrayMap<String, String> params = request.getParams();
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                // A "?" past position 0 means a query string already exists, so the pair is joined
                // with "&" instead of starting one.
                if(url.indexOf("?") > 0){
                    url.append("&")
                            .append(key)
                            .append("=")
                            .append(params.get(key));
                }else {
                    url.append("?")
                            .append(key)
                            .append("=")
                            .append(params.get(key));
                }

            }
        }

        URL u = new URL(url.toString());
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();

        ArrayMap<String, String> requestHeaders = request.getHeaders();
        if (requestHeaders != null) {

            Iterator<String> it = requestHeaders.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                conn.addRequestProperty(key, requestHeaders.get(key));
            }

        }

        // The same value bounds both connecting and reading; the default of 0 means no limit for
        // HttpURLConnection.
        int timeout = request.getTimeout();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");

        LOG.v(u.toString());
        return conn;
    }

    public static String execute(HttpRequest request) {
        HttpURLConnection conn = null;
        // Attempts total retryCount + 1, so retryCount 2 allows up to 3. Every failed attempt, the
        // last included, is followed by a 100 ms sleep before looping or returning null.
        for (int k = 0; k < (request.getRetryCount() + 1); k++) {
            try {
                conn = openConnection(request);
                // HttpURLConnection throws IOException here for error statuses of 400 and above,
                // which counts as a failed attempt.
                InputStream in = conn.getInputStream();
                String encode = readStream(in);
                conn.disconnect();
                LOG.v(encode);
                return encode;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
            } catch (AssertionError e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Null means every attempt failed.
        return null;
    }


}
