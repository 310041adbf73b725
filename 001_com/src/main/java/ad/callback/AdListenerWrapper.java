/*
 * Abstract base that keeps a wrapped SDK listener with a slot id and ad type, and passes error
 * callbacks on to that listener unchanged, doing nothing when the listener is null.
 */
package ad.callback;

import com.bytedance.sdk.openadsdk.common.CommonListener;

public abstract class AdListenerWrapper<T extends CommonListener> implements CommonListener {

    protected T listener;

    protected String slotId;

    protected int adType;

    public AdListenerWrapper(T listener, String slotId, int adType) {
        this.listener = listener;
        this.slotId = slotId;
        this.adType = adType;
    }

    @Override // com.bytedance.sdk.openadsdk.common.CommonListener
    public void onError(int code, String message) {
        T t = this.listener;
        if (t != null) {
            t.onError(code, message);
        }
    }
}
