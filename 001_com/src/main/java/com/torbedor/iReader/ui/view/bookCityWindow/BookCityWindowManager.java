package com.torbedor.iReader.ui.view.bookCityWindow;

/** The same registry as {@link BookCityManager}, reached under this name. */
public final class BookCityWindowManager {

    private BookCityWindowManager() {
    }

    /**
     * Returns the same single instance, so state set under either name is shared.
     */
    public static BookCityManager getInstance() {
        return BookCityManager.getInstance();
    }
}
