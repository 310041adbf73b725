package sdk.runtime.core.lifecycle.release.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees what the SDK's runtime holds when the SDK is terminated: every releaser registered since
 * the last release runs once, in the order it was registered.
 */
public final class RuntimeReleaser {

    private static final List<Runnable> RELEASERS = new ArrayList<>();

    private RuntimeReleaser() {
    }

    public static void register(Runnable releaser) {
        // A null releaser is dropped, so release never has to check for one.
        if (releaser == null) {
            return;
        }
        synchronized (RELEASERS) {
            RELEASERS.add(releaser);
        }
    }

    public static void release() {
        List<Runnable> pending;
        synchronized (RELEASERS) {
            // The list is copied and cleared under the lock and then run outside it, so register
            // is never blocked. A releaser added during the run waits for the next release.
            pending = new ArrayList<>(RELEASERS);
            RELEASERS.clear();
        }
        for (Runnable releaser : pending) {
            try {
                releaser.run();
            } catch (Throwable e) {
                // one failing releaser does not keep the others from running
            }
        }
    }
}
