package com.dorvadex.ddRead.exposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewExposureTrackerTest {

    private final int[] exposures = new int[1];

    private final ViewExposureTracker.ExposureListener counter = new ViewExposureTracker.ExposureListener() {
        @Override
        public void onExposed() {
            exposures[0]++;
        }
    };

    private View shownView(FrameLayout[] rootOut) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(root);
        idle(0);
        if (rootOut != null) rootOut[0] = root;
        return view;
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aShownViewIsReportedExposedOnce() {
        new ViewExposureTracker().track(shownView(null), counter);
        idle(100);
        assertEquals(0, exposures[0]);
        idle(150);
        assertEquals(1, exposures[0]);
        idle(2000);
        assertEquals(1, exposures[0]);
    }

    @Test
    public void invisibleTransparentOrDetachedViewsAreNotExposed() {
        View hidden = shownView(null);
        hidden.setVisibility(View.INVISIBLE);
        new ViewExposureTracker().track(hidden, counter);
        View clear = shownView(null);
        clear.setAlpha(0f);
        new ViewExposureTracker().track(clear, counter);
        FrameLayout[] root = new FrameLayout[1];
        View removed = shownView(root);
        new ViewExposureTracker().track(removed, counter);
        root[0].removeView(removed);
        idle(1000);
        assertEquals(0, exposures[0]);
    }

    @Test
    public void aTrackerReusedAfterItsViewWasDetachedReportsTheNextView() {
        ViewExposureTracker tracker = new ViewExposureTracker();
        FrameLayout[] root = new FrameLayout[1];
        View first = shownView(root);
        tracker.track(first, counter);
        root[0].removeView(first);
        tracker.track(shownView(null), counter);
        idle(300);
        assertEquals(1, exposures[0]);
    }

    @Test
    public void exposureNeedsFiftyPixelsEachWayAndAFifthOfTheArea() {
        ViewExposureTracker tracker = new ViewExposureTracker();
        assertTrue(tracker.isExposed(150, 100, 300, 200, 0));
        assertFalse(tracker.isExposed(49, 200, 300, 200, 0));
        assertFalse(tracker.isExposed(100, 100, 300, 200, 0));
    }
}
