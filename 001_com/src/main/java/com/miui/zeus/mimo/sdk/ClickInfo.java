package com.miui.zeus.mimo.sdk;

/** One touch on an ad: down and up points and times, the clicked view's and the ad's size (px). */
public class ClickInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    /**
     * All fields start at zero; nothing here checks that up follows down or sets a unit for the
     * times.
     */
    public long downTime;
    public long upTime;
    public int width;
    public int height;
    public int requestWidth;
    public int requestHeight;
}
