package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityCartoonTest {

    @Before
    public void noScreenOfAnEarlierTest() {
        APP.setCurrActivity(null);
    }

    /** The app's opener starts the comic reader, which reads the comic's local chapter list. */
    @Test
    public void comicOpensFromTheAppsOpener() throws Exception {
        File list = new File(PATH.getPaintListPath("1234"));
        list.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(list)) {
            out.write(("{\"attr\":{\"bookId\":\"1234\",\"displayName\":\"\",\"bookName\":\"Moon\",\"totalcp\":2,"
                    + "\"author\":\"Ann\",\"cs\":\"Y\",\"version\":1},\"freecp\":[1],"
                    + "\"chapters\":[{\"id\":1,\"chapterName\":\"One\"},{\"id\":2,\"chapterName\":\"Two\"}]}")
                    .getBytes("UTF-8"));
        }

        // The comic opens at chapter 2; the assertions below expect it as the current chapter
        // index.
        CartoonUtil.openCartoon(1234, 2, 1, false, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ActivityCartoon.class.getName(), intent.getComponent().getClassName());

        ActivityCartoon activity = Robolectric.buildActivity(ActivityCartoon.class, intent).setup().get();
        // The book loads off the main thread; wait up to 200 × 10 ms for it to be ready.
        for (int i = 0; i < 200 && !activity.book.isBookReady(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertTrue(activity.book.isBookReady());
        assertEquals("1234", activity.book.getBookId());
        assertEquals(2, activity.book.getCurrentChapterIndex());
        assertEquals("Moon", activity.book.getBookItem().mName);
        // Chapter names are looked up from 0, so chapter 2, "Two", is at position 1.
        assertEquals("Two", activity.book.getPaintName(1));
        assertTrue(activity.book.isPaid());
        assertTrue(activity.book.isBookOver());
    }

    /** The opener refuses a comic without an id and starts nothing. */
    @Test
    public void openerRefusesAComicWithoutId() {
        // A comic id of 0 is refused before any screen starts.
        CartoonUtil.openCartoon(0, 3, 2, false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The reader started with an empty comic id closes itself (offline; on mobile data it asks about the shelf first). */
    @Test
    public void readerWithoutComicIdFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, so the reader finishes without asking about the
        // shelf.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class);
        intent.putExtra("cartoonId", "");
        intent.putExtra("paintId", 1);
        // Android skips the rest of the lifecycle after a finish in onCreate, so only create runs.
        ActivityCartoon activity = Robolectric.buildActivity(ActivityCartoon.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // The reader finishes before a book is built, so book stays null.
        assertNull(activity.book);
    }
}
