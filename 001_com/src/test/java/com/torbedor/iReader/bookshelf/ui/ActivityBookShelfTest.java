package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen is one: jumpToMainPage brings it back on the tab asked for. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookShelfTest {

    @Test
    public void jumpToMainPageBringsTheOneHomeScreenBackOnTheTabAskedFor() throws Exception {
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int target = MainTabConfig.currentTab == MainTabConfig.TAB_MINE ? MainTabConfig.TAB_SHELF : MainTabConfig.TAB_MINE;

        PluginRely.jumpToMainPage(home.get(), target);
        Intent started = shadowOf(home.get()).getNextStartedActivity();

        // the system hands the intent to the home screen there is instead of starting another
        ActivityInfo info = home.get().getPackageManager().getActivityInfo(started.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        home.newIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target, MainTabConfig.currentTab);
    }
}
