package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * A reader screen waiting on a book-city page (the fee page): it is given the page's panel
 * setup, a JSON string such as {"url": "..."}.
 */
public interface BookCityPanel {
    /**
     * panelConfig arrives as JSON text, not as a parsed object.
     */
    void onPanelConfig(String panelConfig);
}
