package com.miui.zeus.mimo.sdk;

/**
 * Argument checks of the video cache: a null where a value is required, or a false condition,
 * throws at once. The single-value checks return the value they were given.
 */
public final class CacheTrace {
    private CacheTrace() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * A single argument resolves to this overload rather than the varargs one, so require(x)
     * returns x.
     */
    public static <T> T require(T value) {
        return checkNotNull(value);
    }

    /** Every value must be non-null. */
    public static void require(Object... values) {
        for (Object value : values) {
            checkNotNull(value);
        }
    }

    /**
     * The array goes to the varargs require, so each element is checked; with no arguments nothing
     * is checked and nothing is thrown.
     */
    public static void trace(Object... values) {
        require(values);
    }

    /**
     * The value is not returned; only the message on the throw differs from require.
     */
    public static void verify(Object value, String message) {
        checkNotNull(value, message);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
