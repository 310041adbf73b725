package com.torbedor.iReader.ui.view.bookCityWindow;

import android.util.SparseArray;

/**
 * The book-city windows on screen, one per id, and the page-script hooks that open them. Only
 * one window shows at a time.
 */
public class WindowControl {

    private static final WindowControl INSTANCE = new WindowControl();

    private final SparseArray<AbsCommonWindow> mWindows = new SparseArray<>();
    private IreaderJsCallback mJsCallback;
    private ReOrderListener mReOrderListener;

    private WindowControl() {
    }

    public static WindowControl getInstance() {
        return INSTANCE;
    }

    /** Whether no window is showing now. */
    public synchronized boolean canShowWindow() {
        return mWindows.size() == 0;
    }

    /**
     * This does not check canShowWindow. A window already under id is replaced in the map but not
     * dismissed.
     */
    public synchronized void showWindow(int id, AbsCommonWindow window) {
        if (window == null) {
            return;
        }
        mWindows.put(id, window);
        window.show();
    }

    public synchronized void dismissWindow(int id, AbsCommonWindow window) {
        if (window == null) {
            return;
        }
        // The window is forgotten before dismiss, so canShowWindow already returns true while it
        // closes.
        removeWindow(id, window);
        window.dismiss();
    }

    /** Forgets the window under the id (it is closing by itself) without closing it again. */
    public synchronized void removeWindow(int id, AbsCommonWindow window) {
        // The identity check keeps a late close of an old window from dropping a newer window put
        // under the same id.
        if (window != null && mWindows.get(id) == window) {
            mWindows.remove(id);
        }
    }

    public void setJsCallback(IreaderJsCallback callback) {
        mJsCallback = callback;
    }

    public void setReOrderListener(ReOrderListener listener) {
        mReOrderListener = listener;
    }
}
