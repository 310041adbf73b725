package com.torbedor.iReader.ui.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimedAnimationTest {

    private final List<String> log = new ArrayList<>();

    private TimedAnimation animation(long duration) {
        TimedAnimation animation = new TimedAnimation() {
            @Override
            protected void applyProgress(float t) {
                log.add(String.valueOf(t));
            }
        };
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setListener(new TimedAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(TimedAnimation a) {
                log.add("start");
            }

            @Override
            public void onAnimationRepeat(TimedAnimation a) {
                log.add("repeat");
            }

            @Override
            public void onAnimationCancel(TimedAnimation a) {
                log.add("cancel");
            }

            @Override
            public void onAnimationEnd(TimedAnimation a) {
                log.add("end");
            }
        });
        return animation;
    }

    @Test
    public void progressRunsFromTheFirstFrameAfterTheDelayAndEndsWithOneLastFrame() {
        TimedAnimation animation = animation(400);
        animation.setStartDelay(200);
        assertFalse("not started", animation.advance(0));
        animation.start();
        assertTrue(animation.advance(1000));
        assertTrue(log.isEmpty());
        assertTrue(animation.advance(1400));
        assertTrue(animation.advance(1600));
        assertEquals(List.of("start", "0.5", "1.0", "end"), log);
        assertFalse(animation.advance(1700));
        assertTrue(animation.isEnded());
    }

    @Test
    public void reverseRepeatPlaysBackwardsFromItsOwnFirstFrame() {
        TimedAnimation animation = animation(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(TimedAnimation.REPEAT_REVERSE);
        animation.start();
        animation.advance(0);
        animation.advance(100);
        animation.advance(500);
        animation.advance(550);
        animation.advance(600);
        assertEquals(List.of("start", "0.0", "1.0", "repeat", "1.0", "0.5", "0.0", "end"), log);
    }

    @Test
    public void cancelZeroDurationAndBadDuration() {
        TimedAnimation idle = animation(100);
        idle.cancel();
        assertTrue("cancel before start is silent", log.isEmpty());

        TimedAnimation running = animation(100);
        running.start();
        running.advance(0);
        running.cancel();
        assertEquals(List.of("start", "0.0", "cancel"), log);

        log.clear();
        TimedAnimation step = animation(0);
        step.startAt(50);
        step.advance(60);
        assertEquals(List.of("start", "1.0", "end"), log);

        try {
            step.setDuration(-1);
            fail("negative duration accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void framesAfterCancelAskForNoMoreFrames() {
        TimedAnimation animation = animation(100);
        animation.start();
        animation.advance(0);
        animation.cancel();
        assertFalse(animation.advance(50));
    }

    @Test
    public void aLateLastFrameStillAppliesTheEndProgress() {
        TimedAnimation animation = animation(100);
        animation.start();
        animation.advance(0);
        animation.advance(250);
        assertEquals(List.of("start", "0.0", "1.0", "end"), log);
    }
}
