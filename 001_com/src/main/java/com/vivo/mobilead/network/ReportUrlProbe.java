/*
 * Checks whether a URL answers a GET with a 2xx or 3xx status. isUrlReachable may resolve the host
 * through HttpDns, opens the connection through one of two openConnection paths, sets timeouts and
 * a User-agent, then reads the status code. The connection is disconnected in the finally block
 * whenever one was opened. The four report strings are used only to report, on another thread, an
 * HttpDns lookup that returned no address.
 */
package com.vivo.mobilead.network;

import android.content.Context;

import com.vivo.httpdns.HttpDnsSDKService;
import com.vivo.httpdns.http.TlsSniSocketFactory;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.manager.AdConfig;
import com.vivo.mobilead.manager.AdManager;
import com.vivo.mobilead.util.AdLog;
import com.vivo.mobilead.util.DeviceInfo;
import com.vivo.mobilead.util.NetworkUtils;
import com.vivo.mobilead.util.ReportUtils;
import com.vivo.mobilead.util.StreamUtils;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ReportUrlProbe extends BaseExecutor {

    /**
     * Passed unchanged to ReportUtils.reportHttpDns when HttpDns is enabled but yields no IP.
     */
    private String reportKey;
    private String reportValue;
    private String reportSource;
    private String reportExtra;

    /**
     * 是否开启[httpdns]
     */
    private boolean useHttpDns = false;

    public ReportUrlProbe(boolean useHttpDns, String reportKey, String reportValue,
                          String reportSource, String reportExtra) {
        this.useHttpDns = useHttpDns;
        this.reportKey = reportKey;
        this.reportValue = reportValue;
        this.reportSource = reportSource;
        this.reportExtra = reportExtra;
    }

    /**
     * 返回可达或者不可达的
     */
    public boolean isUrlReachable(String address) {
        // A null context skips the blocked-request check, and a blocked context returns false
        // before any connection is opened.
        Context context = AdManager.getInstance().getContext();
        if (context != null && NetworkUtils.isRequestBlocked(AdManager.getInstance().getContext())) {
            return false;
        }

        HttpURLConnection connection = null;
        boolean isReachable = false;
        try {
            // A malformed address throws here and is caught below, so the method returns false.
            URL url = new URL(address);
            // support httpdns
            if (useHttpDns && AdConfig.getInstance().getHttpDnsSwitch() == 1
                    && SystemUtils.isVivoPhone()) {
                // HttpDns is tried only when the constructor flag is set, the config switch equals
                // 1 and the device is a vivo phone; otherwise the domain is used directly.
                String host = url.getHost();
                String[] s = HttpDnsSDKService.getIpsByHostSync(
                        "com.vivo.mobilead", host);
                if (s != null && s.length > 0) {
                    String ip = s[0];
                    // The first match of the host text in the address is replaced by the IP, so
                    // for host h and IP p the URL keeps its scheme, path and query but targets p.
                    String ipUrl = address.replaceFirst(host, ip);
                    url = new URL(ipUrl);
                    connection = openConnection(url, true, host);
                    // 请求的是ip，需带上原域名作为Host
                    connection.setRequestProperty("Host", host);
                } else {
                    // With no address from HttpDns, the request falls back to the domain and the
                    // miss is reported off the calling thread.
                    connection = openConnection(url);
                    ThreadUtils.execute(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            ReportUtils.reportHttpDns(reportKey, reportValue, reportSource,
                                    reportExtra);
                        }
                    });
                }

            } else {
                connection = openConnection(url);
            }
            // With both timeouts at 10000 ms, an unresponsive endpoint can hold this call for
            // about ten seconds to connect and up to ten more to read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            //设置User-agent
            connection.setRequestProperty("User-agent", DeviceInfo.getInstance().getUserAgent());
            int responseCode = connection.getResponseCode();
            AdLog.debug("ReporterUrlConnection", "http resp code = " + responseCode);
            // For example 204 or 302 gives true, while 404 or 500 gives false.
            isReachable = responseCode >= 200 && responseCode <= 399;
        } catch (EOFException eof) {
            AdLog.error("ReporterUrlConnection", "EOFException happens, ", eof);
        } catch (IOException ie) {
            AdLog.error("ReporterUrlConnection", "IOException happens, ", ie);
        } catch (Exception e) {
            AdLog.error("ReporterUrlConnection", "Exception happens, ", e);
        } finally {
            try {
                StreamUtils.closeQuietly(new Closeable[]{null});
                StreamUtils.closeQuietly(new Closeable[]{null});
                if (null != connection) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                AdLog.error("ReporterUrlConnection", "doRequestReport finally IOException error " + e);
            }
        }
        return isReachable;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        return openConnection(url, false, "");
    }

    /**
     * @param isUseIp 是否使用ip请求
     * @param host    域名
     */
    private HttpURLConnection openConnection(URL url, boolean isUseIp, String host)
            throws
            IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // 针对Https的处理
        if (connection instanceof HttpsURLConnection) {
            // When connecting by IP, the handshake and certificate check must use the original
            // domain, because the URL itself names only the IP.
            if (isUseIp) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                // 设置SNI
                httpsURLConnection
                        .setSSLSocketFactory(new TlsSniSocketFactory(httpsURLConnection));
                // 验证主机名和服务器验证方案是否匹配
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();
                        // Ignores the hostname argument, which would be the IP, and checks the
                        // certificate against the saved domain with the platform's default
                        // verifier.
                        return hv.verify(host, session);
                    }
                });
            } else {
                // Domain connections get the shared HTTPS setup from HttpUtils instead.
                HttpUtils.configureHttps((HttpsURLConnection) connection);
            }
        }
        return connection;
    }

}
