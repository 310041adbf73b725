package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;

/**
 * The presenter of the book list detail page. The page loads and shows the list itself; the
 * presenter only carries the page's lifecycle (FragmentPresenter).
 */
public class BookListDetailPresenter extends FragmentPresenter<BookListDetailFragment> {

    /**
     * Holds the fragment until destroyUI. Nothing else is set up here.
     */
    public BookListDetailPresenter(BookListDetailFragment view) {
        super(view);
    }
}
