package com.torbedor.iReader.ui.view.widget.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotifyDialogTest {

    @Test
    public void showAgainDuringTheSlideOutShowsTheBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotifyDialog dialog = new NotifyDialog(activity);
        dialog.setContentView(new TextView(activity));
        dialog.show();
        dialog.dismiss();

        dialog.show();

        assertTrue(dialog.isShowing());
    }
}
