/*
 * Rewrites a URL from http to https, but only when the URL's host appears in an enabled host list
 * taken from the DNS manager's config. Every other URL comes back unchanged. The only entry point
 * is transformUrl, which reads that config again on each call.
 */
package com.torbedor.net;

import com.torbedor.iReader.tools.StringUtil;

import app.dns.DnsManager;
import tag.cache.TagCache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class Utils {

    public static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * System.getProperty returns null when "http.agent" is not set, so callers must allow for a
     * null default.
     */
    public static final String DEFAULT_USER_AGENT = System.getProperty("http.agent");

    private Utils() {
        // Throwing here blocks creating an instance even through reflection.
        throw new AssertionError();
    }

    /**
     * 将http链接替换为https
     */
    public static String transformUrl(String url) {
        // Empty or null input gives null, not the input itself.
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        // Skipping these first keeps the URL parser from running on script URLs.
        if (url.startsWith("javascript")) {
            return url;
        }

        TagCache cache = DnsManager.getInstance().getConfig();
        if (cache != null) {
            TagCache.ConfigItem2 config = cache.config;
            if (config != null && config.enabled) {
                List<String> items = config.items;
                if (items != null && !items.isEmpty()) {
                    String host = null;
                    try {
                        URL url1 = new URL(url);
                        host = url1.getHost();
                    } catch (MalformedURLException e) {
                        // A URL that cannot be parsed is returned exactly as given.
                        return url;
                    }

                    // The host must match a list entry exactly, because List.contains uses equals.
                    if (items.contains(host)) {
                        String httpText = null, httpsText = null;
                        if (url.startsWith("http")) {
                            httpText = "http";
                            httpsText = "https";
                        }
                        // Only all-lowercase or all-uppercase schemes are picked up; a URL
                        // starting "Http" leaves httpText null and comes back unchanged.
                        if (url.startsWith("HTTP")) {
                            httpText = "HTTP";
                            httpsText = "HTTPS";
                        }

                        if (httpText != null) {
                            if (url.startsWith(httpsText))
                                //已经是https
                                return url;
                            else {
                                //替换为https
                                url = url.replaceFirst(httpText, "https");
                            }
                        }
                    }
                }
            }
        }
        return url;
    }
}
