package com.dorvadex.ddRead.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlingScrollerTest {

    @Test
    public void scrollMovesPartWayThenEndsOnItsTarget() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        // The scroll starts at (10, 0) and moves by (100, -50) over 200 ms, so the target is (110,
        // -50).
        scroller.startScroll(10, 0, 100, -50, 200);

        // Under Robolectric, SystemClock.sleep advances the emulated clock that the scroller
        // reads.
        SystemClock.sleep(100);
        assertTrue(scroller.computeScrollOffset());
        assertTrue(scroller.getCurrX() > 10 && scroller.getCurrX() < 110);
        assertTrue(scroller.getCurrY() < 0 && scroller.getCurrY() > -50);

        // At 250 ms the 200 ms duration has passed. The call that finishes the scroll still
        // returns true and snaps to the target; only the next call returns false.
        SystemClock.sleep(150);
        assertTrue(scroller.computeScrollOffset());
        assertEquals(110, scroller.getCurrX());
        assertEquals(-50, scroller.getCurrY());
        assertTrue(scroller.isFinished());
        assertFalse(scroller.computeScrollOffset());
    }

    @Test
    public void flingSlowsDownAndStopsInsideItsBounds() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        // A vertical velocity of 3000 with maxY 100000 means the bounds do not cut this fling
        // short.
        scroller.fling(0, 0, 0, 3000, 0, 0, 0, 100000);
        int finalY = scroller.getFinalY();
        assertTrue(finalY > 0);

        SystemClock.sleep(scroller.getDuration() / 4);
        scroller.computeScrollOffset();
        int quarter = scroller.getCurrY();
        // decelerating: the first quarter of the time covers more than a quarter of the way
        assertTrue(quarter > finalY / 4 && quarter < finalY);

        // Sleeping one more whole duration guarantees the end has passed.
        SystemClock.sleep(scroller.getDuration());
        scroller.computeScrollOffset();
        assertEquals(finalY, scroller.getCurrY());

        FlingScroller bounded = new FlingScroller(RuntimeEnvironment.getApplication());
        // Both velocities would carry past the bounds, so the final positions are clamped to minX
        // -20 and maxY 30.
        bounded.fling(0, 0, -3000, 3000, -20, 0, 0, 30);
        assertEquals(-20, bounded.getFinalX());
        assertEquals(30, bounded.getFinalY());
    }
}
