package com.vivo.mobilead.unified.base.view.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdClickViewTest {

    private final List<ClickInfo> clicks = new ArrayList<>();

    private BaseWidgetView attach(BaseWidgetView view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private void listen(BaseWidgetView view) {
        view.setOnADWidgetClickListener(new OnADWidgetClickListener() {
            @Override
            public void onClick(View v, ClickInfo info) {
                clicks.add(info);
            }
        });
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialViewReportsWhereItWasTapped() {
        BaseWidgetView view = attach(new InterstitialTouchClickView(Robolectric.buildActivity(Activity.class).get()));
        listen(view);
        tap(view, 12, 34);

        assertEquals(1, clicks.size());
        assertEquals(12, clicks.get(0).getX());
        assertEquals(34, clicks.get(0).getY());
        assertFalse(clicks.get(0).getFlag());
    }

    @Test
    public void callbackViewReportsTapsOnlyToAListener() {
        BaseWidgetView view = attach(new CallbackClickView(Robolectric.buildActivity(Activity.class).get()));
        tap(view, 5, 6);
        assertTrue(clicks.isEmpty());

        listen(view);
        tap(view, 40, 70);
        assertEquals(1, clicks.size());
        assertEquals(40, clicks.get(0).getX());
        assertEquals(70, clicks.get(0).getY());
        assertTrue(clicks.get(0).getFlag());
        assertEquals(1, clicks.get(0).getMode());
    }
}
