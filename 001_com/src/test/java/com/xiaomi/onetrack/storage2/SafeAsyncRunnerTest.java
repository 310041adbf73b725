package com.xiaomi.onetrack.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SafeAsyncRunnerTest {

    @Test
    public void tasksRunInOrderOnOneBackgroundThreadDelayedOnesLast() throws Exception {
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        final CountDownLatch done = new CountDownLatch(3);
        class Step implements Runnable {
            final String name;

            Step(String name) {
                this.name = name;
            }

            @Override
            public void run() {
                order.add(name);
                threads.add(Thread.currentThread());
                done.countDown();
            }
        }
        SafeAsyncRunner.postDelayed(new Step("flush"), 200);
        SafeAsyncRunner.post(new Step("save 1"));
        SafeAsyncRunner.post(new Step("save 2"));

        SystemClock.sleep(200);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("save 1", "save 2", "flush"), order);
        assertTrue(threads.get(0) == threads.get(2));
        assertNotSame(Thread.currentThread(), threads.get(0));
    }
}
