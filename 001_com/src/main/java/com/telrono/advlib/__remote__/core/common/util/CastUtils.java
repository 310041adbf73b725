package com.telrono.advlib.__remote__.core.common.util;

/** Casts a loosely typed value (from a map of the server's answer) when it has the wanted type. */
public final class CastUtils {
    private CastUtils() {
    }

    public static <T> T cast(Object value, Class<T> type, T defValue) {
        // A null value always gives defValue, since isInstance(null) is false. Subclasses of type
        // pass.
        return type.isInstance(value) ? type.cast(value) : defValue;
    }

    public static <T> T cast(Object value, Class<T> type) {
        return cast(value, type, null);
    }
}
