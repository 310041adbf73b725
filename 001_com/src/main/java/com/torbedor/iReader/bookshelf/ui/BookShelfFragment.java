package com.torbedor.iReader.bookshelf.ui;

/**
 * The book shelf page, page 0 of the shelf container. The container resets its edit state when
 * the user leaves it and refreshes it through it.
 */
public class BookShelfFragment extends BaseFAVFragment {

    /** Leaves edit mode, if the shelf is in it. */
    public void resetEditState() {
        finishEdit();
    }

    /** Reloads the books from the shelf data. */
    public void refreshBookShelf() {
        loadBookList();
    }

    /** Reloads the sign data and today's read time shown above the books. */
    public void refreshPresenterData() {
        // Nothing is reloaded while the presenter is missing or its view is detached, so a call
        // before attach or after detach does nothing.
        if (mPresenter != null && mPresenter.isViewAttached()) {
            mPresenter.requestSignInfo();
            mPresenter.refreshReadTime();
        }
    }
}
