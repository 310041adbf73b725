package app.danmu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DanmuTickerTest {

    @Test
    public void eachFrameTicksOnceAfterStartAndAfterPauseAndResume() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        final List<Long> times = new ArrayList<>();
        DanmuTicker.TickListener listener = new DanmuTicker.TickListener() {
            @Override
            public void onOffsetChanged(float offset) {
            }

            @Override
            public void onScaleChanged(float scale) {
            }

            @Override
            public void onTick(long deltaTime) {
                times.add(deltaTime);
            }
        };
        DanmuTicker ticker = new DanmuTicker(0);
        ticker.start(listener);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        ticker.pause();
        ticker.start(listener);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        ticker.stop();

        assertTrue("" + times, times.size() > 4);
        // One tick per frame, so each frame reports a later play time than the one before; only
        // the first two frames both report 0, as the animator takes its start time on the first.
        for (int i = 2; i < times.size(); i++) {
            assertTrue("tick " + i + " of " + times, times.get(i) > times.get(i - 1));
        }
    }
}
