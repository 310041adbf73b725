/*
 * Holds a compile-time debug flag and two string keys decoded once, at class load.
 */
package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

public final class MimoConstants {
    public static final boolean DEBUG = false;
    public static final String KEY_HOST = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_NAME = StringDecoder.decode(new byte[]{}, "");
}
