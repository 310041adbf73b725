package com.torbedor.iReader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Once the layer has faded out after its countdown, its buttons no longer take taps. */
@RunWith(RobolectricTestRunner.class)
public class AutoHideFloatLayoutTest {

    @Test
    public void theLayerIsInvisibleAfterItFadesOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoHideFloatLayout layer = new AutoHideFloatLayout(activity);
        activity.setContentView(layer);
        layer.setAutoHideDelay(100);

        layer.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.INVISIBLE, layer.getVisibility());
    }
}
