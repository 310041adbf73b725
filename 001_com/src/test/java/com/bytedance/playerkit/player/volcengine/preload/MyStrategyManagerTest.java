package com.bytedance.playerkit.player.volcengine.preload;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preloading after the modules were cleared and enabled again. */
@RunWith(RobolectricTestRunner.class)
public class MyStrategyManagerTest {

    @Test
    public void enablingWhileAClearIsQueuedStillPreloads() throws Exception {
        MyStrategyManager manager = new MyStrategyManager();
        CountDownLatch busy = new CountDownLatch(1);
        manager.runOnWorkThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        manager.clearAll();
        manager.enable(1, 0, RuntimeEnvironment.getApplication());
        busy.countDown();
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        manager.runOnWorkThread(drained);
        drained.get(10, TimeUnit.SECONDS);

        assertNotNull(manager.getMStrategyPreload());
    }
}
