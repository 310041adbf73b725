package com.torbedor.iReader.app;

/**
 * Told when a book asked for by its id could not be opened (offline, no id, or the server had no
 * book).
 */
public interface ThemeableOverlay {
    /**
     * No reason is passed; the same call covers every cause of the failure.
     */
    void onFail();
}
