package com.torbedor.iReader.JNI.ui;

import java.util.List;

/**
 * Asked by the engine for what to put after a chapter: patch pages and ad items.
 */
public interface JNIChapterPatchLoadCallback {
    /**
     * Patch pages and ad items for one chapter come through separate calls.
     */
    List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex);

    JNIAdItem[] loadChapterFooterAdItem(int chapterIndex);
}
