package com.torbedor.iReader.JNI.runtime;

/**
 * Native decoder of one cartoon chapter (paint) file: it opens the file with its DRM token and
 * hands out the page images.
 */
public class cartcore {

    static {
        System.loadLibrary("UiControl");
    }

    private final String mPath;
    private long mPtr;
    /**
     * Volatile, so a status set on one thread is seen by readers on another.
     */
    private volatile boolean mTokenStatus;

    public cartcore(String path) {
        mPath = path;
        // The native handle is made in the constructor, and every instance call passes it on. So
        // closeCart must come after the last of them.
        mPtr = init(path);
    }

    public String getPath() {
        return mPath;
    }

    /** Opens the file; returns the engine's state (1 opened). */
    public int openBook() {
        return openBook(mPtr);
    }

    public void setToken(byte[] token) {
        setToken(mPtr, token);
    }

    public boolean isTokenStatus() {
        return mTokenStatus;
    }

    public void setTokenStatus(boolean ok) {
        mTokenStatus = ok;
    }

    /** Copies page pageNo's image into buf; returns its length, or a negative value. */
    public int getImageData(int pageNo, int bufSize, byte[] buf) {
        // buf must hold at least bufSize bytes. Check for a negative return before reading buf.
        return getImageData(mPtr, pageNo, bufSize, buf);
    }

    /** The header (JSON) of a cartoon epub file; null when unreadable. */
    public static native byte[] getEpubHeader(String epubPath);

    /** The decoded header (JSON) of a paint file. */
    public static native String decodeHeader(String path);

    /** Decodes an online page in place; returns the engine's state. */
    public static native int decodeOnlinePage(int bookId, int chapterId, byte[] buf);

    public void closeCart() {
        // The handle is zeroed, so a second close does nothing. Calls made after closing pass 0 as
        // the handle.
        if (mPtr != 0) {
            close(mPtr);
            mPtr = 0;
        }
    }

    private native long init(String path);

    private native int openBook(long ptr);

    private native void setToken(long ptr, byte[] token);

    private native int getImageData(long ptr, int pageNo, int bufSize, byte[] buf);

    private native void close(long ptr);
}
