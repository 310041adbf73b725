package com.telrono.advlib.__remote__.core.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Builders of the values reports carry: a map of named values and a list of urls.
 */
public final class ReportParams {
    private ReportParams() {
    }

    /** Named values, e.g. put("win_price", "1250"). */
    public static class ReportParamsBuilder<V> {
        private final HashMap<String, V> values = new HashMap<>();

        /**
         * A second put with the same key replaces the first value.
         */
        public ReportParamsBuilder<V> put(String key, V value) {
            values.put(key, value);
            return this;
        }

        public HashMap<String, V> build() {
            // A copy, so later puts on the builder leave maps already built unchanged.
            return new HashMap<>(values);
        }
    }

    /** A list of values in the order added; nulls are left out. */
    public static class Builder<T> {
        private final ArrayList<T> values = new ArrayList<>();

        public Builder<T> add(T value) {
            // This check also drops the null elements that addAll passes in.
            if (value != null) {
                values.add(value);
            }
            return this;
        }

        public Builder<T> addAll(Collection<? extends T> more) {
            if (more != null) {
                for (T value : more) {
                    add(value);
                }
            }
            return this;
        }

        public List<T> build() {
            // Each build returns a fresh list, and the builder can keep adding afterwards.
            return new ArrayList<>(values);
        }
    }
}
