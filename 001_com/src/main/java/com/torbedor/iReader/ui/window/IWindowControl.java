package com.torbedor.iReader.ui.window;

import android.view.ViewGroup;

/** Shows pop-up windows over a screen under an id (see {@link WindowControl}). */
public interface IWindowControl {
    void show(int id, AbsWindow window);

    void show(int id, AbsWindow window, ViewGroup.LayoutParams params);

    /**
     * Looks a window up by the id it was shown under.
     */
    boolean isShowing(int id);
}
