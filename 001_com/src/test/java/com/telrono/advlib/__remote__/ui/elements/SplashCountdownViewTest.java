package com.telrono.advlib.__remote__.ui.elements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.telrono.advlib.__remote__.ui.incite.HideShowEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash screen's skip countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashCountdownViewTest {

    @Test
    public void countdownStillStepsOncePerSecondAfterTheSplashIsShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SplashCountdownView view = SplashCountdownView.createWithoutAd(activity, 5, true, null);
        root.addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", view.getText().toString());

        view.update(null, new HideShowEvent(HideShowEvent.SHOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", view.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", view.getText().toString());
    }
}
