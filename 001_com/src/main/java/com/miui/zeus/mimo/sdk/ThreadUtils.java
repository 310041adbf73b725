/*
 * Holds three shared executors, created when the class loads, and a helper that runs work on the
 * main thread. singleExecutor runs its tasks one at a time in submission order, and
 * scheduledExecutor uses one thread for delayed work.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.zalmevel.proxythread.threadopt.ThreadOptimize;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ThreadUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final ExecutorService cachedExecutor = ThreadOptimize.replaceNewCachedThreadPool();
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public static final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    private ThreadUtils() {
    }

    public static void runOnMainThread(Runnable runnable) {
        if (PatchProxy.proxy(new Object[]{runnable}, null, changeQuickRedirect, true, 2720, new Class[]{Runnable.class}, Void.TYPE).isSupported || runnable == null) {
            return;
        }
        // On the main thread the runnable runs at once, before this call returns; on any other
        // thread it is posted and runs later.
        if (AndroidUtils.isMainThread()) {
            runnable.run();
        } else {
            SdkEnvironment.getMainHandler().post(runnable);
        }
    }
}
