package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told once when the recommend pop-up goes away.
 */
public interface CartoonUtil {
    void onDismiss();
}
