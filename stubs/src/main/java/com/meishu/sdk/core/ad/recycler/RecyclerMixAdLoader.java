// Stand-in for the Meishu ad SDK (not served by a registry): the feed ad loader. A load ends in onAdError (no ad),
// posted to the main thread as the SDK does.
package com.meishu.sdk.core.ad.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.utils.AdErrorInfo;

public class RecyclerMixAdLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final MsAdSlot slot;
    private RecyclerAdEventListener listener;

    public RecyclerMixAdLoader(Context context, MsAdSlot slot, RecyclerAdEventListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void loadAd() {
        final RecyclerAdEventListener l = listener;
        if (l != null) {
            MAIN.post(() -> l.onAdError(new AdErrorInfo(-1, "no ad")));
        }
    }

    public void destroy() {
        listener = null;
    }
}
