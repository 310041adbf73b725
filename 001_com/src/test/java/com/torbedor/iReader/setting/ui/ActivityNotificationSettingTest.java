package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notifications row of the reading settings opens the push settings, whose switch turns pushes off. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationSettingTest {

    /** A tap on the preference's row, as the list delivers it. */
    private static void tapRow(Activity activity, Preference preference) {
        // The row is found by identity with the preference object. It stays -1 when no list item
        // matches, which fails the assert naming the key.
        ListView list = activity.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) row = i;
        }
        assertTrue("no row for " + preference.getKey(), row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Runs any work the click posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNotificationsRowOpensThePushSwitch() {
        ConfigMgr.getInstance().load();
        // Push starts on, so the switch shows checked and one tap must turn it off.
        ConfigMgr.getInstance().getGeneralConfig().mEnablePush = true;
        ActivityReaderSetting settings = Robolectric.buildActivity(ActivityReaderSetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentSettingDefault main = (FragmentSettingDefault) settings.getFragmentManager().findFragmentById(R.id.activity_setting);
        tapRow(settings, main.findPreference(settings.getString(R.string.setting_key_notify_push)));
        // The tap only starts the next screen. Robolectric records the intent, which is read here
        // instead of a second activity running.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityNotificationSetting.class.getName(), next.getComponent().getClassName());

        // The push screen is built from that same intent, so whatever the row put in it reaches
        // the screen.
        ActivityNotificationSetting push = Robolectric.buildActivity(ActivityNotificationSetting.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentMessageNotification page = (FragmentMessageNotification)
                push.getFragmentManager().findFragmentById(R.id.activity_notification_setting);
        assertNotNull(page);
        PreferenceSwitch recv = (PreferenceSwitch) page.findPreference(push.getString(R.string.setting_key_recv_notification));
        assertTrue(recv.isChecked());
        tapRow(push, recv);
        // There is no reload before this check, so it reads the in-memory config that the tap
        // changed.
        assertEquals(false, ConfigMgr.getInstance().getGeneralConfig().mEnablePush);
    }
}
