package androidx.window.layout

import android.graphics.Rect

/**
 * A feature that takes up part of a window, such as a fold or a hinge.
 */
public interface WindowFeature {
    /**
     * The area of the window the feature covers, in window coordinates.
     */
    public val bounds: Rect
}
