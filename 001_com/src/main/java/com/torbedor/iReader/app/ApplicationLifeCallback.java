package com.torbedor.iReader.app;

/**
 * The app came to the front or went to the back.
 */
public interface ApplicationLifeCallback {

    /**
     * Called when the app comes to the foreground.
     */
    void onApplicationForground();

    /**
     * Called when the app goes to the background.
     */
    void onApplicationBackgroud();
}
