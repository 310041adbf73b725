// Stand-in for the bytedance APM SDK (not served by a registry): the APM core. It is never started: e (started) stays false
// and no log type is enabled.
package com.bytedance.apm.internal;

import com.bytedance.apm.config.SlardarConfigManagerImpl;

public class ApmDelegate {
    /** Whether the APM has started. */
    public volatile boolean e;
    public SlardarConfigManagerImpl d_3 = new SlardarConfigManagerImpl();

    /** Whether logs of this type are collected. */
    public boolean a(String logType) {
        return false;
    }

    /** The holder of the single instance. */
    public static class g_2 {
        public static final ApmDelegate a = new ApmDelegate();
    }
}
