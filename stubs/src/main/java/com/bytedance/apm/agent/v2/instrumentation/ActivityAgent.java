// Stand-in for the bytedance APM SDK (not served by a registry): the build-time page-trace hook; nothing is traced.
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {
    public static void onTrace(String className, String methodName, boolean isStart) {
    }
}
