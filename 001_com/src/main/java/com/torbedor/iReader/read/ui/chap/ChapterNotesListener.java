package com.torbedor.iReader.read.ui.chap;

/**
 * Taps in the chapter window's lists (chapters, bookmarks, notes). {@code adapter} tells which
 * list the item came from (ChapterBaseAdapter, BookmarkAdapter or NotesAdapter).
 */
public interface ChapterNotesListener {
    /**
     * adapter is typed Object; implementers tell the list apart with instanceof.
     */
    void onItemClick(Object item, Object adapter, int position);

    void onItemLongClick(Object item, Object adapter, int position);
}
