package com.torbedor.iReader.bookshelf.item;

/**
 * How the shelf was re-sorted after a book was read, as the sort message carries it: the sort
 * type (1: the book that was read moves to the front), whether the move is shown, and the book
 * that moved.
 */
public class SortInfo {
    public int sortType;
    public boolean enabled;
    /** The uuid of the book that moved. */
    public String sourceBookId;
}
