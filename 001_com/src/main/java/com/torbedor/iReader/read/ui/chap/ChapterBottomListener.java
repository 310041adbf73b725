package com.torbedor.iReader.read.ui.chap;

/** Buttons of the chapter window's bottom bar (1 download chapters, 2 export notes). */
public interface ChapterBottomListener {
    /**
     * index is 1 or 2 as listed in the interface comment.
     */
    void onBottomClick(int index);
}
