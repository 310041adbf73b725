package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * A call from the window's page to the app, with the page's argument.
 */
public interface JsCallCallback {
    /**
     * data is a plain string. Any structure in it is up to the page and the receiver.
     */
    void onJsCall(String data);
}
