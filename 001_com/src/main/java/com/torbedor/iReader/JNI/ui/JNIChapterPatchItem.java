package com.torbedor.iReader.JNI.ui;

/**
 * A page the engine inserts after a chapter: its id, its HTML path and its HTML data.
 */
public class JNIChapterPatchItem {
    public String patchId;
    public String htmlPath;
    public byte[] htmlData;
    /** True when the page must not stand on its own page. */
    public boolean forbidSelfPage;

    /**
     * forbidSelfPage is not set here and stays false until assigned, unlike JNIAdItem, whose flag
     * starts true.
     */
    public JNIChapterPatchItem(String patchId, String htmlPath, byte[] htmlData) {
        this.patchId = patchId;
        this.htmlPath = htmlPath;
        this.htmlData = htmlData;
    }
}
