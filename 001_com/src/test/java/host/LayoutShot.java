package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * No test: inflates each named layout on a 360 by 740 dp screen, prints where its views lie and what the check of
 * Screens finds, and saves its picture (tools/shot.sh layout... [dir]).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutShot {

    public static void main(String[] args) {
        System.setProperty("shot.layouts", String.join(",", args));
        Result result = new JUnitCore().run(LayoutShot.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Views with an id that are 0 px, and siblings with ids that lie mostly over each other. */
    private static void survey(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() > 0xffffff && (v.getWidth() <= 0 || v.getHeight() <= 0)) {
            System.out.println("~~ zero " + Screens.name(v));
            return;
        }
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        Rect whole = new Rect(0, 0, g.getWidth(), g.getHeight());
        for (int i = 0; i < g.getChildCount(); i++) {
            View a = g.getChildAt(i);
            for (int j = i + 1; j < g.getChildCount() && !(g instanceof LinearLayout); j++) {
                View b = g.getChildAt(j);
                if (a.getVisibility() != View.VISIBLE || b.getVisibility() != View.VISIBLE) continue;
                Rect ra = new Rect(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
                Rect rb = new Rect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom());
                long small = Math.min((long) ra.width() * ra.height(), (long) rb.width() * rb.height());
                boolean fills = ra.equals(whole) || rb.equals(whole);
                if (small > 0 && !fills && ra.intersect(rb) && 2L * ra.width() * ra.height() > small) {
                    System.out.println("~~ overlap " + Screens.name(a) + " " + Screens.name(b));
                }
            }
            survey(a);
        }
    }

    @Test
    public void shoot() throws Exception {
        File dir = new File(System.getProperty("shot.dir", "/tmp/shots"));
        for (String name : System.getProperty("shot.layouts").split(",")) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            FrameLayout content = activity.findViewById(android.R.id.content);
            try {
                View v = activity.getLayoutInflater().inflate(id, content, false);
                if (v.getLayoutParams() == null) v.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                content.addView(v);
                View root = activity.getWindow().getDecorView();
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getWidth(), root.getHeight());
                Screens.dump(v, name, dir);
                for (String fault : Screens.faults(content)) System.out.println("!! " + fault);
                survey(v);
            } catch (Throwable e) {
                System.out.println("== " + name + " fails: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
