/*
 * Holds shared network constants: four public strings named as request headers, each resolved once
 * at class load through StringDecoder, plus STATUS_OK set to 0.
 */
package com.xiaomi.onetrack.network;

import mimo_1011.strings.codec.StringDecoder;

public class HttpConstants {
    public static final String HEADER_APP_ID = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_DEVICE_ID = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_SESSION_ID = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_SIGNATURE = StringDecoder.decode(new byte[]{}, "");

    public static final int STATUS_OK = 0;
}
