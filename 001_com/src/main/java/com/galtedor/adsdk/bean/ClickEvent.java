package com.galtedor.adsdk.bean;

/**
 * Where an ad was touched: the finger's down and up points of a tap, or for a shake the reading
 * (x, y, z) that set it off.
 */
public class ClickEvent {
    public final float downX;
    public final float downY;
    public final float upX;
    public final float upY;
    /** The third axis of a shake; 0 for a tap. */
    public final float z;
    public final boolean shake;

    public ClickEvent(float downX, float downY, float upX, float upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
        this.z = 0;
        this.shake = false;
    }

    public ClickEvent(float x, float y, float z) {
        this.downX = x;
        this.downY = y;
        this.upX = x;
        this.upY = y;
        this.z = z;
        this.shake = true;
    }
}
