/*
 * Callback that receives a trace id and whether that trace needs sampling when its state changes.
 */
package trace3;

public interface SpanListener {
    void onStateChanged(String traceId, boolean needSampling);
}
