package com.torbedor.iReader.online.ui.booklist;

/**
 * The answer of the "add to book list" dialog: the book list the books went into, or an error.
 */
public interface AlbumAdapter {

    void onSuccess(int bookListId);

    /**
     * No reason is passed; the caller learns only that the books were not added.
     */
    void onError();
}
