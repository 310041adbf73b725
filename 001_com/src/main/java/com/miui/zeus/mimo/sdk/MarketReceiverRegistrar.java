/*
 * Holds at most one MarketDownloadBroadcastReceiver on the given context, registered for a single
 * action and torn down on request. register does nothing while a receiver exists, so the download
 * key and listener from the first call stay in effect until unregister clears the field. After a
 * successful unregister, register can set up a new receiver.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.miui.zeus.mimo.sdk.download.MarketDownloadBroadcastReceiver;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class MarketReceiverRegistrar {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String TAG = mimo_1011.s.s.s_2.d(new byte[]{}, "");

    private Context context;
    private MarketDownloadBroadcastReceiver receiver;

    public MarketReceiverRegistrar(Context context) {
        this.context = context;
    }

    public void register(String downloadKey, DownloadListener listener) {
        if (PatchProxy.proxy(new Object[]{downloadKey, listener}, this, changeQuickRedirect, false, 2179, new Class[]{String.class, DownloadListener.class}, void.class).isSupported) {
            return;
        }
        MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        // A second register keeps the existing receiver and ignores the new key and listener.
        if (receiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        receiver = new MarketDownloadBroadcastReceiver(downloadKey);
        receiver.setListener(listener);
        // From API 33 the flagged overload is used, and RECEIVER_EXPORTED lets broadcasts sent by
        // other apps reach the receiver. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void unregister() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2180, new Class[0], void.class).isSupported) {
            return;
        }
        MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        try {
            if (receiver != null) {
                // release runs before unregistering. If unregisterReceiver throws, the exception
                // is logged and the field is not cleared, so register keeps treating the old
                // receiver as present.
                receiver.release();
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            MimoLogger.error(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""), e);
        }
    }
}
