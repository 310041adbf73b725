package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountDownControllerTest {

    @Test
    public void pauseAndResumeAfterFinishDoNotFinishAgain() {
        final int[] finishes = {0};
        CountDownController controller = new CountDownController(3000, 1000, new CountDownController.CountDownCallback() {
            @Override
            public void onTick2(long millisUntilFinished) {
            }

            @Override
            public void onFinish2() {
                finishes[0]++;
            }
        });
        controller.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        controller.pause();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, finishes[0]);
    }
}
