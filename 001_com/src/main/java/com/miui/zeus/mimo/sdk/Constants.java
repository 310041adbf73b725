/*
 * Holds shared constant values: a debug switch, decoded string constants, player state codes,
 * result codes, and default timeout and retry values. The final class has no methods, and every
 * value is read statically.
 */
package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

public final class Constants {
    /**
     * A static final boolean is a compile-time constant, so code in other classes that tests it is
     * compiled with the value inlined. Changing it means recompiling those classes.
     */
    public static final boolean DEBUG = false;

    /**
     * These strings come from method calls, so they are not compile-time constants. They are
     * computed once, when Constants is first initialized, and other classes read them at runtime.
     */
    public static final String CONFIG_NAME = StringDecoder.decrypt(new byte[]{}, "");
    public static final String CONFIG_VALUE = StringDecoder.decrypt(new byte[]{}, "");

    public static final String CONST_A = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_B = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_C = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_D = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_E = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_F = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_G = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_H = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_I = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_J = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_K = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_L = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_M = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_N = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_O = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_W = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_X = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_Y = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_Z = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AA = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AB = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AC = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AD = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AE = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AF = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AG = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AH = StringDecoder.decode(new byte[]{}, "");
    public static final String CONST_AI = StringDecoder.decode(new byte[]{}, "");

    /**
     * Each of these ints is a compile-time constant, so its value is copied into callers when they
     * are compiled.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    /**
     * RESULT_SUCCESS has the value 0, the same as STATE_IDLE, so a result code and a state value
     * cannot be told apart by value alone.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NONE = -1;
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;
    public static final int DEFAULT_RETRY_COUNT = 0;
}
