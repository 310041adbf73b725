package app.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named [name]-[n], below the normal priority.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    /**
     * Atomic and starting at 1, so concurrent threads get distinct names: name-1, name-2.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.getAndIncrement());
        // One below normal, that is 4.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    }
}
