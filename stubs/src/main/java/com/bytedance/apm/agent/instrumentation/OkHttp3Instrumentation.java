// Stand-in for the bytedance APM SDK (not served by a registry): the OkHttp hook adds no monitoring interceptor,
// it only builds the client from the given OkHttpClient.Builder (reached by reflection, so that stubs need no OkHttp).
package com.bytedance.apm.agent.instrumentation;

public class OkHttp3Instrumentation {
    @SuppressWarnings("unchecked")
    public static <T> T build(Object builder) {
        try {
            return (T) builder.getClass().getMethod("build").invoke(builder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build the OkHttp client", e);
        }
    }
}
