package com.torbedor.iReader.app;

import android.os.Bundle;

import com.torbedor.iReader.Entrance.BookOpener;

/**
 * The book the app opens by itself on a start: one named by the launch (a campaign's book, the
 * "toufang" id, or a book the plugins designate), or one chosen on the first-start book choice.
 * Action types are 8 for a bundled book and 9 for a book of the server.
 */
public class AppConfig {

    /** The book that was opened by itself in this run (0: none). */
    public static int currentBookId;
    /** The book of the book choice waiting to be opened (0: none), and its type and extras. */
    public static int launchBookId;
    private static int launchType;
    private static Bundle launchExtras;
    /** How many books were recorded or chosen to open in this run. */
    public static int openCount;
    public static int launchCount;
    /** The campaign's book that the launch names (0: none). */
    public static int toufangId;

    private static boolean openDirectly;
    private static int designatedBookId;
    private static String designatedType;
    private static String designatedAuth;
    private static Bundle designatedExtras;
    private static boolean opened;

    // ---- the book the plugins designate ----

    public static void setOpenBookInfo(int directly, int bookId) {
        setOpenBookInfo(directly, bookId, null, null);
    }

    public static void setOpenBookInfo(int directly, int bookId, String type) {
        setOpenBookInfo(directly, bookId, type, null);
    }

    /**
     * Each designation replaces the last one whole: the extras are cleared so a Bundle from an
     * earlier call never goes with a new book.
     */
    public static synchronized void setOpenBookInfo(int directly, int bookId, String type, String auth) {
        // Only 1 turns on opening directly; any other value, 0 included, turns it off.
        openDirectly = directly == 1;
        designatedBookId = bookId;
        designatedType = type;
        designatedAuth = auth;
        designatedExtras = null;
    }

    /**
     * The lock is reentrant, so the nested call is fine. It clears the extras first and they are
     * set after it; the other order would lose them.
     */
    public static synchronized void setOpenBookInfo(int directly, int bookId, Bundle extras) {
        setOpenBookInfo(directly, bookId, null, null);
        designatedExtras = extras;
    }

    /** A bundled book that opens by itself (openDirectly 1) after the first start. */
    public static void setBookOpenDirectly(int bookId, int openDirectly) {
        setOpenBookInfo(openDirectly, bookId);
    }

    public static synchronized boolean hasDesignatedBookToOpen() {
        // Both are needed: a designation that is not direct, or whose book is 0 or below, opens
        // nothing.
        return openDirectly && designatedBookId > 0;
    }

    // ---- the book that was opened by itself ----

    /** Records that the book was opened on its own (type 8 or 9), with its extras. */
    public static synchronized void recordBookAction(int bookId, int type, Bundle data) {
        // Only the id is kept. openCount grows on every call, so opening one book twice counts
        // twice.
        currentBookId = bookId;
        opened = true;
        openCount++;
    }

    public static synchronized boolean hasOpenedBook() {
        return opened && currentBookId > 0;
    }

    public static synchronized void clearOpenedBook() {
        // Only the flag is cleared: currentBookId stays, so hasCurrentBookId still returns true
        // afterwards.
        opened = false;
    }

    public static synchronized boolean hasCurrentBookId() {
        return currentBookId > 0;
    }

    // ---- the book of the book choice ----

    public static synchronized void setLaunchBook(int bookId, int type, Bundle extras) {
        launchBookId = bookId;
        launchType = type;
        launchExtras = extras;
        // Counts every call, including one that replaces a book still waiting.
        launchCount++;
    }

    public static synchronized boolean hasLaunchBook() {
        return launchBookId > 0;
    }

    /** Opens the waiting book of the book choice and records it as opened. */
    public static void openLaunchBook() {
        int bookId;
        int type;
        Bundle extras;
        // Reading and clearing under the lock means two callers cannot both take the same waiting
        // book. The open itself runs outside the lock.
        synchronized (AppConfig.class) {
            bookId = launchBookId;
            type = launchType;
            extras = launchExtras;
            // Cleared before the open, so a later call finds nothing waiting, whatever the open
            // below does.
            launchBookId = 0;
            launchExtras = null;
        }
        if (bookId <= 0) {
            return;
        }
        // Recorded first, so hasOpenedBook is already true while BookOpener runs.
        recordBookAction(bookId, type, extras);
        BookOpener.openOnlineBook(bookId, extras);
    }

    // ---- the campaign's book ----

    public static synchronized boolean hasToufang() {
        return toufangId > 0;
    }

    public static synchronized void clearToufang() {
        toufangId = 0;
    }
}
