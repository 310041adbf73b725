package com.torbedor.iReader.task;

/**
 * A reading (or listening) session whose time is counted: set up, started, paused and ended,
 * with the end also reached when the app crashes.
 */
public interface ReadSession {

    void init();

    void start();

    void pause();

    /**
     * isOnCrash is true when the session ends because the app crashed.
     */
    void endSession(boolean isOnCrash);
}
