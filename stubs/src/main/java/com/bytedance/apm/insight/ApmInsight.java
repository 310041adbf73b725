// Stand-in for the bytedance APM SDK (not served by a registry): the APM entry; it is never started here.
package com.bytedance.apm.insight;

public class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();

    public static ApmInsight getInstance() {
        return INSTANCE;
    }
}
