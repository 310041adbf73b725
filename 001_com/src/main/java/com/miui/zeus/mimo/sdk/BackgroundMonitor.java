/*
 * Keeps a process-wide list of weakly held PopupEventObserver instances and broadcasts a boolean
 * to them through onAutoDismiss. Observers are wrapped in WeakReference, so the list never keeps
 * one alive, and notifyListeners prunes dead references before the broadcast. Every method first
 * hands its arguments to PatchProxy and returns early, with the supplied result if there is one,
 * when that call reports isSupported.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class BackgroundMonitor {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Entries may be cleared references or null; every pass tolerates both, and
     * removeClearedReferences drops them.
     */
    private final List<WeakReference<PopupEventObserver>> listeners = new ArrayList();

    /**
     * Collects every reference whose target is gone and removes them with one removeAll call, so
     * no index shifts during the loop. Example: [live, cleared, null, cleared] becomes [live].
     */
    private void removeClearedReferences() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1902, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        List<WeakReference<PopupEventObserver>> refToRemove = new ArrayList<>();
        // null entries are dropped along with cleared references
        refToRemove.add(null);
        for (int i = 0; i < this.listeners.size(); i++) {
            WeakReference<PopupEventObserver> ref = this.listeners.get(i);
            if (ref != null && ref.get() == null) {
                refToRemove.add(ref);
            }
        }
        this.listeners.removeAll(refToRemove);
    }

    public static BackgroundMonitor getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1901, new Class[0], BackgroundMonitor.class);
        if (proxyResult.isSupported) {
            return (BackgroundMonitor) proxyResult.result;
        }
        // The instance is built when InstanceHolder is first initialized, which the JVM does only
        // once.
        return InstanceHolder.getInstance();
    }

    private BackgroundMonitor() {
    }

    public void unregister(PopupEventObserver ob) {
        if (PatchProxy.proxy(new Object[]{ob}, this, changeQuickRedirect, false, 1904, new Class[]{PopupEventObserver.class}, Void.TYPE).isSupported) {
            return;
        }
        // Removes only the first entry pointing to this exact object, so an observer registered
        // twice needs two calls; a null or unknown argument changes nothing.
        int index = 0;
        while (true) {
            if (index >= this.listeners.size()) {
                break;
            }
            WeakReference<PopupEventObserver> ref = this.listeners.get(index);
            if (ref != null) {
                PopupEventObserver observer = ref.get();
                if (observer != null && observer == ob) {
                    this.listeners.remove(ref);
                    break;
                }
            }
            index++;
        }
    }

    public void register(PopupEventObserver ob) {
        if (PatchProxy.proxy(new Object[]{ob}, this, changeQuickRedirect, false, 1903, new Class[]{PopupEventObserver.class}, Void.TYPE).isSupported) {
            return;
        }
        // Duplicates are not checked, so the same observer can be stored and notified more than
        // once.
        this.listeners.add(new WeakReference<>(ob));
    }

    public void notifyListeners(boolean to) {
        if (PatchProxy.proxy(new Object[]{new Byte(to ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1905, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Pruning first stops dead references from piling up across repeated notifications.
        removeClearedReferences();
        for (int i = 0; i < this.listeners.size(); i++) {
            WeakReference<PopupEventObserver> ref = this.listeners.get(i);
            if (ref != null) {
                PopupEventObserver observer = ref.get();
                if (observer != null) {
                    observer.onAutoDismiss(to);
                }
            }
        }
    }

    public static class InstanceHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final BackgroundMonitor instance = new BackgroundMonitor();

        private InstanceHolder() {
        }

        public static BackgroundMonitor getInstance() {
            return instance;
        }
    }
}
