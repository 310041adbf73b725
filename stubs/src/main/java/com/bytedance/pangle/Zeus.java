// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): it is never initialised, so no plugin runs.
package com.bytedance.pangle;

public class Zeus {
    public static boolean hasInit() {
        return false;
    }
}
