package com.telrono.advlib.__remote__.utils;

import android.net.Uri;

/**
 * Adds query parameters to a url; the values are url-encoded.
 */
public class UrlParamBuilder {
    private final Uri.Builder builder;

    public UrlParamBuilder(String url) {
        // A null url gives an empty base with only the added parameters.
        builder = Uri.parse(url == null ? "" : url).buildUpon();
    }

    public UrlParamBuilder addParam(String key, Object value) {
        // A null value is sent as an empty parameter; an existing parameter of the same key is
        // kept, not replaced.
        builder.appendQueryParameter(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    @Override
    public String toString() {
        return builder.build().toString();
    }
}
