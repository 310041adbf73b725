// Stand-in for the TapTap ad SDK core (not served by a registry): its shared runtime. Nothing is started here;
// prices pass unscaled (factor 1).
package com.tapsdk.tapad.core;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private volatile String appId;

    /** The single instance. */
    public static a_2 b() {
        return INSTANCE;
    }

    /** Notes the app id the SDK is started with. */
    public void a(Context context, String appId) {
        this.appId = appId;
    }

    /** Releases what a load held: nothing is held here. */
    public void a() {
    }

    /** The factor applied to a reported price. */
    public double c() {
        return 1.0;
    }
}
