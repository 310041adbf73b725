package com.dorvadex.ddRead.i11Iii1I;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FifoTaskExecutorTest {

    @Test
    public void jobsRunInOrderOneAtATimeAndAShutDownExecutorIsReplaced() throws Exception {
        // Jobs append to this list from the executor's thread while the test thread reads it, so
        // the list is synchronized.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int job = i;
            TaskExecutor.execute2(new Runnable() {
                @Override
                public void run() {
                    // maxRunning keeps the highest number of jobs seen running at once. A value of
                    // 1 proves execute2 never overlapped two jobs.
                    maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                    try {
                        // The 2 ms sleep widens the window in which a second job would start if
                        // jobs could overlap.
                        Thread.sleep(2);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(job);
                    running.decrementAndGet();
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, maxRunning.get());
        for (int i = 0; i < 20; i++) {
            assertEquals(Integer.valueOf(i), order.get(i));
        }

        ((ExecutorService) TaskExecutor.getExecutor()).shutdown();
        // The executor was shut down just above, so this job runs only if execute2 hands the work
        // to a fresh executor.
        final CountDownLatch after = new CountDownLatch(1);
        TaskExecutor.execute2(after::countDown);
        assertTrue(after.await(5, TimeUnit.SECONDS));
    }
}
