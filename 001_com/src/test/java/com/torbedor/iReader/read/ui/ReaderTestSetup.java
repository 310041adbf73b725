package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Setup shared by the tests that open a book in the real reader: a TXT book file, room on the
 * disk, the engine stand-in ({@link EngineCore}, named in the test's {@code @Config(shadows = ...)})
 * and the shelf's way of opening a TXT book.
 */
public final class ReaderTestSetup {

    /**
     * Only static helpers; never instantiated.
     */
    private ReaderTestSetup() {
    }

    /** The engine stand-in, recording the books opened in it; once open it stands on one position. */
    @Implements(value = core.class, isInAndroidSdk = false)
    public static class EngineCore {
        /**
         * The only position the engine ever reports. isPositionInCurPage is true only for this
         * string, and the tests compare saved positions with it.
         */
        public static final String PAGE = "chapter-0-page-1";
        /**
         * Static, so it keeps every path across tests until reset clears it.
         */
        public static final List<String> opened = new ArrayList<>();
        /** false: the engine cannot go to the book's position. */
        public static boolean positionable;
        /** true: the page the engine stands on is a paid preview. */
        public static boolean feePage;
        /** The chapter (index) the engine stands on. */
        public static int chapter;
        /**
         * Per instance and untouched by reset. Each new engine object is closed until openBook is
         * called on it.
         */
        private boolean open;
        /** The chapters the reader put in the engine's catalog (a LayoutCore shadow counts them). */
        protected int catalogCount;

        /** Back to a working engine on a free page, with nothing opened yet (call before each test). */
        public static void reset() {
            opened.clear();
            positionable = true;
            feePage = false;
            chapter = 0;
        }

        @Implementation
        protected int openBook(String path, String tokenPath) {
            // It records every path and returns 0 without looking at the file.
            opened.add(path);
            open = true;
            return 0;
        }

        @Implementation
        protected boolean isBookOpened() {
            return open;
        }

        @Implementation
        protected boolean openPosition(String position, boolean restored) {
            // False both when nothing is open and when positionable is false.
            return open && positionable;
        }

        @Implementation
        protected String getPosition() {
            return open ? PAGE : null;
        }

        @Implementation
        protected boolean isPositionInCurPage(String position) {
            return open && PAGE.equals(position);
        }

        @Implementation
        protected int getChapIndexCur() {
            return chapter;
        }

        /** The catalog entry of the current chapter, named after its index. */
        @Implementation
        protected Object getCatalogItemCur() {
            // Null before openBook. Chapter 0 gives "chapter-0", the chapter name the history test
            // expects in its rows.
            return open ? new ChapterItem("chapter-" + chapter, chapter) : null;
        }

        @Implementation
        protected int getCatalogCount() {
            // Stays 0 unless a subclass shadow adds or clears catalog items.
            return catalogCount;
        }

        @Implementation
        protected boolean isHtmlFeePageCur() {
            return feePage;
        }
    }

    /** A short TXT book in the folder. */
    public static File txtBook(TemporaryFolder folder, String name) throws Exception {
        File txt = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // The text is non-ASCII, so the charset is given explicitly rather than left to the
            // platform default.
            out.write("第一章\n正文。\n".getBytes("UTF-8"));
        }
        return txt;
    }

    /** The reader refuses to open when the storage reports too little free space. */
    public static void roomOnDisk() {
        File work = new File(PATH.getWorkDir());
        // mkdirs first so the registered path exists.
        work.mkdirs();
        // Registers 100000 blocks as total, free and available for the work directory.
        ShadowStatFs.registerStats(work.getAbsolutePath(), 100000, 100000, 100000);
    }

    /** The shelf opens the book: BookOpener starts Activity_BookBrowser_TXT, and the engine reports it open. */
    public static ActivityController<Activity_BookBrowser_TXT> startFromShelf(String path) {
        ActivityBase shelf = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // openIfExists has to return true, which needs the file at path to exist.
        assertTrue(BookOpener.openIfExists(shelf, 0, path, -1));
        // The shelf only records the started intent. The reader activity is built from that intent
        // below.
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        ActivityController<Activity_BookBrowser_TXT> screen =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started).setup();
        // Runs what setup posted before the open report is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The engine reports the book open (90004) on the handler the reader gave it.
        screen.get().getBookBrowserFragment().layoutCore.getJNIHandler().getHandler().sendEmptyMessage(90004);
        // 500 ms of looper time lets delayed work after the open report run before callers check
        // isBookOpened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    /** {@link #startFromShelf}, and the reader stands open on the book. */
    public static ActivityController<Activity_BookBrowser_TXT> openFromShelf(String path) {
        ActivityController<Activity_BookBrowser_TXT> screen = startFromShelf(path);
        // Only openFromShelf insists the book is open. startFromShelf returns without waiting, for
        // books that open later.
        assertTrue(screen.get().getBookBrowserFragment().isBookOpened);
        assertFalse(screen.get().isFinishing());
        return screen;
    }
}
