package com.torbedor.iReader.ui.view.bookCityWindow;

import java.util.ArrayList;

/**
 * The reader's side of the book-city windows. The windows themselves are kept by
 * {@link WindowControl}, one per id; this adds the listener told of windows coming and going, the
 * page-script callback of the open window, and the panels waiting on a book-city page
 * ({@link BookCityPanel}, registered before the page opens and removed when done).
 */
public class BookCityManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final BookCityManager INSTANCE = new BookCityManager();

    private final ArrayList<BookCityPanel> mPanels = new ArrayList<>();
    private WindowChangeListener mWindowChangeListener;
    private JsCallCallback mCallback;

    private BookCityManager() {
    }

    public static BookCityManager getInstance() {
        return INSTANCE;
    }

    /** Shows the window under the id. */
    public void addWindow(int id, AbsCommonWindow window) {
        WindowControl.getInstance().showWindow(id, window);
        // The window goes to WindowControl even when null. Only the listener call is skipped for a
        // null window.
        if (mWindowChangeListener != null && window != null) {
            mWindowChangeListener.onWindowChanged(id, true);
        }
    }

    /** Closes the window under the id. */
    public void closeWindow(int id, AbsCommonWindow window) {
        WindowControl.getInstance().dismissWindow(id, window);
        if (mWindowChangeListener != null && window != null) {
            mWindowChangeListener.onWindowChanged(id, false);
        }
    }

    /** Forgets a window that closed by itself. */
    public void removeWindow(int id, AbsCommonWindow window) {
        WindowControl.getInstance().removeWindow(id, window);
        if (mWindowChangeListener != null && window != null) {
            mWindowChangeListener.onWindowChanged(id, false);
        }
    }

    public void setWindowChangeListener(WindowChangeListener listener) {
        mWindowChangeListener = listener;
    }

    /** The open window's page-script callback; null when the screen that set it goes. */
    public void setCallback(JsCallCallback callback) {
        mCallback = callback;
    }

    /**
     * register and removePanel lock this instance. The window methods and the setters do not.
     */
    public synchronized void register(BookCityPanel panel) {
        // Each panel is kept once, so a panel registered twice needs only one removePanel.
        if (panel != null && !mPanels.contains(panel)) {
            mPanels.add(panel);
        }
    }

    public synchronized void removePanel(BookCityPanel panel) {
        // Removing a panel that was never registered does nothing.
        mPanels.remove(panel);
    }
}
