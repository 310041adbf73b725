package com.telrono.advlib.__remote__.business.withdraw;

import android.text.TextUtils;

/**
 * The style id of the Alipay authorisation page of a feature: "alipay_auth_" followed by the
 * feature id, or "" without one.
 */
public final class AlipayStyleHelper {
    private AlipayStyleHelper() {
    }

    public static String toStyleId(String featureId) {
        // Null and "" both give "". A feature id "7" gives "alipay_auth_7".
        return TextUtils.isEmpty(featureId) ? "" : "alipay_auth_" + featureId;
    }
}
