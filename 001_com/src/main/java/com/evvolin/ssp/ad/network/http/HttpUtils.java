/*
 * Builds HttpURLConnection objects with the SDK user agent, a timeout and optional headers, can
 * follow 3xx redirects by hand, and runs GET and POST requests that return an HttpResponse. Each
 * execute method gets a connection from getHttpURLConnection, writes any body, then hands it to
 * readResponse, which copies the whole body into memory and closes the streams. Any exception on
 * that path goes to buildErrorResponse instead, which disconnects and returns a response holding
 * only the exception.
 */
package com.evvolin.ssp.ad.network.http;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.evvolin.ssp.ad.config.AdSdkConfig;
import com.evvolin.ssp.ad.statusbar.AdLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
    /**
     * In milliseconds, applied separately as both connect and read timeout, so one request can
     * wait up to about 20 seconds.
     */
    private static int defaultTimeout = 10000;

    public static HttpURLConnection getHttpURLConnection(String addrUrl, String method, Map<String, String> header) throws IOException {
        return getHttpURLConnection(addrUrl, method, defaultTimeout, header, true);
    }
    public static HttpURLConnection getHttpURLConnection(String addrUrl, String method) throws IOException {
        return getHttpURLConnection(addrUrl, method, defaultTimeout, null, true);
    }
    public static HttpURLConnection getHttpURLConnection(String addrUrl) throws IOException {
        return getHttpURLConnection(addrUrl, "GET", defaultTimeout, null, true);
    }


    /**
     * Does not connect by itself when isRedirect is false; with isRedirect true the request is
     * sent while redirects are resolved, so the returned connection already has its response.
     */
    public static HttpURLConnection getHttpURLConnection(String addrUrl, String method, int timeout, Map<String, String> header, boolean isRedirect) throws IOException {
        HttpURLConnection httpConn;
        URL url = new URL(addrUrl);

        // Tag this thread's network traffic if it has no tag yet
        try {
            if (TrafficStats.getThreadStatsTag() == -1) {
                TrafficStats.setThreadStatsTag(1);
            }
        } catch (Throwable throwable) {
            // A tagging failure is only printed, so connection setup still goes on.
            throwable.printStackTrace();
        }
        // URLs beginning with "https" get the HTTPS setup with the SSL hostname verifier; if
        // anything in it throws, the exception is printed and control falls through to the generic
        // setup below, which opens a fresh connection to the same URL.
        if (addrUrl.startsWith("https")) {
            try {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                // Set User agent
                httpsConn.setRequestProperty("User-Agent", AdSdkConfig.userAgent);
                httpsConn.setHostnameVerifier(new SslHostnameVerifier());
                httpsConn.setInstanceFollowRedirects(true);
                httpsConn.setConnectTimeout(timeout);
                httpsConn.setReadTimeout(timeout);
                httpsConn.setRequestMethod(method);

                if (method == "POST") {
                    httpsConn.setDoOutput(true);
                    // Enable input stream
                    httpsConn.setDoInput(true);
                    // Disable caching
                    httpsConn.setUseCaches(false);

                }
                if (header != null) {
                    for (String key : header.keySet()) {
                        httpsConn.setRequestProperty(key, header.get(key));
                    }

                }
                if (isRedirect) {
                    return (HttpsURLConnection) getRedirectionUrl(httpsConn);
                } else {
                    return httpsConn;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Used for every non-https URL and after a failed HTTPS setup.
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setRequestProperty("User-Agent", AdSdkConfig.userAgent);
        httpConn.setConnectTimeout(timeout);
        httpConn.setReadTimeout(timeout);
        httpConn.setInstanceFollowRedirects(true);

        httpConn.setRequestMethod(method);
        if (method == "POST") {
            httpConn.setDoOutput(true);
            // Enable input stream
            httpConn.setDoInput(true);
            // Disable caching
            httpConn.setUseCaches(false);

        }

        if (header != null) {
            for (String key : header.keySet()) {
                httpConn.setRequestProperty(key, header.get(key));
            }

        }
        if (isRedirect) {
            return getRedirectionUrl(httpConn);
        } else {
            return httpConn;
        }
    }

    /**
     * Follows 3xx redirects and returns the last connection reached
     */
    public static HttpURLConnection getRedirectionUrl(HttpURLConnection conn) {
        return getRedirectionUrl(conn, null);
    }

    /**
     * Each 3xx hop opens a new connection to the Location URL. For example 302 then 200: the first
     * connection reports 302, its Location is opened, that reports 200, and the loop stops and
     * returns the second connection.
     */
    public static HttpURLConnection getRedirectionUrl(HttpURLConnection conn, HashMap<String, String> header) {
        int responseCode;
        String newUrl;
        try {
            responseCode = conn.getResponseCode();
            while (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE
                    && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {

                newUrl = conn.getHeaderField("Location");

                // The new connection gets only the given header map, not the user agent, timeouts
                // or method set on the first one.
                conn = (HttpURLConnection) new URL(newUrl).openConnection();
                if (header != null) {
                    for (String key : header.keySet()) {
                        conn.setRequestProperty(key, header.get(key));
                    }
                }

                responseCode = conn.getResponseCode();
            }
        } catch (Exception e) {
            // On any failure the last connection reached is returned as it stands, and the error
            // is only printed.
            e.printStackTrace();
        }
        return conn;
    }


    /**
     *
     * @param input inputStream
     * @return Stream byte[]
     * @throws IOException Stream exception
     */
    public static  byte[] toByteArray(InputStream input) throws IOException {
        // Reads in 4096-byte chunks until read returns -1; the input stream is left open for the
        // caller to close.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
       return output.toByteArray();
    }

    HttpResponse executeGet(String requestURL, Map<String, String> header) {
        HttpURLConnection conn = null;
        try {
            AdLogger.dNoClassName("requestURL=" + requestURL);
            // This overload uses the default timeout and follows redirects, so the request is
            // already sent when readResponse asks for the result.
            conn = getHttpURLConnection(requestURL, "GET", header);
            return readResponse(conn);
        } catch (Exception e) {
            return buildErrorResponse(conn, e);
        }

    }

    HttpResponse executePost(String requestURL, String postData, String type, Map<String, String> header) {
        HttpURLConnection conn = null;
        try {
            // Redirects stay off because following them would send the request before the body is
            // written; the headers are passed as null here and applied below, after the
            // Content-Type.
            conn = getHttpURLConnection(requestURL, "POST", defaultTimeout, null, false);
            // Enable output stream
            conn.setDoOutput(true);
            // Enable input stream
            conn.setDoInput(true);
            // Disable caching
            conn.setUseCaches(false);
            if (!TextUtils.isEmpty(type)) {
                conn.setRequestProperty("Content-Type", type);
            }

            if (header != null) {
                applyHeaders(conn, header);
            }

            // The request line and headers are fixed once connected, so every property must be set
            // before this call.
            conn.connect();
            // Ready to send POST data
            if (!TextUtils.isEmpty(postData)) {
                // The body is sent as UTF-8 text, and closing the writer also closes the
                // connection's output stream, which finishes the body.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                writer.write(postData);
                writer.close();
            }
            return readResponse(conn);

        } catch (Exception e) {
            return buildErrorResponse(conn, e);
        }

    }

    HttpResponse executePostBytes(String requestURL, byte[] postData, Map<String, String> header) {
        HttpURLConnection conn = null;
        try {

            // Headers go straight into the connection and no Content-Type is set here, so any type
            // must come in the header map.
            conn = getHttpURLConnection(requestURL, "POST", 10000, header, false);

            if (!TextUtils.isEmpty(postData.toString())) {
                // The bytes are written unchanged, then flushed and closed before the response is
                // read.
                OutputStream out = conn.getOutputStream();
                out.write(postData);
                out.flush();
                out.close();
            }
            return readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return buildErrorResponse(conn, e);
        }
    }

    private void applyHeaders(HttpURLConnection conn, Map<String, String> header) {
        if (header != null) {
            for (String key : header.keySet()) {
                conn.setRequestProperty(key, header.get(key));
            }
        }

    }

    /**
     * Any IOException raised while reading propagates to the execute method, which turns it into
     * an error response.
     */
    private HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpResponse result = new HttpResponse();
        result.code = connection.getResponseCode();
        // HttpURLConnection gives -1 when the server sends no length.
        result.contentLength = connection.getContentLength();
        // The whole body is held in memory, so its size is bounded only by what the server
        // returns.
        result.inputByte = HttpUtils.toByteArray(connection.getInputStream());
        // Wrapping the copied bytes lets callers read the body after the connection's own stream
        // is closed.
        result.inputStream = new ByteArrayInputStream(result.inputByte);
        result.errorStream = connection.getErrorStream();

        // Failures while closing are only printed, so the filled result is still returned.
        try {
            if (connection.getInputStream() != null) {
                connection.getInputStream().close();
            }

            if (connection.getErrorStream() != null) {
                connection.getErrorStream().close();
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * Status code stays 0 and the streams stay null, so callers can tell a failure by the non-null
     * exception.
     */
    private HttpResponse buildErrorResponse(HttpURLConnection conn, Exception e) {
        if (conn != null) {
            conn.disconnect();
        }

        HttpResponse mErrorResult = new HttpResponse();
        mErrorResult.exception = e;
        return mErrorResult;


    }
}
