// Stand-in for the bytedance APM SDK (not served by a registry): the build-time application-start hook; nothing is traced.
package com.bytedance.apm.agent.v2.instrumentation;

public class AppAgent {
    public static void onTrace(String methodName, boolean isStart) {
    }
}
