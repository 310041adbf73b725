package ad.callback;

import com.bytedance.sdk.openadsdk.common.CommonListener;

/**
 * Base for listener wrappers that carry the slot id and ad type alongside the wrapped listener. A
 * null listener makes every callback a no-op.
 */
public abstract class AdListenerWrapper<T extends CommonListener> implements CommonListener {

    protected T listener;

    protected String slotId;

    protected int adType;

    public AdListenerWrapper(T t, String str, int i) {
        this.listener = t;
        this.slotId = str;
        this.adType = i;
    }

    @Override // com.bytedance.sdk.openadsdk.common.CommonListener
    public void onError(int i, String str) {
        T t = this.listener;
        if (t != null) {
            t.onError(i, str);
        }
    }
}
