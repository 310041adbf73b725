package com.torbedor.iReader.bookshelf.ui;

/**
 * A shelf adapter whose positions can be picked in edit mode; a folder position stands for all of
 * its books.
 */
public interface BaseTask {

    boolean isPositionSelected(int position);

    void setPositionSelected(int position, boolean isSelected);

    /** Whether the entry at the index (a book, a folder or a folder book) can be picked at all. */
    boolean isSelectablePosition(int index);

    int getItemCount();
}
