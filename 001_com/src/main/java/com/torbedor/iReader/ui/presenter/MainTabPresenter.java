package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.MainTabFragment;

/**
 * Presenter of the main tab page; the tabs themselves are driven by MainTabFragment.
 */
public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    /**
     * Only passes the fragment to FragmentPresenter.
     */
    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }
}
