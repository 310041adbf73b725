package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

/** Reports where a load failed for an ad, request or slot id, through the event tracker. */
public final class ReportUtils {
    private static final String EVENT_DIAGNOSIS = StringDecoder.decode(new byte[]{}, "");

    private ReportUtils() {
    }

    /**
     * A null error reports nothing. Otherwise the text is the id, a space, then the error's
     * report.
     */
    public static void report(String id, LoadError error) {
        if (error == null) {
            return;
        }
        AdEventDispatcher.getInstance().trackRaw(EVENT_DIAGNOSIS, id + " " + error.buildReport());
    }
}
