/*
 * A single shared registry holds MessageListener objects through weak references and forwards
 * onAdFinished messages to those still alive. The instance comes from the Holder class. Both
 * addListener and notifyListeners first prune references whose listener has been garbage
 * collected.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 弱引用的监听器注册管理器
 */
public final class WeakListenerRegistry {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final List<WeakReference<MessageListener>> listeners = new ArrayList<>();

    private void removeClearedListeners() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1258, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Seeding the removal list with null makes removeAll also drop any null entries.
        // WeakReference compares by identity, so only the exact cleared references are removed.
        // For example, [r1 live, r2 cleared] gives the removal list [null, r2] and leaves [r1].
        List<WeakReference<MessageListener>> references = new ArrayList<>();
        references.add(null);

        for (int i = 0; i < listeners.size(); ++i) {
            WeakReference<MessageListener> reference = listeners.get(i);
            if (null == reference) {
                continue;
            }

            MessageListener listener = reference.get();
            if (null == listener) {
                references.add(reference);
            }
        }

        listeners.removeAll(references);
    }

    public static class Holder {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Created when Holder is first initialized, on the first getInstance call; JVM class
         * initialization runs that creation only once.
         */
        private static final WeakListenerRegistry INSTANCE = new WeakListenerRegistry();

        private Holder() {
        }

        public static WeakListenerRegistry getInstance() {
            return INSTANCE;
        }
    }

    public static WeakListenerRegistry getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1257, new Class[0], WeakListenerRegistry.class);
        if (result.isSupported) {
            return (WeakListenerRegistry) result.result;
        }
        return Holder.getInstance();
    }

    private WeakListenerRegistry() {
    }

    public void addListener(MessageListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 1259, new Class[]{MessageListener.class}, Void.TYPE).isSupported) {
            return;
        }
        removeClearedListeners();

        // There is no duplicate check: registering the same listener twice adds two references,
        // and it is notified twice.
        listeners.add(new WeakReference<>(listener));
    }

    public void notifyListeners(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1260, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        removeClearedListeners();

        for (int i = 0; i < listeners.size(); ++i) {
            WeakReference<MessageListener> reference = listeners.get(i);
            if (null == reference) {
                continue;
            }

            // A referent can be collected after pruning, so each entry is checked again; live
            // listeners are called in registration order.
            MessageListener listener = reference.get();
            if (null != listener) {
                listener.onAdFinished(msg);
            }
        }
    }
}
