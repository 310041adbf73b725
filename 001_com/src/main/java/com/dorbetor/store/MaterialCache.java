package com.dorbetor.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The material list from the server (material id to its state), and the file it is kept in. */
public final class MaterialCache {
    public static final String fileName = "umn_material_list";
    /**
     * Volatile so that a whole new map put here is seen by other threads.
     */
    public static volatile Map<String, String> cache = new ConcurrentHashMap<>();

    private MaterialCache() {
    }
}
