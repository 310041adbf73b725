package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.Context;

/**
 * Asks the vendor's id service for the OAID. Device ids are not read here: the answer is always empty.
 */
public class ServiceOaidHelper {
    /**
     * Ignores the context. Callers get "", never null.
     */
    public String getOaid(Context context) {
        return "";
    }
}
