package com.torbedor.iReader.account;

import android.text.TextUtils;

import java.util.Map;

/** The account's URL parameters (user, type, id, token...) as request fields. */
public final class AccountParams {

    private AccountParams() {
    }

    /** Adds each "key=value" of {@link Account#getUrlParams()} to the map; empty keys are skipped. */
    public static void appendTo(Map<String, String> params) {
        if (params == null) {
            return;
        }
        String urlParams = Account.getInstance().getUrlParams();
        if (TextUtils.isEmpty(urlParams)) {
            return;
        }
        // Values are taken as they stand, not decoded. A later pair with the same key overwrites
        // the earlier one and any entry already in the map.
        for (String pair : urlParams.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no '=' or an empty key ("x", "=v"). Only the first '=' splits:
            // "a=b=c" gives a → "b=c".
            if (eq <= 0) {
                continue;
            }
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }
}
