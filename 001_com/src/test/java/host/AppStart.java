package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does and prints each screen it reaches; no test, it asserts nothing
 * (tools/start.sh runs it; "agree" taps agree on the privacy dialog, on a first run the male pick,
 * and goes on to the home tabs).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("start.agree", String.valueOf(args.length > 0 && "agree".equals(args[0])));
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    private static void settle() throws InterruptedException {
        // init runs on background threads and posts back to the main looper
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0xffffff) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView && ((TextView) v).length() > 0
                ? " \"" + ((TextView) v).getText().toString().replace("\n", "\\n") + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    private static void printScreen(Activity activity) {
        System.out.println("== activity " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName() + " over " + activity.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        printScreen(activity);
        if (!Boolean.getBoolean("start.agree")) return;

        System.out.println("-- tap agree");
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_agree).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(c, next).setup().get();
            settle();
            printScreen(activity);
            if (activity instanceof SelectBookActivity) {
                System.out.println("-- tap the male pick");
                activity.findViewById(R.id.id_male_name).performClick();
                // the pick waits for the server's preset books, or its error
                for (int i = 0; i < 10 && !activity.isFinishing(); i++) settle();
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (!(activity instanceof ActivityBookShelf)) return;
        MainTabFragment home = (MainTabFragment) ((ActivityBookShelf) activity).getCoverFragmentManager().getTopFragment();
        ViewGroup tabBar = (ViewGroup) home.welfareTab.getParent();
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            if (tabBar.getChildAt(i) instanceof MainTabItemView && tabBar.getChildAt(i).isShown()) tabs.add(tabBar.getChildAt(i));
        }
        for (View tab : tabs) {
            System.out.println("-- tap tab " + tab.getTag());
            tab.performClick();
            settle();
            System.out.println("== tab " + home.getCurrentFragment().getClass().getName());
            print(home.getCurrentFragment().getView(), "  ");
        }
    }
}
