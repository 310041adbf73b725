package com.torbedor.iReader.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginGuideControllerTest {

    /** A tip hidden and shown again gets the full delay: the first show's auto-hide does not cut it short. */
    @Test
    public void tipShownAgainStaysForTheFullDelay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginGuideController controller = new LoginGuideController(activity);
        controller.setContainer(new FrameLayout(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        controller.showLoginGuide();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        controller.hide();
        controller.showLoginGuide();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(controller.isShowing());
    }
}
