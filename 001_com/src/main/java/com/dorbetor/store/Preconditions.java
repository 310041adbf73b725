/*
 * Static argument guards that throw NullPointerException or IllegalArgumentException, with or
 * without a message; the null checks return the checked reference so it can be assigned in one
 * line.
 */
package com.dorbetor.store;

import java.util.Objects;

public final class Preconditions {

    public static <T> T checkNotNull(T item) {
        if (item == null) {
            throw new NullPointerException();
        }
        return item;
    }

    /**
     * Checks each element in order and throws at the first null; a null array itself also throws
     * when the loop starts.
     */
    public static void checkNotNullAll(Object... items) {
        for (Object item : items) {
            checkNotNull(item);
        }
    }

    public static <T> T checkNotNull(T item, String message) {
        return Objects.requireNonNull(item, message);
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
