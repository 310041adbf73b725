package com.torbedor.iReader.cartoon.view;

/**
 * Told of a double tap at a point of the view (zoom in or out there).
 */
public interface DoubleTapListener {

    /**
     * x and y are view coordinates of the tap.
     */
    void onDoubleTap(int x, int y);
}
