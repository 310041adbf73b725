/*
 * Holds two shared string constants and a DEBUG flag that is fixed to false at compile time.
 */
package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

public final class Constants3 {
    public static final String PRIMARY_VALUE = StringDecoder.decode(new byte[]{}, ""), SECONDARY_VALUE = StringDecoder.decode(new byte[]{}, "");
    public static final boolean DEBUG = false;
}
