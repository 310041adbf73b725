/*
 * Holds a rectangle's top-left position and its two side lengths, and orders instances by area so
 * a collection of bounds can be sorted from smallest to largest covered region.
 */
package com.evvolin.ssp.ad.visibility;

import java.io.Serializable;

public class ViewBounds implements Comparable<ViewBounds>, Serializable {
    private double x;
    private double y;
    private double length;
    private double width;

    public ViewBounds(double x, double y, double length, double width) {
        this.x = x;
        this.y = y;
        this.length = length;
        this.width = width;
    }

    public double getArea() {
        return length * this.width;
    }


    public double getLength() {
        return length;
    }

    public double getWidth() {
        return width;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public int compareTo(ViewBounds viewBounds) {
        // Double.compare gives a total order: equal areas compare as zero and a NaN area sorts
        // above every number.
        return Double.compare(this.getArea(), viewBounds.getArea());
    }
}
