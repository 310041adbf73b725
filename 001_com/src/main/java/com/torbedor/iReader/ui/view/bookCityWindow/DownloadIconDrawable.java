package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Keeps the book-city pop-up window that is on screen, so that only one shows at a time; a window
 * clears it (sets null) when it goes away.
 */
public class DownloadIconDrawable {

    private static final DownloadIconDrawable INSTANCE = new DownloadIconDrawable();

    /**
     * Held as a plain Object so any window type fits, and every access is synchronized.
     */
    private Object showingWindow;

    public static DownloadIconDrawable getInstance() {
        return INSTANCE;
    }

    public synchronized void setShowingWindow(Object window) {
        // Replaces any window already held. Passing null marks none as showing.
        showingWindow = window;
    }

    public synchronized Object getShowingWindow() {
        return showingWindow;
    }

    public synchronized boolean isShowing() {
        return showingWindow != null;
    }
}
