package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

/**
 * Two points of the page, such as the start and end of a selection; a menu is anchored at them.
 */
public class TwoPointF {
    public PointF mPoint1;
    public PointF mPoint2;

    /**
     * Empty pair: both points stay null until set.
     */
    public TwoPointF() {
    }

    public TwoPointF(PointF point1, PointF point2) {
        mPoint1 = point1;
        mPoint2 = point2;
    }
}
