package shelfcontract;

import android.view.ViewGroup;

/**
 * A screen that hosts the shelf and gives it the view its folder overlays are added to. Without
 * it, the shelf adds them to the window's decor view.
 */
public interface ShelfHost {
    /**
     * Overlays go into this view instead of the window's decor view.
     */
    ViewGroup getRootView();
}
