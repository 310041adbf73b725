package com.torbedor.iReader.ui.view.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each showing's dismiss listener hears of its own dialog's dismissal, with its own tag. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogControllerTest {

    private static IDismissListener record(final List<String> heard, final String name) {
        return new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object tag) {
                heard.add(name + ":" + tag);
            }
        };
    }

    @Test
    public void showingASecondDialogDismissesTheFirstToItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialogController controller = new AlertDialogController();
        List<String> heard = new ArrayList<>();

        controller.setDismissListener(record(heard, "first"));
        controller.setTag("a");
        controller.showDialog(activity, new TextView(activity), null, true, true);
        controller.setDismissListener(record(heard, "second"));
        controller.setTag("b");
        controller.showDialog(activity, new TextView(activity), null, true, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[first:a]", heard.toString());
    }
}
