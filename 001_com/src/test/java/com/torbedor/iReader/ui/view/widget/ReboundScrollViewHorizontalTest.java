package com.torbedor.iReader.ui.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pull that starts on a clickable item moves the content by half the finger's way. */
@RunWith(RobolectricTestRunner.class)
public class ReboundScrollViewHorizontalTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPullStartingOnAClickableItemFollowsTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReboundScrollViewHorizontal scroll = new ReboundScrollViewHorizontal(activity);
        View item = new View(activity);
        item.setClickable(true);
        item.setMinimumWidth(3000);
        scroll.addView(item);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        touch(scroll, MotionEvent.ACTION_DOWN, 100);
        touch(scroll, MotionEvent.ACTION_MOVE, 200);
        touch(scroll, MotionEvent.ACTION_MOVE, 220);

        assertEquals(60f, item.getTranslationX(), 0.5f);
    }
}
