package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main settings screen: the night mode switch is saved and shown again on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMySettingTest {

    /**
     * Fails here if the settings fragment is missing from R.id.activity_setting. Returns the
     * switch stored under the night mode key.
     */
    private static PreferenceSwitch nightSwitch(ActivityMySetting activity) {
        FragmentSetting fragment = (FragmentSetting) activity.getFragmentManager().findFragmentById(R.id.activity_setting);
        assertNotNull(fragment);
        return (PreferenceSwitch) fragment.findPreference(activity.getString(R.string.setting_key_night_mode));
    }

    @Test
    public void nightModeSwitchIsSavedAndShownOnTheNextVisit() {
        // the config singleton outlives earlier tests; bind it to this run's preferences
        ConfigMgr.getInstance().load();
        // The test starts from night off, so the tap below must turn it on. The first check
        // confirms the switch shows off.
        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
        ActivityController<ActivityMySetting> first = Robolectric.buildActivity(ActivityMySetting.class).setup();
        // Runs the work posted during setup before the fragment and its preferences are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceSwitch night = nightSwitch(first.get());
        assertFalse(night.isChecked());

        // a tap on the row, as the list delivers it
        ListView list = first.get().findViewById(android.R.id.list);
        // The row stays -1 unless some list item is this very switch object, compared by identity.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == night) row = i;
        }
        assertTrue("no night mode row", row >= 0);
        // Uses the row's own view, with position and id both set to the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen is torn down so the second visit builds its switch from what was saved.
        first.pause().stop().destroy();

        // Reloading reads the stored preferences, so the check sees the saved value rather than
        // the one left in memory by the tap.
        ConfigMgr.getInstance().load();
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        ActivityMySetting second = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nightSwitch(second).isChecked());
    }
}
