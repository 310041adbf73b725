package com.miui.zeus.mimo.sdk;

/** Where a view of the ad was on screen when it was clicked: position, size, label. */
public class TrackPoint {
    /**
     * Position and size of the view at the moment of the click.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public String label;
    public String extra;
}
