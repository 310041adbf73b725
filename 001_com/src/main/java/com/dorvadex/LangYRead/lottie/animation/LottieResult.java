/*
 * Wraps the outcome of a load as either a value or a Throwable. Each constructor sets one field
 * and leaves the other null. Callers check getException or getValue to tell which case they have.
 */
package com.dorvadex.LangYRead.lottie.animation;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * LottieResult may contain a value or an exception but not both.
 */
public final class LottieResult<V> {
    @Nullable
    private final V value;
    @Nullable
    private final Throwable exception;

    public LottieResult(V value) {
        this.value = value;
        this.exception = null;
    }

    public LottieResult(Throwable exception) {
        this.exception = exception;
        this.value = null;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }

    @Nullable public V getValue() {
        return value;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LottieResult)) return false;
        LottieResult<V> otherResult = (LottieResult<V>) obj;
        // Two results match when this value is non-null and equals the other's value. They also
        // match when both exceptions' toString texts are equal, so separate exception objects with
        // the same class and message count as equal. Two results whose fields are all null are
        // equal only when they are the same object.
        if (getValue() != null && getValue().equals(otherResult.getValue())) {
            return true;
        }

        if (getException() != null && otherResult.getException() != null) {
            return getException().toString().equals(otherResult.getException().toString());
        }

        return false;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getValue(), getException()});
    }
}
