package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReaderFree.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen is one: jumpToMainPage brings it back on the tab asked for, and links switch
 * its tab while it lives.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookShelfTest {

    @Test
    public void jumpToMainPageBringsTheOneHomeScreenBackOnTheTabAskedFor() throws Exception {
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The target is always a tab other than the current one, so the switch can be seen.
        int target = MainTabConfig.currentTab == MainTabConfig.TAB_MINE ? MainTabConfig.TAB_SHELF : MainTabConfig.TAB_MINE;

        PluginRely.jumpToMainPage(home.get(), target);
        // The started intent is captured rather than delivered, and it is handed back through
        // newIntent below.
        Intent started = shadowOf(home.get()).getNextStartedActivity();

        // the system hands the intent to the home screen there is instead of starting another
        ActivityInfo info = home.get().getPackageManager().getActivityInfo(started.getComponent(), 0);
        // A single-task launch mode is what makes the intent go to the living screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        home.newIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target, MainTabConfig.currentTab);
    }

    @Test
    public void aTabLinkAndATabWithBundleSwitchTheLivingHomeScreensTab() {
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int target = MainTabConfig.currentTab == MainTabConfig.TAB_MINE ? MainTabConfig.TAB_SHELF : MainTabConfig.TAB_MINE;

        // a link brought to the home screen: DeepLinkRouter -> jumpToTab -> PluginRely.switchTab
        String tab = target == MainTabConfig.TAB_MINE ? "mine" : "bookshelf";
        // Only the link's tab parameter differs between the two targets.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ireader://dj/tab?tab=" + tab)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target, MainTabConfig.currentTab);

        // the welfare tab with a bundle (switchTabWithBundle): the tab gets the bundle
        Bundle bundle = new Bundle();
        bundle.putString("param_welfare_page_token", "token=1");
        // The welfare tab is asked for by name, with the bundle passed along.
        BookShelfActivityLauncher.jumpToTabWithBundle(home.get(), "welfare", bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabConfig.TAB_WELFARE, MainTabConfig.currentTab);
        MainTabFragment tabs = (MainTabFragment) home.get().getCoverFragmentManager().getTopFragment();
        // The bundle reaches the welfare tab as its arguments.
        assertEquals("token=1", tabs.getFragmentAt(MainTabConfig.TAB_WELFARE).getArguments().getString("param_welfare_page_token"));
    }

    @Test
    public void backOnTheShelfWithoutThePickShowsThePick() throws Exception {
        Intent start = new Intent().putExtra("navPosition", MainTabConfig.TAB_SHELF);
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // a resume in the first second after the tabs are made is the start, not a return
        Thread.sleep(1100);
        // A full leave-and-return cycle, which the one-second guard above now counts as a return.
        home.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The return on the shelf opens SelectBookActivity.
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theClearCacheShortcutOpensTheClearCachePageAndItClears() throws Exception {
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ireader://dj/clear_cache?label=clear")));
        shadowOf(Looper.getMainLooper()).idle();
        ClearCacheFragment page = (ClearCacheFragment) home.get().getCoverFragmentManager().getTopFragment();
        assertTrue(page.getView().isShown());

        // The file is made after the page is shown, so only the clear click can remove it.
        File cached = new File(PATH.getCacheDir(), "cached.tmp");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        page.getView().findViewById(R.id.clear).performClick();
        // At most 50 rounds of 50 ms. The first toast marks the end of the clear.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(cached.exists());
        assertEquals(APP.getResources().getString(R.string.clean_cache_succ), ShadowToast.getTextOfLatestToast());
    }
}
