/*
 * Runs one HTTP exchange for a BaseRequest and hands the parsed result back through that request.
 * doRequest checks connectivity and the request's state, then builds a form-encoded body from
 * getHeaders for POST. It opens a connection, optionally resolving the host through HTTP DNS while
 * still checking TLS against the original host name. On status 200 it parses the stream with
 * parseResponse and passes a non-null result to deliver. A non-200 status, or an exception caught
 * during the exchange, ends in HttpException 40216, which executeWithRetry catches in order to try
 * again up to its count.
 */
package com.vivo.mobilead.network;

import android.net.Uri;

import com.vivo.httpdns.HttpDnsSDKService;
import com.vivo.httpdns.http.TlsSniSocketFactory;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.manager.AdConfig;
import com.vivo.mobilead.manager.AdManager;
import com.vivo.mobilead.util.AdLog;
import com.vivo.mobilead.util.NetworkUtils;
import com.vivo.mobilead.util.ReportUtils;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AdHttpExecutor extends BaseExecutor {

    private BaseRequest request;

    /**
     * Only the six-argument constructor can set this, so the one-argument form always takes the
     * plain connection path.
     */
    private boolean useHttpDns = false;

    /**
     * These four values are read only to pass to ReportUtils.reportHttpDns when HTTP DNS returns
     * no address.
     */
    private String reportAdId;
    private String reportToken;
    private String reportSource;
    private String reportExtra;

    public AdHttpExecutor(BaseRequest request) {
        this.request = request;
    }

    public AdHttpExecutor(BaseRequest request, boolean useHttpDns, String reportAdId, String reportToken, String reportSource, String reportExtra) {
        this.request = request;
        this.useHttpDns = useHttpDns;
        this.reportAdId = reportAdId;
        this.reportToken = reportToken;
        this.reportSource = reportSource;
        this.reportExtra = reportExtra;
    }

    /**
     * 执行网络请求
     * @throws HttpException
     */
    public Object doRequest() throws HttpException {
        // When no context has been registered, the connectivity check is skipped and the request
        // goes straight to the network.
        if (AdManager.getInstance().getContext() != null) {
            if (NetworkUtils.isNetworkUnavailable(AdManager.getInstance().getContext())) throw new HttpException(40216, "\u7f51\u7edc\u5f02\u5e38\uff0c\u65e0\u6cd5\u8bf7\u6c42\u5e7f\u544a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u51b5");
        }

        String url = request.getUrl();

        /**
         *  请求加密异常
         */
        if (request.getFinished() && !request.getCancelled()) {
            throw new HttpException(402127, "\u53c2\u6570\u52a0\u5bc6\u5f02\u5e38");
        }
        AdLog.debug("AdHttpExecutor", "start url:" + url + " request");

        int method = request.getMethod();
        Uri.Builder builder = new Uri.Builder();
        // 2 为 POST 请求
        if (method == 2){
            Map<String, String> mParams = request.getHeaders();
            if (mParams == null) mParams = new HashMap<String, String>();
            for (Map.Entry<String,String> param : mParams.entrySet()){
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        String requestParams = builder.build().getEncodedQuery();

        HttpURLConnection conn = null;
        OutputStream outStream = null;
        BufferedOutputStream writer = null;
        InputStream is = null;

        try {
            AdLog.debug("AdHttpExecutor", "url: " + url);
            URL path = new URL(url);
            // HTTP DNS is used only when all three hold: the constructor flag, a config switch
            // equal to 1, and a vivo device.
            if(useHttpDns && AdConfig.getInstance().getHttpDnsSwitch() == 1 && SystemUtils.isVivoPhone()){ // 需要使用httpdns请求
                String[] ips = HttpDnsSDKService.getIpsByHostSync("com.vivo.mobilead", path.getHost());
                if (ips != null && ips.length > 0) {
                    // The first resolved IP replaces the first match of the host text in the URL.
                    // The Host header keeps the original name so the server can still route the
                    // request.
                    String realUrl = url.replaceFirst(path.getHost(), ips[0]);
                    conn = openSecureConnection(realUrl, true, path.getHost());
                    conn.setRequestProperty("Host", path.getHost());
                } else {
                    conn = openConnection3(url);
                    // When resolution fails, the request falls back to a normal connection, and
                    // the failure is reported on a background thread so the request is not
                    // delayed.
                    ThreadUtils.execute(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            ReportUtils.reportHttpDns(reportAdId, reportToken, reportSource, reportExtra);
                        }
                    });
                }

            } else {
                conn = openConnection3(url);
            }
            // Connect and read are each capped at 10 seconds for every attempt, so
            // executeWithRetry(3) can wait about a minute in the worst case.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);


            if (method == 2){
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(requestParams.getBytes().length);
                conn.setRequestMethod("POST");
                outStream = conn.getOutputStream();
                writer = new BufferedOutputStream(outStream);
                writer.write(requestParams.getBytes(request.getEncoding()));
                writer.flush();
                // Closing and clearing writer and outStream here keeps the finally block from
                // closing them a second time.
                writer.close();
                writer = null;
                outStream.close();
                outStream = null;
            }else if (method == 1) {
                conn.setRequestMethod("GET");
            }
            // Reading the header fields carries out the exchange, so for POST the body must
            // already have been written above.
            Map<String, String> headers = HttpUtils.toHeaderMap(conn.getHeaderFields());
            AdLog.debug("AdHttpExecutor", "The responseCode:" + conn.getResponseCode());
            // Only 200 counts as success; any other status, including other 2xx codes, falls
            // through to the error thrown after finally.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();

                try {
                    HttpResponse response = new HttpResponse(is, headers);
                    Object result = request.parseResponse(response);
                    // deliver runs only for a non-null result, but a null result is still
                    // returned, so executeWithRetry does not retry it.
                    if (result != null) {
                        request.deliver(result);
                    }

                    return result;
                } catch (HttpException he) {
                    throw he;
                }
            }
            AdLog.debug("AdHttpExecutor", "content is empty? " + false);

        } catch (Exception e) {
            AdLog.error("AdHttpExecutor", "doRequest error", e);
        } finally {
            // Each resource is closed in its own try, so one failing close does not skip the
            // others; disconnect runs last.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    AdLog.error("AdHttpExecutor", "doRequest finally IOException error " + e);
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    AdLog.error("AdHttpExecutor", "doRequest finally IOException error " + e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AdLog.error("AdHttpExecutor", "doRequest finally IOException error " + e);
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        throw new HttpException(40216, "\u7f51\u7edc\u5f02\u5e38\uff0c\u65e0\u6cd5\u8bf7\u6c42\u5e7f\u544a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u51b5");
    }

    /**
     * This plain path does no host-name pinning; an HTTPS connection instead gets the setup from
     * HttpUtils.configureHttps.
     */
    private HttpURLConnection openConnection3(String url2) throws IOException {
        return openSecureConnection(url2, false, "");
    }

    /**
     * When isEnableSecurity is true, the URL holds an IP. The socket factory is built around the
     * connection, and the verifier ignores the name it is given and checks the session against
     * hostName. Non-HTTPS connections are returned unchanged.
     */
    private HttpURLConnection openSecureConnection(String url2, boolean isEnableSecurity, final String hostName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url2).openConnection();
        if (connection instanceof HttpsURLConnection) {
            if (isEnableSecurity) {
                HttpsURLConnection conn = (HttpsURLConnection) connection;
                conn.setSSLSocketFactory(new TlsSniSocketFactory(conn));
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostName, sslSession);
                    }
                });
            } else {
                HttpUtils.configureHttps((HttpsURLConnection) connection);
            }
        }
        return connection;
    }


    /**
     * 使用指定尝试次数，执行网络请求
     * @param retryCount 尝试次数
     * @return 请求的结果，与请求request的泛型一致
     * @throws HttpException 所有尝试都失败时抛出
     */
    public Object executeWithRetry(int retryCount) throws HttpException {
        // Each attempt is a full doRequest, run back to back with no delay. A retryCount of 0 or
        // less makes no attempt and throws at once.
        for (int i = 0; i < retryCount; i++) {
            AdLog.debug("AdHttpExecutor", "do request try:" + i);
            try {
                return doRequest();
            }catch (HttpException e){
                AdLog.error("AdHttpExecutor", "request failed!");
            }
        }
        throw new HttpException(40216, "\u7f51\u7edc\u5f02\u5e38\uff0c\u65e0\u6cd5\u8bf7\u6c42\u5e7f\u544a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u51b5");
    }
}
