package com.dorvadex.ddRead.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SerialTaskExecutorTest {

    @Test
    public void tasksRunOneAfterAnotherDelayedOnesWaitAndAFailureDoesNotStopTheQueue() throws Exception {
        // Tasks add entries off the test thread, so the list is synchronized.
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        final long submitted = System.nanoTime();
        final long[] delayedRanAfter = new long[1];

        // The delayed task is submitted first and still runs first. Later tasks wait behind it
        // rather than overtaking it.
        TaskExecutor.execute2(new TaskExecutor.DelayedTask(150) {
            @Override
            public void run() {
                delayedRanAfter[0] = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - submitted);
                order.add("delayed");
            }
        });
        TaskExecutor.execute2(new Runnable() {
            @Override
            public void run() {
                order.add("failing");
                // The exception must not stop the queue, or "last" never runs.
                throw new IllegalStateException("task failed");
            }
        });
        TaskExecutor.execute2(new Runnable() {
            @Override
            public void run() {
                order.add("last");
                done.countDown();
            }
        });

        // The bounded wait makes a stalled queue fail instead of hanging.
        assertTrue("queue stalled", done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("delayed", "failing", "last"), order);
        // This is 10 ms below the 150 requested, which leaves slack for timer granularity.
        assertTrue(delayedRanAfter[0] >= 140);
    }
}
