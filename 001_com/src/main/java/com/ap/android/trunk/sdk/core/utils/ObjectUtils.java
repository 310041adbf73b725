package com.ap.android.trunk.sdk.core.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness of any value: null, an empty or blank text, an empty collection, map or array.
 */
final class ObjectUtils {
    private ObjectUtils() {
    }

    static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // Whitespace-only text such as "  " counts as empty.
            return object.toString().trim().isEmpty();
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        // Any other value, including 0 and false, is not empty.
        return false;
    }
}
