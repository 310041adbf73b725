/*
 * Holds the core library version constant and records, with a log line, which bootstrap version
 * loaded it.
 */
package com.telrono.advlib.__remote__.__bootstrap__;

import com.telrono.advlib.__remote__.utils.Logger;

public class LibInit {
    public static final String aisdk_lib_version = "3.448";
    public static String aisdk_bootstrap_version = "";

    /**
     * Stores the bootstrap version only after logging it, so the log line and the stored field
     * always carry the same value.
     */
    private static void Init(String ver) {
        Logger.log("aisdk_init", "ExampleAds SDK (core) version %s loaded from bootstrap %s", aisdk_lib_version, ver);
        aisdk_bootstrap_version = ver;
    }
}
