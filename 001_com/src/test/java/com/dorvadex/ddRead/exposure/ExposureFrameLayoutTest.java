package com.dorvadex.ddRead.exposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExposureFrameLayoutTest {

    /**
     * All listeners write to this one list, so the assertions check the order across callbacks.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The listener is set before the view is attached, so the first "visible" is caught. The view
     * is 300 x 200.
     */
    private ExposureFrameLayout show(ExposureFrameLayout ad) {
        ad.setExposureListener(new ExposureFrameLayout.OnExposureListener() {
            @Override
            public void onVisible() {
                events.add("visible");
            }

            @Override
            public void onExposed() {
                events.add("exposed");
            }
        });
        Activity activity = (Activity) ad.getContext();
        FrameLayout root = new FrameLayout(activity);
        root.addView(ad, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(root);
        return ad;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void thresholdViewIsVisibleAtOnceAndExposedAfterASecondOnScreen() {
        show(new ExposureFrameLayout.ThresholdExposureView(activity()));
        // "visible" comes by 250 ms, "exposed" is still absent at 850 ms and present by 1050 ms,
        // and neither repeats afterwards.
        idle(250);
        assertEquals(List.of("visible"), events);
        idle(600);
        assertEquals(List.of("visible"), events);
        idle(200);
        assertEquals(List.of("visible", "exposed"), events);
        idle(3000);
        assertEquals(2, events.size());
    }

    @Test
    public void exposureRules() {
        ExposureFrameLayout.ThresholdExposureView view = new ExposureFrameLayout.ThresholdExposureView(activity());
        // 150 of 300 wide and 100 of 200 high for 1000 ms passes. One pixel narrower fails even at
        // full height, and full size at 800 ms fails.
        assertTrue(view.checkExposure(150, 100, 300, 200, 1000));
        assertFalse(view.checkExposure(149, 200, 300, 200, 1000));
        assertFalse(view.checkExposure(300, 200, 300, 200, 800));
        // silent mode: only a forced exposure counts, whatever the time on screen
        view.setExposeOnShown(true);
        assertFalse(view.checkExposure(300, 200, 300, 200, 5000));
        view.setForceExposure(true);
        assertTrue(view.checkExposure(300, 200, 300, 200, 0));

        // This view reports "visible" but never "exposed", even after 3 seconds.
        show(new ExposureFrameLayout.NeverExposureView(activity()));
        idle(3000);
        assertEquals(List.of("visible"), events);
    }

    @Test
    public void touchAndDrawCallbacks() {
        ExposureFrameLayout ad = show(new ExposureFrameLayout.NeverExposureView(activity()));
        ad.setFirstTouchListener(() -> events.add("first touch"));
        ad.setTouchUpListener(() -> events.add("up"));
        ad.setDrawListener(() -> events.add("drawn"));
        long now = SystemClock.uptimeMillis();
        // Two taps give "first touch" once and "up" once per tap. Two draws give "drawn" only
        // once.
        for (int i = 0; i < 2; i++) {
            ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        ad.draw(canvas);
        ad.draw(canvas);
        assertEquals(List.of("first touch", "up", "up", "drawn"), events);
    }
}
