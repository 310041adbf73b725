/*
 * Holds three timeout values, 4000, 5000 and 6000, written as seconds times 1000, plus a tag
 * string from StringDecoder.
 */
package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

public class SdkConstants {
    public static final int SHORT_TIMEOUT = 4 * 1000;
    public static final int MEDIUM_TIMEOUT = 5 * 1000;
    public static final int LONG_TIMEOUT = 6 * 1000;
    public static final String tag = StringDecoder.decode(new byte[]{}, "");
}
