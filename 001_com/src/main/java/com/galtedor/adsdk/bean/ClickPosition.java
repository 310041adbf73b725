/*
 * Holds the start and end coordinates of a click. startX is always stored, but when height is
 * zero, startY, endX and endY keep their default of 0.
 */
package com.galtedor.adsdk.bean;

public class ClickPosition {
    public float startX;
    public float startY;
    public float endX;
    public float endY;


    public ClickPosition(float startX, float startY, float endX, float endY, float height) {
        this.startX = startX;
        if (height != 0) {
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
