// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): prepares an intent bound for a plugin activity.
// Only the extras' class loader matters here, and the caller sets it before; nothing else is changed.
package com.bytedance.pangle.activity;

import android.content.Intent;

public class IntentUtils {
    public static void a(Intent intent) {
    }
}
