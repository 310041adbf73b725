package com.telrono.advlib.__remote__.core.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/** Null-or-empty checks, and typed reads from a map with a default. */
public final class EmptyUtils {
    private EmptyUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null, a non-array, or an array of length 0. */
    public static boolean isEmptyArray(Object array) {
        // Any object that is not an array counts as empty.
        return array == null || !array.getClass().isArray() || Array.getLength(array) == 0;
    }

    /** The map's value for {@code key} when it is of the default's type, else the default. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<?, ?> map, String key, T defValue) {
        if (map == null) {
            return defValue;
        }
        Object value = map.get(key);
        // With a null default, any non-null value is returned unchecked, and a wrong type fails at
        // the caller's cast. With a non-null default the value must be of the default's own class:
        // an Integer default with a stored Long gives the default.
        if (value == null || defValue != null && !defValue.getClass().isInstance(value)) {
            return defValue;
        }
        return (T) value;
    }
}
