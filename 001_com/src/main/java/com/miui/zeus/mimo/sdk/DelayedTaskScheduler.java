/*
 * Repeats a task on the main thread at a fixed delay: a single-thread ScheduledThreadPoolExecutor
 * only does the timing, and each tick posts the task to SdkEnvironment's main handler. Scheduling
 * again first cancels the previous run, and cancelling shuts the executor down and drops it, so
 * the next schedule builds a new one.
 */
package com.miui.zeus.mimo.sdk;

import androidx.annotation.NonNull;

import com.zalmevel.proxythread.ProxyScheduledThreadPoolExecutor;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DelayedTaskScheduler {
    public static ChangeQuickRedirect changeQuickRedirect;
    private ScheduledThreadPoolExecutor scheduledExecutor;

    public void scheduleRepeating(final long initialDelay, final long period, @NonNull final Runnable task) {
        if (PatchProxy.proxy(new Object[]{new Long(initialDelay), new Long(period), task}, this, changeQuickRedirect, false, 1989, new Class[]{Long.TYPE, Long.TYPE, Runnable.class}, Void.TYPE).isSupported) {
            return;
        }
        // Replaces any earlier repeating task rather than letting both run.
        cancelScheduledTask();
        if (this.scheduledExecutor == null) {
            this.scheduledExecutor = new ProxyScheduledThreadPoolExecutor(1);
        }
        // With fixed delay, each wait starts when the previous post returns; since posting returns
        // at once, initialDelay 1000 and period 500 give posts at about 1 s, 1.5 s and 2 s,
        // however long the task then takes on the main thread.
        this.scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1991, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                SdkEnvironment.getMainHandler().post(task);
            }
        }, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    public void cancelScheduledTask() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1990, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = this.scheduledExecutor;
        if (scheduledThreadPoolExecutor != null) {
            // A shut-down executor rejects new work, which is why the field is cleared here;
            // runnables already posted to the main handler are not removed.
            scheduledThreadPoolExecutor.shutdownNow();
            this.scheduledExecutor = null;
        }
    }
}
