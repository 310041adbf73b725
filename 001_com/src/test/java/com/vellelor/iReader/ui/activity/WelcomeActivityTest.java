package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher, privacy agreement, then the home screen with its tabs, the shelf first. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static void settle() throws InterruptedException {
        // init runs on background threads and posts back to the main looper
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void firstStartAsksPrivacyThenOpensTheHomeTabs() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        privacy.findViewById(R.id.Id_privacy_agree).performClick();
        settle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().get();
        settle();
        MainTabFragment tabs = (MainTabFragment) home.getCoverFragmentManager().getTopFragment();
        assertNotNull(tabs.getCurrentFragment());
        assertTrue(tabs.getFragmentAt(0) instanceof BKShelfContainerFragment);
    }
}
