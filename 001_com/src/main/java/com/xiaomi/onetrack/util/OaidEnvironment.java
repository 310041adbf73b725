package com.xiaomi.onetrack.util;

/**
 * Whether the system offers the OAID directly. It does not here: the OAID is not read.
 */
public final class OaidEnvironment {
    private OaidEnvironment() {
    }

    public static boolean isAvailable() {
        return false;
    }
}
