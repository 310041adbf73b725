package com.galtedor.adsdk.comm;

import java.util.UUID;

/** Makes the id of one ad request. */
public final class IdGenerator {
    private IdGenerator() {
    }

    /** A new random request id (32 hex digits). */
    public static String generate() {
        // The 36-character UUID minus its four hyphens.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
