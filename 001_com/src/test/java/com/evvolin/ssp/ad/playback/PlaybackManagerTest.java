package com.evvolin.ssp.ad.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackManagerTest {

    private final List<String> calls = new ArrayList<>();

    private Playable video(final String name, final boolean[] canPlay) {
        return new Playable() {
            @Override
            public boolean playable() {
                return canPlay[0];
            }

            @Override
            public void playableResume() {
                calls.add(name + " resume");
            }

            @Override
            public void playablePause() {
                calls.add(name + " pause");
            }
        };
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pollsEveryHalfSecondResumingVisibleVideosAndStopsWhenAllAreRemoved() {
        boolean[] onScreen = {true};
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.add(1, video("a", onScreen));
        manager.add(2, video("b", new boolean[]{false}));
        wait(400);
        assertEquals(0, calls.size());

        wait(100);
        assertEquals(List.of("a resume", "b pause"), calls);

        calls.clear();
        onScreen[0] = false;
        manager.remove(2);
        wait(500);
        assertEquals(List.of("a pause"), calls);

        calls.clear();
        manager.remove(1);
        wait(2000);
        assertEquals(0, calls.size());
    }

    @Test
    public void aVideoAddedRightAfterTheLastWasRemovedIsPolledByOneLoopOnly() {
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.add(1, video("a", new boolean[]{true}));
        wait(300);
        manager.remove(1);
        manager.add(2, video("b", new boolean[]{true}));
        wait(1100);
        assertEquals(List.of("b resume", "b resume"), calls);
        manager.remove(2);
    }
}
