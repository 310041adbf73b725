package com.torbedor.iReader.ui.view.bookCityWindow;

/** {@link BookCityWindowConfig} under the name the shelf's dismiss path uses. */
public final class BookCityWindowHelper extends BookCityWindowConfig {

    /**
     * The private constructor leaves only the inherited static isEnabled to call.
     */
    private BookCityWindowHelper() {
    }
}
