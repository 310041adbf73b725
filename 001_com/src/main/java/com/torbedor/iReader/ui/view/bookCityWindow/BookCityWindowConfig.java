package com.torbedor.iReader.ui.view.bookCityWindow;

import com.torbedor.iReader.online.ui.ActivityTeenagers;

/**
 * Whether the shelf's book-city pop-up may show at all: not in teenagers mode. Which pop-up shows,
 * and when, is up to the shelf and the stored pop-up data.
 */
public class BookCityWindowConfig {

    /**
     * Protected, not private, so BookCityWindowHelper can extend it.
     */
    protected BookCityWindowConfig() {
    }

    public static boolean isEnabled() {
        return !ActivityTeenagers.isTeenagersMode();
    }
}
