package cn.jy.ad.code;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the slot answers given without a limit hit (see {@link AdConfigManager#resolveCallback}). */
public final class StatsReporter {
    public static final StatsReporter instance = new StatsReporter();

    public final AtomicInteger count = new AtomicInteger();

    public void report() {
        // The counter is atomic, so concurrent reports are not lost. It is held in memory only.
        count.incrementAndGet();
    }
}
