package com.torbedor.iReader.tools;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Set helpers used when startup configuration lists are built.
 */
public class AdInitializer {

    /** The array's items as a set; null gives an empty set. */
    public static HashSet<String> toHashSet(String[] items) {
        // A new set on every call, so callers can add to it without touching the array; duplicates
        // in the array collapse to one item.
        HashSet<String> set = new HashSet<>();
        if (items != null) {
            set.addAll(Arrays.asList(items));
        }
        return set;
    }
}
