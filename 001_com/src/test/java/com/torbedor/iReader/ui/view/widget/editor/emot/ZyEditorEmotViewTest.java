package com.torbedor.iReader.ui.view.widget.editor.emot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZyEditorEmotViewTest {

    @Test
    public void aTapOnAPanelButtonGivesTheHostItsGesturesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZyEditorEmotView panel = new ZyEditorEmotView(activity);
        View button = new View(activity);
        button.setClickable(true);
        panel.addView(button);
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 400, 300);

        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));

        assertTrue(APP.getEnableScrollToLeft());
    }
}
