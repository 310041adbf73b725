package com.miui.zeus.mimo.sdk;

import mimo.text.codec.StringDecoder;

public final class MimoConstants {
    public static final boolean DEBUG = false;
    public static final String KEY_HOST = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_NAME = StringDecoder.decode(new byte[]{}, "");
}
