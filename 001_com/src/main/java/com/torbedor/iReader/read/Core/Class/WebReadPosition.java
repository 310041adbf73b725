package com.torbedor.iReader.read.Core.Class;

/** Reading position in an HTML-based book (CHM): the page url and the scroll offsets (fractions). */
public class WebReadPosition {
    /**
     * Null until set; the offsets default to 0.
     */
    public String url;
    public float offsetX;
    public float offsetY;
}
