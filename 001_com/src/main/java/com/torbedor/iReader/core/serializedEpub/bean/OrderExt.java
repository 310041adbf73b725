package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The "Ext" part of a read order: where the reading came from (source, trace and page), handed to
 * the reader when the book opens.
 */
public class OrderExt implements Serializable {

    public static final String INTENT_EXTRA_FROM = "intent_extra_from";
    public static final String INTENT_EXTRA_TRACE = "intent_extra_trace";
    public static final String INTENT_EXTRA_PAGE = "intent_extra_page";

    @JSONField(name = "from")
    public String from;
    @JSONField(name = "trace")
    public String trace;
    @JSONField(name = "page")
    public String page;

    /** The open extras for the reader; only the values that are set. */
    public Bundle makeOpenBundle() {
        // Always a bundle, possibly empty, so callers can pass it on without a null check.
        Bundle bundle = new Bundle();
        // Unset values are left out rather than stored empty, so the presence of a key means a
        // value was given.
        if (!TextUtils.isEmpty(from)) {
            bundle.putString(INTENT_EXTRA_FROM, from);
        }
        if (!TextUtils.isEmpty(trace)) {
            bundle.putString(INTENT_EXTRA_TRACE, trace);
        }
        if (!TextUtils.isEmpty(page)) {
            bundle.putString(INTENT_EXTRA_PAGE, page);
        }
        return bundle;
    }
}
