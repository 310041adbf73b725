package com.torbedor.iReader.ui.view.bookCityWindow;

/** A page's script asks for a book-city window: msgType 1 shows one (jsonStr is its setup), 2 closes it. */
public interface IreaderJsCallback {
    /**
     * jsonStr is raw JSON text, left for the receiver to parse.
     */
    void onJsMessage(String jsonStr, int msgType);
}
