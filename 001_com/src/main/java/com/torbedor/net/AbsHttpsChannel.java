/*
 * Deprecated HTTP channel that sends its requests through DnsManager, which swaps the host for an
 * IP, and restricts strict host checks to a fixed set of domains. The constructor sets the user
 * agent and log handler, then wraps an OnHttpsEventListener so that events from the parent channel
 * reach it without the channel argument.
 */
package com.torbedor.net;

import java.util.Map;

import app.dns.DnsManager;

@Deprecated
public abstract class AbsHttpsChannel extends AbsHttpChannel {

    private static final String LOG_TAG = "httpschannel";

    /**
     * Null or empty hosts are rejected; otherwise a host passes when it equals one of these domains
     * or is a subdomain of one.
     */
    protected static boolean checkZYHost(String host) {
        return NetUtil.isEmptyNull(host) ? false
                : (isDomainOrSubdomain(host, "torbedor.com") || isDomainOrSubdomain(host, "ireader.com")
                || isDomainOrSubdomain(host, "dj.palmestore.com"));
    }

    /**
     * The leading dot is required, so a.ireader.com passes while xireader.com does not.
     */
    private static boolean isDomainOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public AbsHttpsChannel(OnHttpsEventListener eventListener) {
        setRequestProperty("User-Agent", Utils.DEFAULT_USER_AGENT);
        mLog = getLogHandler();
        setOnHttpsEventListener(eventListener);
    }

    /**
     * headersMap is passed straight to getUrlString as its map argument. onPostByFormData instead
     * sets the headers as request properties and passes params as that argument.
     */
    public void onPost(String urlString, Map<String, String> headersMap) {
        getUrlString(DnsManager.getInstance().replaceHostWithIp(urlString), headersMap);
    }

    public void onPostByFormData(String urlString, Map<String, String> headersMap, Map<String, String> params) {
        String realUrl = DnsManager.getInstance().replaceHostWithIp(urlString);
        setRequestProperty(headersMap);
        getUrlString(realUrl, params);
    }

    public void onPostImageFile(String urlString, String filePath, Map<String, String> headersMap,
                                boolean isSkipCheckHost) {
        getUrlFilePost(DnsManager.getInstance().replaceHostWithIp(urlString), headersMap, filePath, isSkipCheckHost);
    }

    /**
     * This overload skips the DnsManager host swap and always passes true for isSkipCheckHost.
     */
    public void onPostImageFile(String urlString, String filePath, Map<String, String> headersMap) {
        getUrlFilePost(urlString, headersMap, filePath, true);
    }

    public void onPostSync(String urlString, Map<String, String> headersMap) {
        getUrlStringSync(DnsManager.getInstance().replaceHostWithIp(urlString), headersMap);
    }

    @Override
    protected boolean strictCheckHost(String host) {
        return checkZYHost(host);
    }

    private OnHttpsEventListener mOnHttpsEventListener;

    protected void setOnHttpsEventListener(OnHttpsEventListener listener) {
        this.mOnHttpsEventListener = listener;
        // The wrapper reads mOnHttpsEventListener as each event arrives, so a later call to this
        // method sends events to the new listener.
        setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object result) {
                mOnHttpsEventListener.onHttpEvent(msgType, result);
            }

        });
    }
}
