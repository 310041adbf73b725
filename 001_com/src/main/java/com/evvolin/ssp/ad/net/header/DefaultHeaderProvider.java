/*
 * Default HeaderProvider that returns a new, empty, mutable map for every URL.
 */
package com.evvolin.ssp.ad.net.header;

import java.util.HashMap;
import java.util.Map;

public class DefaultHeaderProvider implements HeaderProvider {
    @Override
    public Map<String, String> addHeaders(String url) {
        return new HashMap<>();
    }
}
