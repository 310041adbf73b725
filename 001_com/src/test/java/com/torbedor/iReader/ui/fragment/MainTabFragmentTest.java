package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's bottom tabs: a tap shows that tab's page and hides the one before. */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    private static NightAnimateMainTabFrameLayout findTabs(View v) {
        if (v instanceof NightAnimateMainTabFrameLayout && ((NightAnimateMainTabFrameLayout) v).getTabCount() > 0) {
            return (NightAnimateMainTabFrameLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NightAnimateMainTabFrameLayout found = findTabs(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page views of the tab layout: its children that are not tab buttons. */
    private static View visiblePage(NightAnimateMainTabFrameLayout tabs) {
        View shown = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View child = tabs.getChildAt(i);
            if (!tabs.getTabViews().contains(child) && child.getVisibility() == View.VISIBLE) {
                assertTrue("two pages shown at once", shown == null);
                shown = child;
            }
        }
        return shown;
    }

    private static void tap(NightAnimateMainTabFrameLayout tabs, int index) throws InterruptedException {
        // taps closer than Util.INTERVAL (wall clock) count as one
        Thread.sleep(Util.INTERVAL + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tabs.getTabView(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingATabShowsItsPageAndHidesTheOneBefore() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NightAnimateMainTabFrameLayout tabs = findTabs(shelf.getWindow().getDecorView());
        assertNotNull("no bottom tabs", tabs);
        assertEquals(MainTabConfig.tabCount, tabs.getTabCount());
        int start = MainTabConfig.currentTab;
        View startPage = visiblePage(tabs);
        assertNotNull(startPage);

        int target = start == MainTabConfig.TAB_MINE ? MainTabConfig.TAB_SHELF : MainTabConfig.TAB_MINE;
        tap(tabs, target);
        assertEquals(target, MainTabConfig.currentTab);
        assertTrue(tabs.getTabView(target).isSelected());
        assertTrue(!tabs.getTabView(start).isSelected());
        assertEquals(View.GONE, startPage.getVisibility());
        View targetPage = visiblePage(tabs);
        assertNotNull(targetPage);
        assertEquals(target, SPHelperTemp.getInstance().getInt("SP_MAIN_TAB", -1));

        tap(tabs, start);
        assertEquals(start, MainTabConfig.currentTab);
        assertEquals(View.GONE, targetPage.getVisibility());
        assertTrue(visiblePage(tabs) == startPage);
    }

    @Test
    public void startIntentOpensTheTabItNames() {
        android.content.Intent start = new android.content.Intent().putExtra("navPosition", MainTabConfig.TAB_MINE);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NightAnimateMainTabFrameLayout tabs = findTabs(shelf.getWindow().getDecorView());
        assertEquals(MainTabConfig.TAB_MINE, MainTabConfig.currentTab);
        assertTrue(tabs.getTabView(MainTabConfig.TAB_MINE).isSelected());
        assertNotNull(visiblePage(tabs));
    }

    @Test
    public void welfarePageAddressTakesNoAdParameterWithoutAnAdModule() {
        android.content.Intent start = new android.content.Intent().putExtra("navPosition", MainTabConfig.TAB_WELFARE);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        String url = main.getFragmentAt(MainTabConfig.TAB_WELFARE).getArguments().getString("url");
        // the ad bridge's no-module answer carries no welfare parameter: nothing is added
        assertTrue(url, url.contains("showContentInStatusBar=1&"));
        assertFalse(url, url.contains("showContentInStatusBar=1&null"));
    }

    @Test
    public void startAfterReadingABookFromTheShelfOpensTheShelf() {
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        CONSTANT.IS_JUMP_TO_WELFARE = false;
        // the run before ended in a book (state 2) opened from the shelf (state 1)
        SPHelperTemp.getInstance().setInt("state_recover_state", 2);
        SPHelperTemp.getInstance().setInt("state_recover_previous_state", 1);
        ReflectionHelpers.setStaticField(LaunchStateManager.class, "recoverState", -2);
        try {
            // as LaunchStateManager.launch does for a plain start
            Device.setStartMode(LaunchStateManager.getRecoverState());
            Robolectric.buildActivity(ActivityBookShelf.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainTabConfig.TAB_SHELF, MainTabConfig.currentTab);
        } finally {
            ReflectionHelpers.setStaticField(LaunchStateManager.class, "recoverState", -2);
        }
    }
}
