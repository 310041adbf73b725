package com.torbedor.iReader.ui.view;

/**
 * The view side of a presenter pair: a page (fragment or activity) that is handed its presenter.
 */
public interface BaseView<P> {
    /**
     * Gives the page its presenter. The presenter gets the page through its own constructor.
     */
    void setPresenter(P presenter);
}
