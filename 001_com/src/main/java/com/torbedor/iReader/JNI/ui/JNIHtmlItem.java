package com.torbedor.iReader.JNI.ui;

/**
 * An HTML page (fee page, inserted ad) handed to the engine: a path, or the page's bytes.
 */
public class JNIHtmlItem {
    /**
     * Set one of the two fields; the other may stay null.
     */
    public String htmlPath;
    public byte[] htmlData;
}
