package com.ap.android.trunk.sdk.ad.utils;

import java.util.LinkedList;

/**
 * A list that keeps only its last MAX_SIZE entries: adding more drops the oldest.
 */
public class FixSizeLinkedList<T> extends LinkedList<T> {
    public static final int MAX_SIZE = 20;

    /**
     * Only add(T) trims. The 21st add drops the oldest entry, leaving 20.
     */
    @Override
    public boolean add(T t) {
        boolean added = super.add(t);
        while (size() > MAX_SIZE) {
            removeFirst();
        }
        return added;
    }
}
