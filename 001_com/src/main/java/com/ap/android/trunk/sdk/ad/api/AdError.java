package com.ap.android.trunk.sdk.ad.api;

/**
 * Where an ad view sits and how it was touched: the view's position and size, the points where
 * the finger went down and up, and the touch size and pressure at both. Reported with the ad's
 * impression, click and video events; -1 or 0 where nothing was recorded.
 */
public class AdError {
    /**
     * Pixels. handleTouch copies width, height and the down and up points into the AdRect of a
     * click.
     */
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int clickDownX;
    public int clickDownY;
    public int clickUpX;
    public int clickUpY;
    public float downSize;
    public float upSize;
    public float downPressure;
    public float upPressure;
}
