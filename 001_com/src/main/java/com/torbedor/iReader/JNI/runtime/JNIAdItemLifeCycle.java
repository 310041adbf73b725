package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * An ad item whose show/hide/destroy the reader follows through the engine's ad-item callback.
 * It remembers the chapter it was inserted for.
 */
public class JNIAdItemLifeCycle extends JNIAdItem {

    /**
     * -1 until setChapterIndex is called: the item is tied to no chapter yet.
     */
    public int chapterIndex = -1;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
