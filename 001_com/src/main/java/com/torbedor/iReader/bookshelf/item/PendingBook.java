package com.torbedor.iReader.bookshelf.item;

/**
 * A book waiting to be put on the shelf once its download succeeds: its id and type, kept as text
 * in the "add_to_shelf_booklist" list.
 */
public class PendingBook {
    /**
     * Both values are text, so ids are compared as strings, not as numbers.
     */
    public String bookId;
    public String bookType;
}
