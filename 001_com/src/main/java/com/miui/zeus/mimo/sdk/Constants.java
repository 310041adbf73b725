package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

public final class Constants {
    public static final boolean DEBUG = false;

    public static final String CONFIG_NAME = StringDecoder.decrypt(new byte[]{}, "");
    public static final String CONFIG_VALUE = StringDecoder.decrypt(new byte[]{}, "");
}
