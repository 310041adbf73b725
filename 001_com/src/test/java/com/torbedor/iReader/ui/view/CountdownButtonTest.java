package com.torbedor.iReader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A countdown goes on when its button is taken off the screen and put back, as a list row is. */
@RunWith(RobolectricTestRunner.class)
public class CountdownButtonTest {

    @Test
    public void aCountdownFinishesAfterTheButtonIsReattached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CountdownButton button = new CountdownButton(activity);
        final int[] finished = {0};
        button.setOnFinishedListener(new CountdownButton.OnFinishedListener() {
            @Override
            public void onFinished() {
                finished[0]++;
            }
        });
        root.addView(button);
        button.startCountdown(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        root.removeView(button);
        root.addView(button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(1, finished[0]);
    }
}
