package com.torbedor.iReader.coroutine;

import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

/**
 * Background work started from Java code (the start-up preloading of plugins): the block runs on
 * an IO worker; exceptions are logged and do not reach the caller.
 */
public final class CoroutineUtils {

    public static final CoroutineUtils INSTANCE = new CoroutineUtils();

    private final ExecutorService io;

    private CoroutineUtils() {
        final AtomicInteger count = new AtomicInteger();
        // With the unbounded queue, work beyond the 2 core threads waits in the queue, so no more
        // than 2 threads run at once.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "coroutine-io-" + count.incrementAndGet());
                // Daemon threads do not keep the process from exiting while a block is still
                // running.
                t.setDaemon(true);
                return t;
            }
        });
        // Idle core threads also stop after 30 seconds, so the pool holds no threads while nothing
        // runs.
        pool.allowCoreThreadTimeOut(true);
        io = pool;
    }

    public void launch(final Function0<?> block) {
        // A null block is ignored.
        if (block == null) {
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    block.invoke();
                } catch (Throwable t) {
                    LOG.e(t);
                }
            }
        });
    }

    public void launch(final Runnable block) {
        if (block == null) {
            return;
        }
        launch(new Function0<Object>() {
            @Override
            public Object invoke() {
                block.run();
                return null;
            }
        });
    }
}
