package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints where each shown view of a screen lies, saves a picture of it (under native graphics), and lists the
 * controls that are 0 px or lie off the screen: a clickable view or a text, outside a list or scroll view.
 */
final class Screens {

    private Screens() {
    }

    static String name(View v) {
        String id = "";
        if (v.getId() > 0xffffff) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + v.getId();
            }
        }
        return v.getClass().getSimpleName() + id;
    }

    private static boolean scrolls(View v) {
        return v instanceof AbsListView || v instanceof RecyclerView || v instanceof ScrollView
                || v instanceof HorizontalScrollView || v instanceof NestedScrollView || v instanceof ViewPager;
    }

    /** The controls of the shown tree under root that are 0 px or not wholly on the screen. */
    static List<String> faults(View root) {
        List<String> out = new ArrayList<>();
        Rect screen = new Rect(0, 0, root.getResources().getDisplayMetrics().widthPixels,
                root.getResources().getDisplayMetrics().heightPixels);
        collect(root, screen, false, out);
        return out;
    }

    private static void collect(View v, Rect screen, boolean inScroll, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean control = v.isClickable() || v instanceof TextView && ((TextView) v).length() > 0;
        if (control) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                out.add(name(v) + " is 0 px " + r);
            } else if (!inScroll && !screen.contains(r)) {
                out.add(name(v) + " lies off the screen " + r);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), screen, inScroll || scrolls(v), out);
        }
    }

    /** Prints each shown view with its place on the screen, and saves root's picture as dir/name.png. */
    static void dump(View root, String name, File dir) throws Exception {
        System.out.println("== " + name + " " + root.getWidth() + "x" + root.getHeight());
        print(root, "  ");
        if (dir == null || root.getWidth() <= 0 || root.getHeight() <= 0) return;
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        String text = v instanceof TextView && ((TextView) v).length() > 0
                ? " \"" + ((TextView) v).getText().toString().replace("\n", "\\n") + "\"" : "";
        System.out.println(indent + name(v) + " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.isClickable() ? " click" : "") + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
