package com.dorvadex.ddRead.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeDismissLayoutTest {

    private Activity activity;
    private SwipeDismissLayout layout;
    private View content;
    private PopupWindow popup;

    /**
     * The popup is shown and the layout measured and laid out at 300x400 before any touch. This
     * places content at its resting spot, 0 to 200 from the top.
     */
    private void showPopup() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipeDismissLayout(activity);
        content = new View(activity);
        layout.addView(content, new RelativeLayout.LayoutParams(300, 200));
        popup = new PopupWindow(layout, 300, 400);
        layout.bindContent(content, popup);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // Work posted while showing the popup runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 400);
    }

    private void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // x stays at 150 and only y moves, in ten steps 16 ms apart. For example, drag(150, 20)
        // passes 137, 124, and so on down to 20.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 16;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150,
                    fromY + (toY - fromY) * i / steps, 0));
        }
        t += 16;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, toY, 0));
        // Nothing draws in this test, so computeScroll is called by hand. 200 frames of 16 ms (3.2
        // s) give any settle or dismiss movement time to finish.
        for (int i = 0; i < 200; i++) {
            SystemClock.sleep(16);
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void swipingTheContentUpDismissesThePopup() {
        showPopup();
        drag(150, 20);
        // An upward swipe must carry content fully above the top edge and close the popup.
        assertTrue(content.getBottom() <= 0);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aDownwardDragIsHeldAtTheRestingPlaceAndATapGoesToTheClickablePopup() {
        final int[] clicks = new int[1];
        class ClickablePopup extends PopupWindow implements View.OnClickListener {
            ClickablePopup(View v) {
                super(v, 300, 400);
            }

            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        }
        showPopup();
        // A downward drag must leave content at its resting top of 0, and the popup stays open.
        drag(150, 250);
        assertEquals(0, content.getTop());
        assertTrue(popup.isShowing());

        // bindContent can be called again to swap the popup. A tap (down then up at the same
        // point, 50 ms apart) must reach onClick of a popup that implements View.OnClickListener
        // exactly once.
        layout.bindContent(content, new ClickablePopup(new View(activity)));
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 100, 0));
        assertEquals(1, clicks[0]);
    }
}
