/*
 * Keeps one process-wide weak reference to an activity, so code such as the popup dialog can find
 * where to show UI without keeping that activity from being garbage collected. setActivity stores
 * the reference and getActivity reads it back, returning null once the activity is gone or if none
 * was set.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.ref.WeakReference;

public final class ActivityTracker {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static ActivityTracker getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1992, new Class[0], ActivityTracker.class);
        if (proxy.isSupported) {
            return (ActivityTracker) proxy.result;
        }

        // Delegates to the holder class, whose instance the JVM creates during class
        // initialization the first time the holder is used, so creation is lazy and happens once.
        return InstanceHolder.getInstance();
    }

    public Activity getActivity() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1993, new Class[0], Activity.class);
        if (proxy.isSupported) {
            return (Activity) proxy.result;
        }

        WeakReference<Activity> ref = activityRef;
        return ref != null ? ref.get() : null;
    }

    private WeakReference<Activity> activityRef;

    private ActivityTracker() {

    }

    public void setActivity(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1994, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }

        Activity current = getActivity();
        // The reference is rebuilt only when nothing live is held or a different activity is
        // passed; passing null stores a reference to null, which getActivity then reports as null.
        if (current == null || current != activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public static class InstanceHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final ActivityTracker instance = new ActivityTracker();

        private InstanceHolder() {
        }

        public static ActivityTracker getInstance() {
            return instance;
        }
    }
}
