package com.torbedor.iReader.bookshelf.item;

/**
 * The shelf item a book was opened from, as the return from the reader sees it.
 */
public class ShelfItem {
    /** The open played the cover animation, so the return plays the closing one. */
    public boolean showCover;
}
