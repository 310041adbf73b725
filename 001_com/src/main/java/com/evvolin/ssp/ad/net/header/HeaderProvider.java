/*
 * Returns a header name-to-value map to attach for a given URL.
 */
package com.evvolin.ssp.ad.net.header;

import java.util.Map;

public interface HeaderProvider {
    Map<String, String> addHeaders(String url);
}
