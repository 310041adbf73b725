package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reading settings screen after a rotation. */
@RunWith(RobolectricTestRunner.class)
public class ActivityReaderSettingTest {

    @Test
    public void aRecreatedScreenShowsOneSettingsPage() {
        ConfigMgr.getInstance().load();
        ActivityController<ActivityReaderSetting> controller = Robolectric.buildActivity(ActivityReaderSetting.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.activity_setting) pages++;
        }
        assertEquals(1, pages);
    }
}
