package com.miui.zeus.mimo.sdk;

/**
 * The network source of one cache entry, built from the cache's settings (its store and headers).
 */
public class UrlSource extends ProxySource {
    /**
     * The store keeps what the cache learned about this url; the headers go with its requests.
     */
    public UrlSource(String url, KeyValueStore storage, StringMapProvider headers) {
        super(url, storage, headers);
    }
}
