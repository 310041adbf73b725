package com.torbedor.iReader.discover;

import com.torbedor.iReader.app.URL;

/**
 * Server addresses of the discover tab. DISCOVER_URL already has a query, so callers append
 * more parameters with "&".
 */
public final class DiscoverUrls {

    /**
     * This already ends in a query, so more parameters follow with "&", e.g. DISCOVER_URL +
     * "&page=2".
     */
    public static final String DISCOVER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Discover.Index";

    private DiscoverUrls() {
    }
}
