package com.torbedor.iReader.cartoon.view;

/**
 * Told when the reader is pushed past its first or its last page.
 */
public interface EdgeListener {

    /**
     * Pulled before the first page.
     */
    void onFirstEdge();

    /**
     * Pulled beyond the last page.
     */
    void onLastEdge();
}
