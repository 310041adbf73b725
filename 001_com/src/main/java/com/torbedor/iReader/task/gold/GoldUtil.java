package com.torbedor.iReader.task.gold;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the key=value&key=value answer of an Alipay authorization (e.g. its auth_code).
 */
public final class GoldUtil {

    private GoldUtil() {
    }

    /**
     * The pairs of a query string; values are URL-decoded. Never null.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        String text = query;
        // Everything up to a '?' is dropped, so a full URL and a bare query both parse.
        int question = text.indexOf('?');
        if (question >= 0) {
            text = text.substring(question + 1);
        }
        // Empty pairs from "&&" or a trailing '&' are skipped. A key given twice keeps its last
        // value, at the first key's position.
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            // A pair without '=' maps its key to "".
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            result.put(key, decode(value));
        }
        return result;
    }

    /**
     * The same pairs, with the quotes some answers put around values taken off.
     */
    public static Map<String, String> parseParams(String params) {
        Map<String, String> result = parseQuery(params);
        for (Map.Entry<String, String> entry : result.entrySet()) {
            String value = entry.getValue();
            if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                // A value loses its quotes only if it both starts and ends with one, so a lone '"'
                // stays.
                entry.setValue(value.substring(1, value.length() - 1));
            }
        }
        return result;
    }

    private static String decode(String value) {
        try {
            // URLDecoder also turns '+' into a space. A malformed escape leaves the value as it
            // came.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
