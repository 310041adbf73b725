package com.torbedor.iReader.read.Core.Class;

/**
 * The engine's state for the book being opened: its path and the open result. The reader resets
 * it before it opens a book.
 */
public class CoreClassManager {

    /**
     * One shared state for the whole app, made when the class loads.
     */
    private static final CoreClassManager INSTANCE = new CoreClassManager();

    private final ReadCoreClass openResult = new ReadCoreClass();
    private String bookPath = "";

    private CoreClassManager() {
    }

    public static CoreClassManager getInstance() {
        return INSTANCE;
    }

    /** Clears the open result and makes path ("" for none yet) the book the state is about. */
    public synchronized void resetCoreState(String path) {
        // Reset and the new path happen under one lock, so a caller never gets the new path with
        // the old result.
        openResult.reset();
        bookPath = path == null ? "" : path;
    }

    public synchronized String getBookPath() {
        return bookPath;
    }

    /** The open result of the book at getBookPath(). */
    public synchronized ReadCoreClass getOpenResult() {
        // Always the same object, reset in place, so callers holding it see later resets.
        return openResult;
    }
}
