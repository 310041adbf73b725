package com.torbedor.iReader.ui.view.bookCityWindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A window closed with its animation tells its listener once the animation is over. */
@RunWith(RobolectricTestRunner.class)
public class CommonWindowTest {

    @Test
    public void anAnimatedDismissReachesTheDismissListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWindow window = new CommonWindow(activity);
        activity.setContentView(window);
        final int[] dismissed = {0};
        window.setShowDismissListener(new ShowDismissListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        });

        window.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, dismissed[0]);
    }
}
