package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every activity of the manifest opens from a plain start, or finishes itself, without an exception. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    /** The extras the screens' openers always put in (BookOpener, CartoonUtil.openCartoon/openChapters, BookListEntrance). */
    private static final Map<String, Bundle> EXTRAS = new HashMap<>();

    static {
        // Both cartoon screens get the same comic bundle.
        Bundle comic = new Bundle();
        comic.putString("cartoonId", "4321");
        comic.putInt("paintId", 1);
        comic.putInt("readingChapterId", 1);
        EXTRAS.put(ActivityCartoon.class.getName(), comic);
        EXTRAS.put(ActivityCartoonChapters.class.getName(), comic);
        Bundle bookList = new Bundle();
        bookList.putString("bookListId", "7");
        EXTRAS.put(ActivityNotFullScreen.class.getName(), bookList);
    }

    @Test
    public void everyManifestActivityOpensOrFinishesItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The text reader needs a real file, which only exists at run time. Its extras are
        // therefore added here and not in the static block.
        File txt = new File(app.getFilesDir(), "open.txt");
        Files.write(txt.toPath(), "One\nText.\n".getBytes(StandardCharsets.UTF_8));
        Bundle book = new Bundle();
        book.putString("FilePath", txt.getPath());
        EXTRAS.put(Activity_BookBrowser_TXT.class.getName(), book);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Activities named with this prefix are skipped.
            if (info.name.startsWith("com.ap.android.trunk.")) {
                continue; // the AP SDK's screens open from their start calls (APActivitiesTest)
            }
            try {
                // asSubclass throws for a class that is not an Activity. The catch below records
                // that as a failure.
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                Intent intent = new Intent(app, type);
                if (EXTRAS.containsKey(info.name)) {
                    intent.putExtras(EXTRAS.get(info.name));
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                // As on a device, an activity finished in onCreate goes straight to onDestroy, and
                // one finished in onStart is not resumed.
                Activity activity = controller.create().get();
                if (!activity.isFinishing()) {
                    controller.start().postCreate(null);
                    if (!activity.isFinishing()) {
                        controller.resume().visible();
                        // Runs the work posted while the screen was visible before it is paused.
                        shadowOf(Looper.getMainLooper()).idle();
                        controller.pause();
                    }
                    controller.stop();
                }
                controller.destroy();
            } catch (Throwable e) {
                // Every failure is collected, so one run lists all broken screens, each with its
                // first stack frame.
                failed.add(info.name + ": " + e + " at " + e.getStackTrace()[0]);
            }
        }
        // Comparing with an empty list puts every failure into the assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }
}
