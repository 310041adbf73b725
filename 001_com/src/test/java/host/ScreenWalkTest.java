package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Walks from the start by touch on a 360 by 740 dp phone: the privacy dialog and the one that asks again, the
 * gender pick, the home screen and each of its tabs (the shelf's more menu too), then sign-in and settings from the
 * mine tab. Each control it touches, and each control on the screens it reaches, has a size and lies on the screen
 * (-Dwalk.shots=dir also prints each screen and saves its picture).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    private final List<String> faults = new ArrayList<>();
    private HttpServer server;
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/get/book/classfy/v5400", ex -> {
            byte[] b = "{\"code\":0,\"body\":{\"bookList\":[]}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        savedUrl = URL.URL_GET_BOOK_CLASSFY_V5400;
        URL.URL_GET_BOOK_CLASSFY_V5400 = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/get/book/classfy/v5400?";
    }

    @After
    public void stopServer() {
        URL.URL_GET_BOOK_CLASSFY_V5400 = savedUrl;
        server.stop(0);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void check(View root, String screen) throws Exception {
        String dir = System.getProperty("walk.shots");
        if (dir != null) Screens.dump(root, screen, new File(dir));
        for (String fault : Screens.faults(root)) faults.add(screen + ": " + fault);
    }

    /** Touches the middle of v as a finger does, through its window, so that a view over it takes the touch. */
    private static void tap(View v, String what) throws InterruptedException {
        assertTrue(what + " is not shown", v.isShown());
        assertTrue(what + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        assertTrue(what + " lies off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        settle();
    }

    private static Intent nextStarted(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        return next;
    }

    /** Taps control on from and starts the activity that the tap asks for. */
    private static Activity open(Activity from, View control, String what) throws Exception {
        tap(control, what);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(what + " opened nothing", next);
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
        settle();
        return opened;
    }

    @Test
    public void eachScreenFromTheStartIsReachedByTouchWithItsControlsOnTheScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        check(privacy.getWindow().getDecorView(), "privacy");
        tap(privacy.findViewById(R.id.Id_privacy_disagree), "privacy disagree");
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue("disagree did not ask again", retry != privacy && retry.isShowing());
        check(retry.getWindow().getDecorView(), "privacy again");
        tap(retry.findViewById(R.id.Id_privacy_agree), "privacy agree");
        Intent next = nextStarted(welcome);
        assertNotNull("agree did not go on", next);

        SelectBookActivity pick = Robolectric.buildActivity(SelectBookActivity.class, next).setup().get();
        settle();
        check(pick.getWindow().getDecorView(), "gender");
        tap(pick.findViewById(R.id.id_male_name), "male pick");
        next = nextStarted(pick);
        assertNotNull("the pick did not go on", next);

        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().get();
        settle();
        MainTabFragment tabs = (MainTabFragment) home.getCoverFragmentManager().getTopFragment();
        check(home.getWindow().getDecorView(), "home");
        ViewGroup tabBar = (ViewGroup) tabs.welfareTab.getParent();
        for (int index = 0; index < MainTabConfig.tabCount; index++) {
            View tab = null;
            // the bar makes its tab views again when a tab is picked
            for (int i = 0; i < tabBar.getChildCount(); i++) {
                View child = tabBar.getChildAt(i);
                if (child instanceof MainTabItemView && Integer.valueOf(index).equals(child.getTag())
                        && child.getVisibility() == View.VISIBLE) tab = child;
            }
            if (tab == null) continue;
            tap(tab, "tab " + index);
            assertEquals("tab " + index + " did not open", tabs.getFragmentAt(index), tabs.getCurrentFragment());
            check(home.getWindow().getDecorView(), "tab" + index);
            if (index == 0) {
                tap(home.findViewById(R.id.Id_shelf_menu_more), "shelf more");
                Dialog menu = ShadowDialog.getLatestDialog();
                assertTrue("shelf more did not open its menu", menu != retry && menu.isShowing());
                check(menu.getWindow().getDecorView(), "shelf menu");
                menu.dismiss();
                settle();
            }
        }
        // the mine tab is the last: its login word opens the sign-in, its settings item the settings
        check(open(home, home.findViewById(R.id.btn_login), "login").getWindow().getDecorView(), "sign-in");
        check(open(home, home.findViewById(R.id.me_list_item_setting), "settings").getWindow().getDecorView(), "settings");
        assertEquals(new ArrayList<String>(), faults);
    }
}
