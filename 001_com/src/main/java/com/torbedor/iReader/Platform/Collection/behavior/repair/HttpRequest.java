/*
 * An HTTP client over HttpURLConnection for one GET or form-encoded POST. The method is fixed at
 * construction; callers may then set form params or a raw body and the gzip flag before calling
 * request. request rewrites the URL, swaps the host for an IP through DnsManager, opens the
 * connection with 5-second timeouts, writes any POST payload, and reads the status and full
 * response into an HttpResponse. Form params take precedence over the raw body when both are set.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import androidx.collection.ArrayMap;

import app.dns.DnsManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    public static final int TIMEOUT_MS = 5000;

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * When non-empty, these are form-encoded as the POST body, and body below is ignored.
     */
    private ArrayMap<String,String> params;
    private byte[] body;
    private int method = METHOD_GET;
    /**
     * Setting this only adds a content-encoding: gzip header; the payload bytes are sent exactly
     * as given.
     */
    private boolean gzipEnabled = false;

    public HttpRequest(int method){
        this.method = method;
    }

    /**
     * Keys and values are each URL-encoded in the given charset and joined as key=value with '&'
     * in the map's iteration order, so {a="1 2", b="&"} becomes "a=1+2&b=%26".
     */
    private byte[] encodeForm(Map<String, String> form, String charset) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirstEntry = true;
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (isFirstEntry) {
                isFirstEntry = false;
            }else{
                stringBuilder.append("&");
            }

            stringBuilder.append(URLEncoder.encode(entry.getKey(), charset));
            stringBuilder.append('=');
            stringBuilder.append(URLEncoder.encode(entry.getValue(), charset));
        }

        return stringBuilder.toString().getBytes(charset);
    }

    /**
     * Reads the response from the HttpUrlConnection and returns it as a raw
     * byte array.
     */
    private byte[] readResponse(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // Read (and store) the contents.
            outputStream = new ByteArrayOutputStream();
            // For status codes of 400 and above, HttpURLConnection throws an IOException here, so
            // error responses reach the caller as exceptions rather than bytes.
            inputStream = connection.getInputStream();
            if (inputStream == null) {
                throw new IOException("Could not retrieve inputStream from HttpUrlConnection.");
            }
            int currentBytesRead = 0;
            byte[] buffer = new byte[1024];
            while ((currentBytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, currentBytesRead);
            }
            // Copy the response
            byte[] rawData = outputStream.toByteArray();
            return rawData;
        } finally {
            // Both streams are closed in finally, so a failed read does not leave them open.
            Util.close(inputStream);
            Util.close(outputStream);
        }
    }

    /**
     * Form params win when present; otherwise the raw body is used; null means there is nothing to
     * send.
     */
    private byte[] getPayload() throws UnsupportedEncodingException{
        if(params != null && params.size() > 0){
            return encodeForm(params, CHARSET_UTF8);
        }else if(body != null){
            return body;
        }
        return null;
    }

    private HttpURLConnection openConnection(URL originUrl) throws IOException {
        HttpURLConnection connection  = (HttpURLConnection)originUrl.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private void configureMethod(HttpURLConnection connection, int method) throws IOException {
        switch (method){
            case METHOD_GET:
                connection.setRequestMethod("GET");
                break;
            case METHOD_POST:
                byte[] body = getPayload();
                // With no payload the method is never set to POST, so the connection keeps
                // HttpURLConnection's default of GET.
                if(body != null){
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty(HEADER_CONTENT_TYPE, getContentType());
                    if (gzipEnabled) {
                        connection.addRequestProperty("content-encoding", "gzip");
                    }

                    // The body has to be written before request calls getResponseCode; closing the
                    // stream completes the upload.
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.write(body);
                    out.close();
                }
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    public HttpResponse request(String url) throws IOException{
        // The URL is transformed and logged before its host is replaced, so the log shows the form
        // from Utils.transformUrl.
        url = Utils.transformUrl(url);
        LOG.log2File(url);

        URL requestURL = new URL(DnsManager.getInstance().replaceHostWithIp(url));
        HttpURLConnection connection = openConnection(requestURL);
        configureMethod(connection, method);

        // getResponseCode sends the request if that has not happened yet; -1 means no valid HTTP
        // status line could be read.
        int statusCode = connection.getResponseCode();
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        byte[] rawData = readResponse(connection);
        HttpResponse response = new HttpResponse(statusCode, rawData);

        // The connection is disconnected only after the body has been fully read into the
        // response.
        connection.disconnect();
        return response;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setParams(ArrayMap<String,String> params) {
        this.params = params;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    private String getContentType(){
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
