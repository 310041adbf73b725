package com.galtedor.adsdk.base;

import android.net.Uri;
import android.text.TextUtils;

/** Reading parts of an ad's links. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The file name a download link points at: its last path segment, without the query, or null
     * when the link has no path.
     */
    public static String guessFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String segment = Uri.parse(url).getLastPathSegment();
            return TextUtils.isEmpty(segment) ? null : segment;
        } catch (Exception e) {
            return null;
        }
    }
}
