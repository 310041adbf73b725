// Stand-in for the APM Insight crash SDK (not served by a registry): its "ensure" reporter. Nothing is uploaded;
// the error goes to logcat.
package com.apm.insight.o;

import android.util.Log;

public class q_2 {
    public static void h(Throwable throwable) {
        Log.w("MonitorCrash", "ensure failure", throwable);
    }
}
