// Stand-in for a framework hook library (not served by a registry) that worked around the Android 8.0 crash of
// translucent activities with a fixed orientation. That crash exists only on API 26; elsewhere there is nothing
// to change, and the framework is left as it is.
package com.android.internal.util.fixOrientationHook;

public class ActivityOnCreateHookHelper {
    public static void work() {
    }
}
