package com.torbedor.iReader.JNI;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

/**
 * Java side of the native book engine (library UiControl): one instance holds one open book. The
 * layout core of the reader ({@link UICore} and its subclass) and the engine core of TTS extend it.
 * Instance methods work on the book opened by {@link #openBook}; the static methods work on
 * positions, files and strings without an open book.
 *
 * <p>Positions are the engine's own strings. The engine posts its events to the handler given at
 * construction.
 */
public class core {

    static {
        // Every native method of the engine links against this library.
        System.loadLibrary("UiControl");
    }

    /**
     * Events of the engine go to this handler for the life of the core.
     */
    private final JNIHandler mHandler;
    /**
     * Zero after close. Every instance must be closed, or the native engine is never freed.
     */
    private long mNativePtr;

    /** True while the engine scrolls the page by itself. */
    public boolean mIsAutoScrolling;

    public core(JNIHandler handler) {
        mHandler = handler;
        // The native engine is created here, with the handler it posts to.
        mNativePtr = init(handler);
    }

    public JNIHandler getJNIHandler() {
        return mHandler;
    }

    /** Handle of the native book engine; 0 once closed. */
    protected long getNativePtr() {
        // Subclasses pass this to their own native calls. They must check for 0 after close.
        return mNativePtr;
    }

    /** Closes the book and frees the native engine. The core is unusable afterwards. */
    public synchronized void close() {
        // Synchronized together with the check, so close is idempotent: a second call does
        // nothing.
        if (mNativePtr != 0) {
            release(mNativePtr);
            // Cleared after release, so the handle is never freed twice.
            mNativePtr = 0;
        }
    }

    /**
     * False here, so the main-thread check is off unless a subclass returns true.
     */
    protected boolean isDebugAble() {
        return false;
    }

    /** Throws unless called on the main thread. Subclasses relax it once their view exists. */
    void coreAssertMainThread() {
        // Only enforced when isDebugAble is true. Otherwise any thread passes.
        if (isDebugAble() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    /**
     * The engine keeps the handler to post its events.
     */
    private native long init(JNIHandler handler);

    /**
     * Frees the engine behind ptr. It is only reached through close, with a non-zero handle.
     */
    private native void release(long ptr);

    // ---- opening --------------------------------------------------------------------------

    /** Opens the book file, with the DRM token file when there is one. Returns 0 on success. */
    public native int openBook(String path, String tokenPath);

    /** Moves to the position after openBook; false when it cannot be shown. */
    public native boolean openPosition(String position, boolean restored);

    /**
     * Tells whether openBook left a book open in this engine.
     */
    public native boolean isBookOpened();

    /** Stops an open that is still running. */
    public native void cancelOpen();

    /**
     * The error of the last openBook, as the engine reports it.
     */
    public native ZLError getOpenError();

    /**
     * The engine's most recent error of any call.
     */
    public native ZLError getLastError();

    public native BookInfo getBookInfo();

    public native void setTokenLoader(JNITokenLoader loader);

    public native void setFineBook(boolean fineBook);

    public native void setChapterPatchLoadCallback(JNIChapterPatchLoadCallback callback);

    /** Adds a downloaded chapter file to the open book. */
    public native boolean appendChap(String path, int bookType, ZLError error);

    /** Adds a downloaded part of the open epub. */
    public native boolean appendEpub(String path);

    public native void insertCover(int orientation, String coverPath);

    public native void insertEpubDownload(String pagePath, String url);

    public native void insertRecomend(String position, int firstVisiblePage, int lastVisiblePage);

    // ---- catalog and chapters ----------------------------------------------------------------

    public native int getCatalogCount();

    public native int getCatalogIndexCur();

    public native Object getCatalogItemCur();

    public native Object getCatalogItemByPositon(int chapterIndex);

    public native boolean hasCatalogChapter(int chapterIndex);

    public native void setCatalogStatus(boolean completed);

    public native void setCatalogUpdated();

    public native int getChapIndexCur();

    public native int getChapterCatalogIndex(int chapterIndex);

    public native String getChapterNameCur();

    public native String getChapterNameByPosition(String position);

    public native int getChapterVersionId(int chapterIndex);

    public native boolean hasNextChap();

    public native boolean hasPrevChap();

    public native void reloadChapter();

    public native void reloadChapterByCatalogIndex(int catalogIndex);

    public native void reloadChapterPatchItem(boolean reload);

    public native boolean onPrevChap();

    public native boolean onNextChap();

    public native boolean onGotoChap(int chapterIndex);

    public native boolean onGotoPosition(String position);

    public native boolean onGotoPercent(float percent);

    // ---- positions -------------------------------------------------------------------------

    public native String getPosition();

    public native float getPositionPercent();

    public native float getPercentByPosition(String position);

    public native String getPositionContent();

    public native int getPositionCatalogIndex(String position);

    public native int getPositionChapterIndex(String position);

    public native boolean isPositionInCurPage(String position);

    public native boolean isTempChapterPosition(String position);

    public native String createPositionByCatalog(int catalogIndex, boolean atEnd);

    public native String getNextChapterPosition(int chapterIndex, boolean atEnd);

    /** Moves a position by offset characters. */
    public native String convertPosition(String position, int offset);

    public native String convertEBK3PosToSerialEpub(String position);

    public native int convertEBK3ChapIndexToSerialEpub(int chapterIndex);

    public native String getAdPatchTargetStartPosition();

    public native int getContentStrHash(String position);

    // ---- pages -----------------------------------------------------------------------------

    public native int getPageMinChapterIndex();

    public native int getPageMaxChapterIndex();

    public native String getPageMinPosition();

    public native String getPageMaxPosition();

    public native float getPageMinPercentInChapter();

    public native float getPageMaxPercentInChapter();

    public native boolean isHtmlFeePageCur();

    /** True on a page inserted after a chapter (ad, recommendation). */
    public native boolean isPatchPageCur();

    public native boolean isMissingChap(int chapterIndex);

    /** Opens a resource (an image) of the book. */
    public InputStream createResStream(String path) throws IOException {
        // A null stream from the engine becomes an IOException, so callers have one failure path.
        InputStream in = openResStream(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        return in;
    }

    /**
     * Returns null when the book has no such resource.
     */
    private native InputStream openResStream(String path);

    // ---- TTS -------------------------------------------------------------------------------

    /** Reads text for speech from the position on, in direction dir (an ordinal of the TTS load direction). */
    public native JNIPositionContent[] getTTSContent(String position, int dir, int maxLength, int playMode,
                                                     boolean async, ZLError error);

    /** The sentences around the position. */
    public native JNIPositionContent[] getTTSContent(String position, ZLError error);

    // ---- highlights ------------------------------------------------------------------------

    public native void addHighlightItem(long id, int style, String start, String end);

    public native void createHighlight(long id, int type, int mode, int[] stripTypes, MarkResult result);

    public native void editHighlightItem(long id, int oldType, int newType);

    public native void deleteHighlightItem(long id, int type);

    public native long[] deleteHighlightOverlap(int type);

    public native void clearHighlightItems();

    public native String getHighlightPosition(boolean start);

    public native String getHighlightContent(int maxLength, int flags);

    public native int getHighlightParagraphChapterIndex();

    public native int getHighlightParagraphID();

    public native int getHighlightParagraphSrcOff();

    // ---- static helpers --------------------------------------------------------------------

    /** Builds a position string for a chapter and an offset in it. */
    public static native String createPosition(int chapterIndex, int offset, boolean atEnd);

    /**
     * Static: it reads only the position string and needs no open book, unlike
     * getPositionChapterIndex.
     */
    public static native int getPositionChapIndex(String position);

    /** Negative, 0 or positive as a is before, at or after b. */
    public static native int comparePosition(String a, String b);

    /** Converts between simplified (mode 0) and traditional (mode 1) Chinese. */
    public static native String convertStrFanJian(String text, int mode);

    public static native String getPinYinStr(String text);

    public static native int getSerialEpubPubResVersion(String path);

    public static native boolean extractCover(String bookPath, String coverPath);

    public static native String getFileMD5(String path);

    public static native boolean checkEbk3ChapCRC(String chapPath);

    /** True when the chapter (zero-based) is not yet in the EBK3 book file. */
    public static native boolean isChapterMissingInFile(String bookPath, int chapterIndex);

    /**
     * On failure the engine fills error. Code 0 means no error.
     */
    public static native boolean appendChapFile(String bookPath, String chapPath, int bookId, ZLError error);

    public static native boolean appendEpubFile(String bookPath, String partPath);

    public static native void setDictPath(String path);

    /** Sets the server time for the DRM check; 0 when it was taken. */
    public static native int setMemTime(String time);

    /** Sets the phone's time, in seconds, when the server time is missing; 0 when it was taken. */
    public static native int setPhoneCurtTime(long seconds);

    /**
     * Static, so it is readable without an open book.
     */
    public static native long getTimeStamp();
}
