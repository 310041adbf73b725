package com.torbedor.iReader.JNI.ui;

/**
 * Gives the engine the DRM token bytes it asks for while it opens a protected book.
 */
public interface JNITokenLoader {
    /**
     * Asked per chapter of the file; the bytes returned are the token for that pair.
     */
    byte[] loadToken(int fileId, int chapterId);
}
