package com.torbedor.iReader.read.chap;

import java.util.HashMap;
import java.util.Map;

/**
 * An update found for a shelf book: which book, what kind of update, how many new chapters, and
 * extra integer parameters of the update (e.g. the magazine id).
 */
public class BookUpdateItem {

    /** The kind of update. */
    public enum UpdateType {
        NORMAL,
        MAGIC
    }

    public int bookId;
    /**
     * Stays NORMAL unless the producer sets another type.
     */
    public UpdateType type = UpdateType.NORMAL;
    public int newChapCount;
    private final Map<String, Integer> intParams = new HashMap<>();

    public void putIntParam(String key, int value) {
        intParams.put(key, value);
    }

    /** The parameter's value; 0 when it is not set. */
    public int getIntParam(String key) {
        Integer value = intParams.get(key);
        return value == null ? 0 : value;
    }
}
