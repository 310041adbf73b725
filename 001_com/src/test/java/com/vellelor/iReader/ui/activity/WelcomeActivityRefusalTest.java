package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReaderFree.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first start when the user refuses the privacy terms in both dialogs (a class of its own, as
 * the agreement is kept in static fields for the process).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityRefusalTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void refusingBothDialogsStartsNoThirdPartySdkButGoesOn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_disagree).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_disagree).performClick();
        settle();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        // the guest account still gets registered (checkAccountState waits for this)
        assertTrue(PrivacyDialogHelper.isNetWarnConfirmed());
        Field thirdSdk = APP.class.getDeclaredField("sThirdSdkInited");
        thirdSdk.setAccessible(true);
        assertFalse(thirdSdk.getBoolean(null));
    }
}
