package com.torbedor.iReader.plugin.search;

/**
 * A found book could not be opened (its file is gone) and was taken off the shelf.
 */
public interface ClearInvalidBookListener {
    /**
     * Called once the book is already off the shelf.
     */
    void onClearInvalidBook(LocalSearchBookInfo book);
}
