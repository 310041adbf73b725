package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The shelf tab of the main page: a container whose pages (the shelf, the serials, the reading
 * history) the main tabs reach through it.
 */
public abstract class BaseBKShelfContainerFragment<P extends FragmentPresenter> extends BaseFragment<P> {

    /** Builds the pages again, e.g. after the channels changed. */
    public abstract void reloadPager();

    /** Leaves the edit mode of the visible page. */
    public abstract void exitEditMode();

    /** Called before a push or link switches to another main tab: the shelf leaves edit mode. */
    public void prepareForTabSwitch() {
        // Both a switch by push or link and a hidden tab leave edit mode, so no selection outlives
        // the tab.
        exitEditMode();
    }

    public abstract void refreshShelf();

    /** The visible page, or null before the pages exist. */
    public abstract BaseFragment getCurrentFragment();

    public abstract void refreshPresenterData();

    public BaseFragment getChildContentFragment() {
        // The same page as getCurrentFragment(), null before the pages exist.
        return getCurrentFragment();
    }

    /** The shelf tab was chosen: the page's sign and read-time data are loaded again. */
    public void onShelfTabSelected() {
        // Runs on every selection, even when the tab was already loaded.
        refreshPresenterData();
    }

    /** Another tab was chosen: an edit in progress is left. */
    public void onShelfTabHidden() {
        exitEditMode();
    }
}
