package exposer.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DelayedTaskRunnerTest {

    @Test
    public void delayedTaskRunsLaterOnTheBackgroundThreadWhichSurvivesAFailingTask() throws Exception {
        DelayedTaskRunner.postDelayed2(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("broken exposure check");
            }
        }, 0);

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Looper> ranOn = new AtomicReference<>();
        DelayedTaskRunner.postDelayed2(new Runnable() {
            @Override
            public void run() {
                ranOn.set(Looper.myLooper());
                done.countDown();
            }
        }, 300);

        SystemClock.sleep(250);
        assertFalse(done.await(200, TimeUnit.MILLISECONDS));
        SystemClock.sleep(50);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(ranOn.get() == HandlerThreadCache.getLooper2());
        assertNotSame(Looper.getMainLooper(), ranOn.get());
    }
}
