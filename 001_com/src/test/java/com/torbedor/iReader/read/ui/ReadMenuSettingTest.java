package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.ReaderTestSetup.EngineCore;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The reading bar of a fresh install: its font-size and theme window, and a change made there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTestSetup.EngineCore.class)
public class ReadMenuSettingTest {

    /**
     * Each test gets a new empty folder, so book files never carry over from an earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Thirty rounds of idle plus a 100 ms sleep give about 3 s of real time. Idle alone runs only
     * what is already queued, not callbacks posted later from worker threads.
     */
    private static void settle() throws InterruptedException {
        // init runs on background threads and posts back to the main looper
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search for the first view tagged with a MenuItem of this id. It returns null
     * when none matches, so the caller's performClick would then throw NullPointerException.
     */
    private static View menuItem(View view, int id) {
        if (view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).mId == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void readingBarOpensTheFontAndThemeWindowAndItsFontSizeIsStored() throws Exception {
        // the first start: the privacy agreement lets init copy the theme files
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_agree).performClick();
        settle();
        // The engine's fields are static and outlive earlier tests, so they are reset before the
        // book is opened.
        EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        BookBrowserFragment fragment = ReaderTestSetup.openFromShelf(
                ReaderTestSetup.txtBook(folder, "book.txt").getPath()).get().getBookBrowserFragment();
        // The size is read before the click so the expectation is relative to whatever a fresh
        // install stores, not a fixed number.
        int size = Config_Read.load().buildRenderConfig().getFontSize();

        fragment.openMenuFromCenter();
        shadowOf(Looper.getMainLooper()).idle();
        menuItem(fragment.readMenuBar, 7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AbsWindow window = fragment.mControl.getWindow(900000001);
        // The test relies on menu item 7 opening this window type under id 900000001.
        assertTrue(window instanceof WindowReadMenuSetting);
        View bigger = window.findViewById(R.id.Id_read_menu_add_fontsize);
        assertNotNull(bigger);
        bigger.performClick();
        // idleFor rather than idle, so messages delayed by up to 200 ms also run before the size
        // is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(size + 1, Config_Read.load().buildRenderConfig().getFontSize());
    }
}
