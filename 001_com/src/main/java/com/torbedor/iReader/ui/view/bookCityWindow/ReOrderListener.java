package com.torbedor.iReader.ui.view.bookCityWindow;

/** A page's script hands over the re-order setup ({"url": ...}; an empty url turns re-ordering off). */
public interface ReOrderListener {
    /**
     * The setup arrives as raw JSON text, not as a parsed object.
     */
    void onReOrder(String isReOrderJson);
}
